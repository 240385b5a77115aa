/*
 * Base for auth settings: each variant obtains an access token asynchronously, using the client's
 * URL, headers and Vert.x instance.
 */
package net.renretro.client.impl.auth;

import java.util.concurrent.CompletableFuture;

import net.renretro.client.api.auth.Auth;
import net.renretro.client.impl.RocketClientImpl;

public abstract class AuthImpl implements Auth {
	public abstract CompletableFuture<AuthToken> authenticate (RocketClientImpl client);
}
