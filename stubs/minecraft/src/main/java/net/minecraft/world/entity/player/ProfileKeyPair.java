// Stand-in for Minecraft's ProfileKeyPair.
package net.minecraft.world.entity.player;

import java.security.PrivateKey;
import java.time.Instant;

public record ProfileKeyPair(PrivateKey privateKey, ProfilePublicKey publicKey, Instant refreshedAfter) {}
