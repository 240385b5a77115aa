/*
 * Adapts a GraphQlResponse to the public QueryResponse interface by handing each typed, list or
 * raw-JSON field lookup straight to the wrapped response.
 */
package net.renretro.client.impl;

import java.util.List;

import lombok.AllArgsConstructor;

import net.renretro.client.api.QueryResponse;
import net.renretro.client.impl.graphql.GraphQlResponse;

@AllArgsConstructor
public class QueryResponseImpl implements QueryResponse {
	private final GraphQlResponse response;

	@Override
	public <T> T get (final Class<T> clazz, final String field) {
		return response.getObject(clazz, field);
	}

	@Override
	public <T> List<T> getList (final Class<T> clazz, final String field) {
		return response.getList(clazz, field);
	}

	@Override
	public String getJson (final String field) {
		// Reads the field from the response's data object as a String instead of mapping it to a
		// class.
		return response.getData().getString(field);
	}

	@Override
	public String toString () {
		return "QueryResponseImpl{" +
				"response=" + response +
				'}';
	}

}
