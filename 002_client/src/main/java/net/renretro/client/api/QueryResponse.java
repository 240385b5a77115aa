package net.renretro.client.api;

import java.util.List;

/**
 * The answer to a raw query: each accessor reads one field of its data.
 */
public interface QueryResponse {
	<T> T get (Class<T> clazz, String field);

	<T> List<T> getList (Class<T> clazz, String field);

	String getJson (String field);
}
