package net.renretro.client.api.auth;

/**
 * Marker for the authentication settings of a client.
 */
public interface Auth {
	interface Builder<A extends Auth> {
		A build ();
	}
}
