/*
 * Shared cached pool of daemon worker threads, created on demand and reused, which the provider
 * hands out as its thread pool.
 */
package net.renretro.client.impl;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class RocketThreads {
	public static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
		final Thread thread = new Thread(r, "Rocket Worker");
		thread.setDaemon(true);
		return thread;
	});

	private RocketThreads () {
	}
}
