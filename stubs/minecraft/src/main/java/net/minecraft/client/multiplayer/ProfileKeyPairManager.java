// Stand-in for Minecraft's ProfileKeyPairManager: a fresh RSA key pair.
package net.minecraft.client.multiplayer;

import java.security.*;
import java.time.*;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import net.minecraft.world.entity.player.*;

public class ProfileKeyPairManager {
	private final boolean offline;

	public ProfileKeyPairManager(boolean offline) { this.offline = offline; }

	public CompletableFuture<Optional<ProfileKeyPair>> prepareKeyPair() {
		return offline ? CompletableFuture.completedFuture(Optional.empty()) : CompletableFuture.supplyAsync(() -> {
			try {
				KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
				generator.initialize(2048);
				KeyPair pair = generator.generateKeyPair();
				Instant now = Instant.now();
				// The signature is left empty; Minecraft obtains a key pair signed by Mojang's key
				// service.
				var key = new ProfilePublicKey(new ProfilePublicKey.Data(now.plus(Duration.ofHours(48)), pair.getPublic(), new byte[0]));
				return Optional.of(new ProfileKeyPair(pair.getPrivate(), key, now.plus(Duration.ofHours(40))));
			} catch (NoSuchAlgorithmException e) {
				throw new IllegalStateException(e);
			}
		});
	}
}
