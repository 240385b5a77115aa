package net.renretro.client.api.auth;

import java.security.KeyPair;

/**
 * Authenticates a player by signing with the player's key pair.
 */
public interface KeyPairAuth extends Auth {
	interface Builder extends Auth.Builder<KeyPairAuth> {
		Builder playerId (String playerId);

		Builder keyPair (KeyPair keyPair);
	}
}
