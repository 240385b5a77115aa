/*
 * Wraps one response payload and maps named fields of its data object to Java types through a
 * shared Jackson mapper. The mapper is chosen once per response: LENIENT skips JSON properties the
 * target class lacks, while STRICT fails on them. Each lookup encodes data again and parses it
 * into a fresh tree, so repeated calls repeat that work.
 */
package net.renretro.client.impl.graphql;

import java.io.IOException;
import java.util.List;

import net.renretro.client.impl.shaded.shade.com.fasterxml.jackson.core.JsonProcessingException;
import net.renretro.client.impl.shaded.shade.com.fasterxml.jackson.databind.DeserializationFeature;
import net.renretro.client.impl.shaded.shade.com.fasterxml.jackson.databind.JsonNode;
import net.renretro.client.impl.shaded.shade.com.fasterxml.jackson.databind.ObjectMapper;
import net.renretro.client.impl.shaded.shade.io.vertx.core.json.JsonArray;
import net.renretro.client.impl.shaded.shade.io.vertx.core.json.JsonObject;

/**
 * One GraphQL response ({@code data}, {@code errors}); fields of its data map into classes.
 */
public class GraphQlResponse {
	private static final ObjectMapper LENIENT = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	private static final ObjectMapper STRICT = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, true);

	private final JsonObject payload;
	private final ObjectMapper mapper;

	GraphQlResponse (final JsonObject payload, final boolean allowUnexpectedFields) {
		this.payload = payload;
		this.mapper = allowUnexpectedFields ? LENIENT : STRICT;
	}

	public JsonObject getData () {
		return payload.getJsonObject("data");
	}

	JsonArray getErrors () {
		return payload.getJsonArray("errors");
	}

	public <T> T getObject (final Class<T> clazz, final String field) {
		try {
			return mapper.treeToValue(node(field), clazz);
		} catch (final IOException e) {
			// IOException covers JsonProcessingException, so parse and mapping errors both become
			// an IllegalStateException naming the field.
			throw new IllegalStateException("Cannot map field " + field, e);
		}
	}

	public <T> List<T> getList (final Class<T> clazz, final String field) {
		try {
			return mapper.readerForListOf(clazz).readValue(node(field));
		} catch (final IOException e) {
			throw new IllegalStateException("Cannot map field " + field, e);
		}
	}

	private JsonNode node (final String field) throws JsonProcessingException {
		// A missing field yields a null node; with no data object, getData() returns null and
		// encode() throws NullPointerException.
		return mapper.readTree(getData().encode()).get(field);
	}

	@Override
	public String toString () {
		return payload.encode();
	}
}
