// Stand-in for Minecraft's ProfilePublicKey.
package net.minecraft.world.entity.player;

import java.security.PublicKey;
import java.time.Instant;

public record ProfilePublicKey(Data data) {
	public record Data(Instant expiresAt, PublicKey key, byte[] keySignature) {
	}
}
