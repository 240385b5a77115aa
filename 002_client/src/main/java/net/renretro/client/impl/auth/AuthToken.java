package net.renretro.client.impl.auth;

/**
 * An access token and its lifetime in seconds.
 */
public record AuthToken(String accessToken, long expiry) {
}
