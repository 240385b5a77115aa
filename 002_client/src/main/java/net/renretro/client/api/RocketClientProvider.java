/*
 * Service interface that a runtime implementation supplies so that RocketClientFactory can find it
 * with ServiceLoader. Each of the factory's six static methods forwards to the matching method
 * here. That includes the thread pools RocketClient.Builder.build() uses by default.
 */
package net.renretro.client.api;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

import net.renretro.client.api.auth.Auth;

public interface RocketClientProvider {
	RocketClient createClient (final String url, final Map<String, String> headers, final boolean authEnabled, final Auth auth);

	ExecutorService getThreadPool ();

	ScheduledExecutorService getScheduledThreadPool ();

	/**
	 * Runs a GraphQL command for an existing client and completes asynchronously with the wrapped
	 * response.
	 */
	CompletableFuture<QueryResponse> executeRaw (final RocketClient client, final String command, final Map<String, Object> variables);

	<T> RocketSubscriptionResponse<T> openSubscription (final RocketClient client, final String command, final Class<T> responseClass, final String rootField,
			final Map<String, Object> variables, final Duration maxLifetime, final boolean resubOnError);

	<A extends Auth, T extends Auth.Builder<A>> T createBuilder (final Class<A> clazz);
}
