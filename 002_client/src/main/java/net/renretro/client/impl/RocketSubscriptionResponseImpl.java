/*
 * Each subscribe() increments generation and tags its handler, its replacement step and its timers
 * with that number, so only the newest attempt delivers responses or actually resubscribes;
 * close() also increments it, which silences every earlier attempt. The live Subscription is kept
 * in current and closed once a newer one is in place. State changes run under the instance lock,
 * while listeners are called outside it.
 */
package net.renretro.client.impl;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import net.renretro.client.api.RocketSubscriptionResponse;
import net.renretro.client.impl.graphql.Subscription;

/**
 * Keeps one subscription open: subscribes again after maxLifetime, and after an error when
 * resubOnError (retrying every few seconds while no connection takes it).
 */
@Slf4j
@RequiredArgsConstructor
class RocketSubscriptionResponseImpl<T> implements RocketSubscriptionResponse<T> {
	private static final Duration RETRY_DELAY = Duration.ofSeconds(5);

	private final RocketClientImpl client;
	private final String command;
	private final Class<T> responseClass;
	private final String rootField;
	private final Map<String, Object> variables;
	private final Duration maxLifetime;
	private final boolean resubOnError;
	private final List<Consumer<T>> listeners = new CopyOnWriteArrayList<>();
	private Subscription current;
	private int generation;
	private boolean closed;

	@Override
	public void addListener (final Consumer<T> listener) {
		listeners.add(listener);
	}

	@Override
	public synchronized void close () {
		closed = true;
		generation++;
		if (current != null) {
			current.close();
			current = null;
		}
	}

	synchronized void subscribe () {
		if (closed) {
			return;
		}
		// Example: the first subscribe takes 1; after maxLifetime the timer still sees 1 and
		// subscribes with 2, so responses tagged 1 are dropped from then on.
		final int gen = ++generation;
		client.executeSubscription(command, responseClass, rootField, variables, new ResponseHandler<T>() {
			@Override
			public void handle (final T response) {
				if (isCurrent(gen)) {
					listeners.forEach(listener -> listener.accept(response));
				}
			}

			@Override
			public void handleError (final Throwable e) {
				log.warn("Subscription failed: {}", e.getMessage());
				if (resubOnError) {
					resubscribe(gen, RETRY_DELAY);
				}
			}

			@Override
			public void onComplete () {
			}
		}).thenAccept(subscription -> replace(gen, subscription));
		// A null maxLifetime means no periodic renewal.
		if (maxLifetime != null) {
			resubscribe(gen, maxLifetime);
		}
	}

	private synchronized void replace (final int gen, final Subscription subscription) {
		// A null result is retried only when resubOnError is set.
		if (subscription == null) {
			if (resubOnError) {
				resubscribe(gen, RETRY_DELAY);
			}
		} else if (gen != generation) {
			subscription.close();
		} else {
			// The old subscription is closed only once its replacement exists, so the two overlap
			// briefly rather than leaving a gap.
			if (current != null) {
				current.close();
			}
			current = subscription;
		}
	}

	private void resubscribe (final int gen, final Duration delay) {
		RocketScheduler.schedule(() -> {
			synchronized (this) {
				if (gen == generation) {
					subscribe();
				}
			}
		}, delay);
	}

	private synchronized boolean isCurrent (final int gen) {
		return gen == generation;
	}
}
