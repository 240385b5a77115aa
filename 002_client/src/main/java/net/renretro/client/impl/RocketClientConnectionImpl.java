/*
 * Builds and holds one GraphQL websocket connection for a RocketClientImpl, copying its URL and
 * headers. When auth is enabled it adds a bearer token obtained before the client is built. Each
 * connection records when it expires and when the owner should replace it. RocketClientImpl uses
 * refreshAt to schedule the next swap. A websocket timeout hands reconnection back to the owner
 * through delayedRefresh.
 */
package net.renretro.client.impl;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

import net.renretro.client.impl.auth.AuthToken;
import net.renretro.client.impl.graphql.GraphQlClient;
import net.renretro.client.impl.shaded.shade.io.vertx.core.http.WebSocketClientOptions;

@Slf4j
@Getter
class RocketClientConnectionImpl {
	/**
	 * Both timeouts are in milliseconds: 10 s for websocket setup and connect, 20 s of idleness
	 * before the socket times out.
	 */
	static int WEBSOCKET_INITIALISATION_TIMEOUT = 10000;
	static int WEBSOCKET_IDLE_TIMEOUT = 20000;

	private final GraphQlClient client;
	private final long expiresAt;
	private final long refreshAt;

	/**
	 * Builds the connection on RocketThreads.POOL and completes only after the GraphQL client's
	 * initialisation future does. A failure in either step fails the returned future.
	 */
	static CompletableFuture<RocketClientConnectionImpl> constructConnection (final RocketClientImpl rocketClient) {
		return CompletableFuture.supplyAsync(() -> new RocketClientConnectionImpl(rocketClient), RocketThreads.POOL)
				.thenCompose(client -> client.ensureConnected().thenApply(aVoid -> client));
	}

	private RocketClientConnectionImpl (final RocketClientImpl rocketClient) {
		final GraphQlClient.Builder graphQLClientBuilder = GraphQlClient.builder().url(rocketClient.getUrl());
		rocketClient.getHeaders().forEach(graphQLClientBuilder::header);
		graphQLClientBuilder.websocketInitializationTimeout(WEBSOCKET_INITIALISATION_TIMEOUT);
		graphQLClientBuilder.allowUnexpectedResponseFields(true);
		graphQLClientBuilder.executeSingleOperationsOverWebsocket(true);

		//Generate auth credentials if enabled
		final long current = System.currentTimeMillis();
		if (rocketClient.isAuthEnabled()) {
			// join() blocks the pool thread until authentication finishes; a failed authentication
			// throws here and so fails the construction future.
			final AuthToken auth = rocketClient.getAuth().authenticate(rocketClient).join();
			graphQLClientBuilder.header("Authorization", "Bearer " + auth.accessToken());
			// For an expiry of 3600 s, expiresAt is current + 3,600,000 ms and refreshAt is
			// current + 2,520,000 ms, i.e. 42 minutes.
			expiresAt = current + auth.expiry() * 1000L;
			//Queue up next refresh at 70% of expiry time
			refreshAt = current + (long)((auth.expiry() * 1000L) * 0.7);
		} else {
			//Anonymous connections expire after 5 minutes and are refreshed after 4.
			expiresAt = current + 300000L;
			refreshAt = current + 240000L;
		}

		//Configure timeouts
		final WebSocketClientOptions options = new WebSocketClientOptions();

		//CRC local dev
		if (rocketClient.getUrl().equalsIgnoreCase("https://game-interface.apps-crc.testing/graphql")) {
			options.setSsl(true).setTrustAll(true).setVerifyHost(false);
		}

		// Connect timeout 10000 ms and idle timeout 20000 ms. The idle unit is set explicitly, so
		// 20000 is read as milliseconds.
		options.setConnectTimeout(WEBSOCKET_INITIALISATION_TIMEOUT)
			   .setIdleTimeout(WEBSOCKET_IDLE_TIMEOUT)
			   .setIdleTimeoutUnit(TimeUnit.MILLISECONDS);

		graphQLClientBuilder.options(options);
		// The callback asks the owning client, so it returns early whenever the owner's current
		// connection reports connected, even if that is a newer connection than this one.
		graphQLClientBuilder.onTimeout(() -> {
			if (rocketClient.isConnected()) {
				return;
			}

			// The retry uses the four-argument delayedRefresh as its own handler, so each failed
			// attempt schedules another with the same success and failure callbacks.
			log.error("Rocket connection timed out. Attempting to reconnect.");
			//The websocket connection died, try reconnecting.
			rocketClient.delayedRefresh(10000L,
				ignored -> log.debug("Successfully reconnected Rocket Client."),
				e -> log.error("Failed to reconnect rocket client. Attempting to reconnect in 10 seconds.", e),
				rocketClient::delayedRefresh);
		});

		this.client = graphQLClientBuilder.build(rocketClient.getVertx());
		if (refreshAt != Long.MAX_VALUE) {
			// For an anonymous connection this logs 240.
			log.debug("New Rocket Client connection available for {}s.", ((refreshAt - current) / 1000L));
		}
	}

	/**
	 * The future returned is the GraphQL client's initialisation; constructConnection waits on it
	 * before yielding the connection.
	 */
	CompletableFuture<?> ensureConnected () {
		return client.ensureInitialized();
	}

	public boolean isConnected () {
		return client.isConnected();
	}

	/**
	 * Close errors are logged rather than thrown, so a caller closing several connections in turn
	 * still reaches the later ones.
	 */
	protected void disconnect () {
		try {
			client.close();
		} catch (final Exception e) {
			log.error("An error occurred closing the Rocket connection.", e);
		}
	}
}
