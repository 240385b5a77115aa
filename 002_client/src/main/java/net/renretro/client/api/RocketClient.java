package net.renretro.client.api;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;

import net.renretro.client.api.auth.Auth;

import org.jetbrains.annotations.NotNull;

/**
 * Client for a Rocket GraphQL API server. Instances are created through {@link #builder()}.
 */
public interface RocketClient {
	/**
	 * @return a builder for constructing a RocketClient
	 */
	static @NotNull Builder builder () {
		return new Builder();
	}

	boolean isConnected ();

	void disconnect ();

	/**
	 * Collects the settings for one client. build() checks them and then creates the client off
	 * the caller's thread.
	 */
	class Builder {
		private String url;
		private boolean authEnabled;
		private Auth auth;
		private final Map<String, String> headers = new HashMap<>();

		/**
		 * @param url the URL of the Rocket server
		 * @return this builder
		 */
		public @NotNull Builder url (final @NotNull String url) {
			this.url = url;
			return this;
		}

		/**
		 * @param auth the authentication parameters to use for the Rocket server
		 * @return this builder
		 */
		public @NotNull Builder auth (final @NotNull Auth auth) {
			// Calling auth() marks authentication as required, and nothing on this builder turns
			// it off again.
			this.authEnabled = true;
			this.auth = auth;
			return this;
		}

		/**
		 * @param key the header name to be sent to Rocket server
		 * @param value the value of the header to be sent to the Rocket server
		 * @return this builder
		 */
		public @NotNull Builder header (final @NotNull String key, final @NotNull String value) {
			headers.put(key, value);
			return this;
		}

		/**
		 * @param value the tenant id that should be used.
		 * @return this builder
		 */
		public @NotNull Builder tenantId (final @NotNull String value) {
			// Stored as an ordinary header, so header("tenantId", ...) has the same effect and the
			// later call wins.
			headers.put("tenantId", value);
			return this;
		}

		/**
		 * Builds a RocketClient async using the provider's thread pool.
		 * @return a future that yields the rocket client.
		 */
		public CompletableFuture<RocketClient> build () {
			return build(RocketClientFactory.getThreadPool());
		}

		/**
		 * Builds a RocketClient async.
		 * @param threadPool the thread pool to use to execute
		 * @return a future that yields the rocket client.
		 */
		public CompletableFuture<RocketClient> build (final ExecutorService threadPool) {
			// These checks run on the caller's thread, so a missing URL or tenant ID throws
			// NullPointerException here rather than failing the returned future.
			Objects.requireNonNull(url, "URL cannot be null");
			if (authEnabled) {
				Objects.requireNonNull(auth, "Auth info cannot be null");
			}
			Objects.requireNonNull(headers.get("tenantId"), "Tenant ID cannot be null");
			return CompletableFuture.supplyAsync(() -> RocketClientFactory.createClient(url, headers, authEnabled, auth), threadPool);
		}
	}
}
