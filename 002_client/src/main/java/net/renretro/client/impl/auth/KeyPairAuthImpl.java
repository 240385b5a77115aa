/*
 * Authenticates by proving possession of an RSA private key. authenticate() signs the player id
 * joined to the current time, then sends the id, public key, timestamp and signature in one
 * GraphQL mutation through a short-lived client and maps the reply to an AuthToken. Signing
 * failures come back as a failed future rather than a thrown exception. The nested Builder
 * collects the two settings for the provider's createBuilder.
 */
package net.renretro.client.impl.auth;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.Signature;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import lombok.AllArgsConstructor;

import net.renretro.client.api.auth.KeyPairAuth;
import net.renretro.client.impl.RocketClientImpl;
import net.renretro.client.impl.graphql.GraphQlClient;

/**
 * Signs "playerId:timestamp" with the player's private key and trades the signature for a token.
 */
@AllArgsConstructor
public class KeyPairAuthImpl extends AuthImpl implements KeyPairAuth {
	private static final String MUTATION = "mutation($playerId: String!, $publicKey: String!, $timestamp: String!, $signature: String!) "
			+ "{ authenticate(playerId: $playerId, publicKey: $publicKey, timestamp: $timestamp, signature: $signature) { accessToken expiry } }";

	private final String playerId;
	private final KeyPair keyPair;

	@Override
	public CompletableFuture<AuthToken> authenticate (final RocketClientImpl client) {
		// Epoch milliseconds as text; the same string is both signed and sent, so the service can
		// rebuild the exact signed message.
		final String timestamp = String.valueOf(System.currentTimeMillis());
		final String signature;
		try {
			final Signature signer = Signature.getInstance("SHA256withRSA");
			signer.initSign(keyPair.getPrivate());
			// Example: player "p1" at time 123 signs the UTF-8 bytes of "p1:123".
			signer.update((playerId + ":" + timestamp).getBytes(StandardCharsets.UTF_8));
			signature = Base64.getEncoder().encodeToString(signer.sign());
		} catch (final GeneralSecurityException e) {
			return CompletableFuture.failedFuture(e);
		}
		// With websocket execution turned off, the mutation goes as a plain HTTP POST with no
		// socket handshake, reusing the main client's URL, headers and Vert.x instance.
		final GraphQlClient.Builder builder = GraphQlClient.builder().url(client.getUrl()).executeSingleOperationsOverWebsocket(false);
		client.getHeaders().forEach(builder::header);
		final GraphQlClient graphQlClient = builder.build(client.getVertx());
		// A GraphQL error fails the future before mapping; whenComplete closes the temporary
		// client on success and on failure alike.
		return graphQlClient.executeAsync(MUTATION, Map.of("playerId", playerId,
						"publicKey", Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded()),
						"timestamp", timestamp, "signature", signature))
				.thenApply(response -> response.getObject(AuthToken.class, "authenticate"))
				.whenComplete((token, e) -> graphQlClient.close());
	}

	public static class Builder implements KeyPairAuth.Builder {
		private String playerId;
		private KeyPair keyPair;

		@Override
		public Builder playerId (final String playerId) {
			this.playerId = playerId;
			return this;
		}

		@Override
		public Builder keyPair (final KeyPair keyPair) {
			this.keyPair = keyPair;
			return this;
		}

		@Override
		public KeyPairAuth build () {
			return new KeyPairAuthImpl(playerId, keyPair);
		}
	}
}
