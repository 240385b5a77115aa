/*
 * Connects the public provider calls to the concrete client classes. It casts the passed
 * RocketClient and Auth to their implementations, hands out the shared daemon thread pools, and
 * routes raw queries and subscriptions to the client's current GraphQL connection. Because of the
 * casts, callers must pass objects made by this same implementation, or a ClassCastException
 * follows.
 */
package net.renretro.client.impl;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

import net.renretro.client.api.QueryResponse;
import net.renretro.client.api.RocketClient;
import net.renretro.client.api.RocketClientProvider;
import net.renretro.client.api.RocketSubscriptionResponse;
import net.renretro.client.api.auth.Auth;
import net.renretro.client.api.auth.KeyPairAuth;
import net.renretro.client.impl.auth.AuthImpl;
import net.renretro.client.impl.auth.KeyPairAuthImpl;

public class RocketClientProviderImpl implements RocketClientProvider {
	@Override
	public RocketClient createClient (final String url, final Map<String, String> headers, final boolean authEnabled, final Auth auth) {
		// A null auth passes the cast; only a non-null Auth of another class throws
		// ClassCastException here.
		return new RocketClientImpl(url, headers, authEnabled, (AuthImpl) auth);
	}

	@Override
	public ExecutorService getThreadPool () {
		return RocketThreads.POOL;
	}

	@Override
	public ScheduledExecutorService getScheduledThreadPool () {
		return RocketScheduler.POOL;
	}

	@Override
	public CompletableFuture<QueryResponse> executeRaw (final RocketClient client, final String command, final Map<String, Object> variables) {
		// Before the first connection getClient() throws; thenCompose turns that into a failed query.
		return CompletableFuture.completedFuture((RocketClientImpl) client)
				.thenCompose(rocketClient -> rocketClient.getClient().executeAsync(command, variables)).thenApply(QueryResponseImpl::new);
	}

	@Override
	public <T> RocketSubscriptionResponse<T> openSubscription (final RocketClient client, final String command, final Class<T> responseClass, final String rootField,
			final Map<String, Object> variables, final Duration maxLifetime, final boolean resubOnError) {
		// The subscription starts before it is returned, so a listener added afterwards can miss
		// responses delivered before it was registered.
		final RocketSubscriptionResponseImpl<T> subscription = new RocketSubscriptionResponseImpl<>((RocketClientImpl) client, command, responseClass,
				rootField, variables, maxLifetime, resubOnError);
		subscription.subscribe();
		return subscription;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <A extends Auth, T extends Auth.Builder<A>> T createBuilder (final Class<A> clazz) {
		// Only KeyPairAuth is recognised, and the check is by identity, so a subinterface or
		// implementation class passed here is rejected with IllegalArgumentException.
		if (clazz == KeyPairAuth.class) {
			return (T) new KeyPairAuthImpl.Builder();
		}
		throw new IllegalArgumentException("No auth implementation for " + clazz.getName());
	}
}
