/*
 * Callbacks for one operation: each response, a failure, or normal completion.
 */
package net.renretro.client.impl;

public interface ResponseHandler<T> {
	void handle (T response);

	void handleError (Throwable e);

	void onComplete ();
}
