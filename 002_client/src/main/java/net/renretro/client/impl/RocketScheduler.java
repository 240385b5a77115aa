/*
 * Shared scheduler of two daemon threads for delayed tasks such as resubscriptions; as daemons,
 * its threads do not keep the JVM alive.
 */
package net.renretro.client.impl;

import java.time.Duration;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class RocketScheduler {
	static final ScheduledExecutorService POOL = Executors.newScheduledThreadPool(2, r -> {
		final Thread thread = new Thread(r, "Rocket Scheduler");
		thread.setDaemon(true);
		return thread;
	});

	private RocketScheduler () {
	}

	public static void schedule (final Runnable task, final Duration delay) {
		// The delay is truncated to whole milliseconds.
		POOL.schedule(task, delay.toMillis(), TimeUnit.MILLISECONDS);
	}
}
