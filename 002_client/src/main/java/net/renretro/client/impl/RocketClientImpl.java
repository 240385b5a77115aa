/*
 * Public RocketClient backed by a Vert.x instance and a GraphQL connection that is swapped for a
 * new one on a schedule. The constructor waits up to 20 s for the first connection. On success, a
 * refresh is scheduled for the new connection's refreshAt; on failure, it is retried after a
 * delay. A flag lets only one refresh run at a time. Besides the current connection, the one it
 * replaced is kept open until the next swap, and disconnect() closes both.
 */
package net.renretro.client.impl;

import java.time.Duration;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

import net.renretro.client.api.RocketClient;
import net.renretro.client.impl.auth.AuthImpl;
import net.renretro.client.impl.graphql.GraphQlClient;
import net.renretro.client.impl.graphql.GraphQlResponse;
import net.renretro.client.impl.graphql.Subscription;
import net.renretro.client.impl.shaded.shade.io.netty.channel.ConnectTimeoutException;
import net.renretro.client.impl.shaded.shade.io.vertx.core.Vertx;
import net.renretro.client.impl.shaded.shade.io.vertx.core.VertxOptions;

@Slf4j
public final class RocketClientImpl implements RocketClient {
	/**
	 * Takes the smaller of Vert.x's default event-loop size and the environment setting, which
	 * defaults to 3. A non-numeric value makes parseInt throw during class initialisation.
	 */
	private static final int VERTX_THREAD_COUNT = Math.min(VertxOptions.DEFAULT_EVENT_LOOP_POOL_SIZE,
			Integer.parseInt(System.getenv().getOrDefault("ROCKET_CLIENT_VERTX_THREAD_COUNT", "3")));
	/**
	 * Source of the random extra delay added to retries after failed refreshes.
	 */
	private static final Random RANDOM = new Random();
	/**
	 * Decides how the next attempt is scheduled after a delayed refresh fails. It receives itself,
	 * so it can keep rescheduling with the same callbacks.
	 */
	interface RefreshHandler {

		void refresh (final long delayMs, final Consumer<RocketClientConnectionImpl> onSuccess,
					  final Consumer<Throwable> onFailure, final RefreshHandler refreshHandler);
	}

	@Getter
	private final AuthImpl auth;
	@Getter
	private final boolean authEnabled;
	@Getter
	private final Map<String, String> headers;
	@Getter
	private final String url;
	@Getter
	private final Vertx vertx;
	/**
	 * The connection used for commands; it stays null until the first refresh succeeds.
	 */
	private final AtomicReference<RocketClientConnectionImpl> connection = new AtomicReference<>();
	/**
	 * The connection most recently replaced, kept open until the next swap closes it.
	 */
	private final AtomicReference<RocketClientConnectionImpl> expiringConnection = new AtomicReference<>();
	/**
	 * True while a refresh is running; refreshClient uses it to reject overlapping refreshes.
	 */
	private final AtomicBoolean refreshingConnection = new AtomicBoolean();

	public RocketClientImpl (final String url, final Map<String, String> headers,
				 final boolean authEnabled, final AuthImpl auth) {
		this.authEnabled = authEnabled;
		this.auth = auth;
		this.headers = headers;
		this.url = url;
		this.vertx = Vertx.vertx(new VertxOptions().setEventLoopPoolSize(
				Math.min(VERTX_THREAD_COUNT, VertxOptions.DEFAULT_EVENT_LOOP_POOL_SIZE)));
		try {
			// Waits at most 20 s. Any failure is only logged, so the constructor can return
			// without a connection. In that case isConnected() is false until a background retry
			// succeeds.
			Objects.requireNonNull(refreshClient(true)).get(20, TimeUnit.SECONDS);
		} catch (final InterruptedException | ExecutionException | TimeoutException e) {
			log.error("Unable to create initial connection to Rocket", e);
		}
	}

	<T> CompletableFuture<Subscription> executeSubscription (final String command, final Class<T> responseClass, final String rootField,
															 final Map<String, Object> variables, final ResponseHandler<T> handler) {
		// Without a connection yet, complete with null as a failed subscribe does.
		if (connection.get() == null) {
			return CompletableFuture.completedFuture(null);
		}
		// Wraps the caller's typed handler. Each data-bearing response is mapped from rootField
		// into responseClass before being handed on.
		return getClient().subscribeAsync(command, variables, new ResponseHandler<GraphQlResponse>() {
			@Override
			public void handle (final GraphQlResponse response) {
				// A response with no data is logged and dropped; the caller's handler sees neither
				// a value nor an error for it.
				if (response.getData() == null) {
					log.warn("Subscription returned response without data.");
					return;
				}
				handler.handle(response.getObject(responseClass, rootField));
			}

			@Override
			public void handleError (final Throwable e) {
				handler.handleError(e);
			}

			@Override
			public void onComplete () {
				handler.onComplete();
			}
		}).exceptionally(e -> {
			// A failed subscribe is logged with at most 49 characters of the command and turned
			// into a null result instead of an exceptional one.
			log.warn("There was an running GraphQL command. Response: {} Error: {}", shorten(command), e);
			return null;
		});
	}

	/**
	 * Requires a current connection; with none, connection.get() is null and this throws
	 * NullPointerException.
	 */
	GraphQlClient getClient () {
		return connection.get().getClient();
	}

	/**
	 * By default a success schedules the next refresh at the new connection's refreshAt, and a
	 * failure retries after 10 s. For an anonymous connection, the next refresh comes about 240 s
	 * later.
	 */
	CompletableFuture<RocketClientConnectionImpl> refreshClient (final boolean initial) {
		return refreshClient(initial,
				connection -> delayedRefresh(connection.getRefreshAt() - System.currentTimeMillis()),
				e -> {
					log.error("Failed to refresh client", e);
					delayedRefresh(10000L);
				});
	}

	CompletableFuture<RocketClientConnectionImpl> refreshClient (final boolean initial,
				final Consumer<RocketClientConnectionImpl> onSuccess, final Consumer<Throwable> onFailure) {
		// Only one refresh may run at a time. A call while one is running gets a future already
		// completed with null.
		if (refreshingConnection.compareAndSet(false, true)) {
			try {
				return RocketClientConnectionImpl
						.constructConnection(this)
						.orTimeout(20, TimeUnit.SECONDS)
						.whenComplete((connection, throwable) -> {
							// The flag is cleared before any callback runs, so a refresh that a
							// callback schedules is not rejected as already in progress.
							refreshingConnection.set(false);
							// Only on the initial attempt, a connect timeout schedules a retry in
							// 10 s and returns. This skips onFailure, which in the default
							// callbacks would schedule a second retry.
							if (initial &&
									throwable instanceof CompletionException e &&
										e.getCause() instanceof ConnectTimeoutException) {
								log.error("Client refresh timed out. Attempting again in 10s.");
								delayedRefresh(10000L);
								return;
							}
							if (throwable != null) {
								if (onFailure != null) {
									onFailure.accept(throwable);
								}
							} else {
								// onSuccess runs before the new connection is installed, so code
								// inside it still sees the old one through connection.
								if (onSuccess != null) {
									onSuccess.accept(connection);
								}
								// The new connection becomes current first. Only the most recently
								// replaced connection is kept; the one it displaces is closed.
								final RocketClientConnectionImpl previous = this.connection.getAndSet(connection);
								if (previous != null) {
									//Keep the previous connection so disconnect() can close it as well.
									final RocketClientConnectionImpl older = expiringConnection.getAndSet(previous);
									if (older != null) {
										older.disconnect();
									}
								}
							}
						});
			} catch (final RuntimeException e) {
				// Clears the flag if building the chain throws at once; otherwise every later
				// refresh would be rejected.
				refreshingConnection.set(false);
				throw e;
			}
		}
		log.warn("Client refresh already in progress.");
		// Callers get a null connection, not a failure. delayedRefresh therefore takes this path
		// as a success and schedules nothing further.
		return CompletableFuture.completedFuture(null);
	}

	/**
	 * Success schedules the next refresh at the new connection's refreshAt. A failure is only
	 * logged here, and the handler then schedules another attempt with these same defaults.
	 */
	void delayedRefresh (final long delayMs) {
		delayedRefresh(delayMs,
				connection -> delayedRefresh(connection.getRefreshAt() - System.currentTimeMillis()),
				e -> {
					log.error("Failed to refresh client", e);
				},
				(delay, onSuccess, onFailure, refreshHandler) -> delayedRefresh(delay));
	}

	void delayedRefresh (final long delayMs, final Consumer<RocketClientConnectionImpl> onSuccess,
					 final Consumer<Throwable> onFailure, final RefreshHandler refreshHandler) {
		// A negative delay, as when refreshAt has already passed, is clamped to zero so the
		// refresh runs at once.
		RocketScheduler.schedule(() -> {
			refreshClient(false, onSuccess, onFailure)
				.whenComplete((connection, e) -> {
					if (e != null) {
						// The retry delay is 10000 ms plus 0 to 9999 ms, i.e. 10 to just under 20
						// s, which spreads out retries from many clients.
						final int failureDelay = 10000 + RANDOM.nextInt(10000);
						log.error("Failed to obtain new rocket client. Refreshing in {}ms.", failureDelay);
						// Errors from the handler are logged here and kept out of this future
						// chain.
						try {
							refreshHandler.refresh(failureDelay, onSuccess, onFailure, refreshHandler);
						} catch (final Throwable t) {
							log.error("Failed to schedule delayed refresh.", t);
						}
					} else {
						log.debug("Successfully refreshed Rocket Client.");
					}
				});
		}, Duration.ofMillis(delayMs < 0 ? 0L : delayMs));
	}

	@Override
	public boolean isConnected () {
		// Only the current connection counts; the kept previous connection does not affect the
		// result.
		return connection.get() != null && connection.get().isConnected();
	}

	@Override
	public void disconnect () {
		// Closes the current connection and then the kept previous one. Each close logs its own
		// errors, so the second close always runs.
		final RocketClientConnectionImpl clientConnection = connection.get();
		if (clientConnection != null) {
			clientConnection.disconnect();
		}
		final RocketClientConnectionImpl expiringConnection = this.expiringConnection.get();
		if (expiringConnection != null) {
			expiringConnection.disconnect();
		}
	}

	static String shorten (final String string) {
		// Strings up to 50 characters come back unchanged. Longer ones are cut to their first 49
		// characters, so a 60-character command becomes 49 characters.
		if (string.length() <= 50) {
			return string;
		}
		return string.substring(0, 49);
	}
}
