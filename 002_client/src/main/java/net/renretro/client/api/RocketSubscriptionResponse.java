package net.renretro.client.api;

import java.util.function.Consumer;

/**
 * An open subscription: listeners receive each mapped response until close().
 */
public interface RocketSubscriptionResponse<T> {
	void addListener (Consumer<T> listener);

	void close ();
}
