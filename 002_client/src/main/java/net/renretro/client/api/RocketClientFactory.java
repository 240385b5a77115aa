/*
 * Static facade that passes every call to one RocketClientProvider found through ServiceLoader.
 * API code such as RocketClient.Builder can create clients, run raw commands, open subscriptions
 * and get thread pools without naming an implementation class. The provider is looked up once,
 * when this class is initialised, and all calls share it.
 */
package net.renretro.client.api;

import java.time.Duration;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

import net.renretro.client.api.auth.Auth;

public class RocketClientFactory {
	private final static RocketClientProvider PROVIDER;

	static {
		// Takes the first provider that ServiceLoader finds through this interface's class loader.
		// If none is on the runtime classpath, the RuntimeException escapes the static
		// initialiser, so the first use of this class fails with ExceptionInInitializerError.
		PROVIDER = ServiceLoader.load(RocketClientProvider.class, RocketClientProvider.class.getClassLoader())
			.findFirst().orElseThrow(() ->
				new RuntimeException("Unable to find implementation for RocketClientProvider! Try including a implementation for runtime."));
	}

	public static RocketClient createClient (final String url, final Map<String, String> headers, final boolean authEnabled, final Auth auth) {
		return PROVIDER.createClient(url, headers, authEnabled, auth);
	}

	public static CompletableFuture<QueryResponse> executeRaw (final RocketClient client, final String command, final Map<String, Object> variables) {
		return PROVIDER.executeRaw(client, command, variables);
	}

	public static <T> RocketSubscriptionResponse<T> openSubscription (final RocketClient client, final String command, final Class<T> responseClass, final String rootField,
																	  final Map<String, Object> variables, final Duration maxLifetime, final boolean resubOnError) {
		return PROVIDER.openSubscription(client, command, responseClass, rootField, variables, maxLifetime, resubOnError);
	}

	public static <A extends Auth, T extends Auth.Builder<A>> T createBuilder (final Class<A> clazz) {
		return PROVIDER.createBuilder(clazz);
	}

	public static ExecutorService getThreadPool () {
		return PROVIDER.getThreadPool();
	}

	public static ScheduledExecutorService getScheduledThreadPool () {
		return PROVIDER.getScheduledThreadPool();
	}
}
