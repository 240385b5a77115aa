package net.renretro.client.impl.graphql;

import lombok.AllArgsConstructor;

/**
 * One running operation on a client's socket; close() ends it.
 */
@AllArgsConstructor
public class Subscription {
	private final GraphQlClient client;
	private final String id;

	public void close () {
		client.complete(id);
	}
}
