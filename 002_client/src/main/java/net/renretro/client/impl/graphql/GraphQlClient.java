/*
 * Speaks the graphql-transport-ws protocol over one Vert.x WebSocket. ensureInitialized() connects
 * once and sends connection_init, and its future completes on connection_ack or fails on timeout
 * or close. Each operation gets an increasing string id whose handler sits in a shared map;
 * onMessage routes next, error and complete frames to it, and an unexpected drop fails every
 * pending handler. executeAsync either rides a subscription and takes its first response or posts
 * over HTTP, then turns GraphQL errors into a GraphQlException.
 */
package net.renretro.client.impl.graphql;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.extern.slf4j.Slf4j;

import net.renretro.client.impl.ResponseHandler;
import net.renretro.client.impl.shaded.shade.io.vertx.core.Vertx;
import net.renretro.client.impl.shaded.shade.io.vertx.core.http.HttpClient;
import net.renretro.client.impl.shaded.shade.io.vertx.core.http.HttpClientResponse;
import net.renretro.client.impl.shaded.shade.io.vertx.core.http.HttpMethod;
import net.renretro.client.impl.shaded.shade.io.vertx.core.http.RequestOptions;
import net.renretro.client.impl.shaded.shade.io.vertx.core.http.WebSocket;
import net.renretro.client.impl.shaded.shade.io.vertx.core.http.WebSocketClient;
import net.renretro.client.impl.shaded.shade.io.vertx.core.http.WebSocketClientOptions;
import net.renretro.client.impl.shaded.shade.io.vertx.core.http.WebSocketConnectOptions;
import net.renretro.client.impl.shaded.shade.io.vertx.core.json.JsonObject;

/**
 * GraphQL over one graphql-transport-ws socket; single operations may go as HTTP POST instead.
 */
@Slf4j
public class GraphQlClient {
	private final Builder settings;
	private final Vertx vertx;
	/**
	 * Keyed by operation id; concurrent because socket callbacks remove entries on another thread
	 * than the callers that add them.
	 */
	private final Map<String, ResponseHandler<GraphQlResponse>> handlers = new ConcurrentHashMap<>();
	/**
	 * The first id handed out is "1".
	 */
	private final AtomicInteger ids = new AtomicInteger();
	private WebSocketClient webSocketClient;
	private HttpClient httpClient;
	/**
	 * Set once and never reset, so after a failure every later call gets the same failed future,
	 * and after an ack the same completed one.
	 */
	private CompletableFuture<Void> initialized;
	private volatile WebSocket socket;
	/**
	 * True only between connection_ack and close; while false, new subscriptions fail and complete
	 * frames are not sent.
	 */
	private volatile boolean connected;
	private volatile boolean closed;

	private GraphQlClient (final Builder settings, final Vertx vertx) {
		this.settings = settings;
		this.vertx = vertx;
	}

	public static Builder builder () {
		return new Builder();
	}

	public synchronized CompletableFuture<Void> ensureInitialized () {
		if (initialized != null) {
			return initialized;
		}
		initialized = new CompletableFuture<>();
		final WebSocketConnectOptions connectOptions = new WebSocketConnectOptions()
				.setAbsoluteURI(settings.url.replaceFirst("^http", "ws"))
				.addSubProtocol("graphql-transport-ws");
		settings.headers.forEach(connectOptions::addHeader);
		webSocketClient = settings.options == null ? vertx.createWebSocketClient() : vertx.createWebSocketClient(settings.options);
		webSocketClient.connect(connectOptions).onComplete(result -> {
			if (result.failed()) {
				initialized.completeExceptionally(result.cause());
				return;
			}
			socket = result.result();
			// Handlers are attached before connection_init goes out, so the ack cannot arrive
			// unheard.
			socket.textMessageHandler(this::onMessage);
			socket.closeHandler(v -> onClose());
			send(new JsonObject().put("type", "connection_init"));
			// The timer fires whether or not the ack came; completeExceptionally returns false
			// once the future is done, so the socket is closed only on a real timeout.
			vertx.setTimer(settings.initTimeout, t -> {
				if (initialized.completeExceptionally(new TimeoutException("No connection_ack within " + settings.initTimeout + "ms"))) {
					socket.close();
				}
			});
		});
		return initialized;
	}

	public boolean isConnected () {
		return connected;
	}

	/**
	 * Setting closed first makes the resulting onClose skip the connection-lost path and
	 * onTimeout.
	 */
	public synchronized void close () {
		closed = true;
		connected = false;
		if (socket != null) {
			socket.close();
		}
		if (webSocketClient != null) {
			webSocketClient.close();
		}
		if (httpClient != null) {
			httpClient.close();
		}
	}

	/**
	 * Waits for the ack; if the socket dropped meanwhile, connected is false and the returned
	 * future fails with IllegalStateException. The handler is registered before the subscribe
	 * frame is sent, so an immediate next frame finds it.
	 */
	public CompletableFuture<Subscription> subscribeAsync (final String query, final Map<String, Object> variables, final ResponseHandler<GraphQlResponse> handler) {
		return ensureInitialized().thenApply(v -> {
			if (!connected) {
				throw new IllegalStateException("Connection closed");
			}
			final String id = String.valueOf(ids.incrementAndGet());
			handlers.put(id, handler);
			send(new JsonObject().put("type", "subscribe").put("id", id)
					.put("payload", new JsonObject().put("query", query).put("variables", variables)));
			return new Subscription(this, id);
		});
	}

	/**
	 * Runs a query or mutation; completes with its first response and fails when it has errors.
	 */
	public CompletableFuture<GraphQlResponse> executeAsync (final String query, final Map<String, Object> variables) {
		final CompletableFuture<GraphQlResponse> future;
		// Over the socket, the first next frame completes the future; later frames change nothing
		// because a future completes only once.
		if (settings.overWebsocket) {
			future = new CompletableFuture<>();
			subscribeAsync(query, variables, new ResponseHandler<>() {
				@Override
				public void handle (final GraphQlResponse response) {
					future.complete(response);
				}

				@Override
				public void handleError (final Throwable e) {
					future.completeExceptionally(e);
				}

				@Override
				public void onComplete () {
					// Also runs after a successful response when the server completes the id, and
					// then has no effect since the future is already done.
					future.completeExceptionally(new IllegalStateException("Completed without a response"));
				}
			}).exceptionally(e -> {
				future.completeExceptionally(e);
				return null;
			});
		} else {
			future = post(query, variables);
		}
		return future.thenApply(response -> {
			// An empty errors array counts as success; any entry fails the future with the array's
			// JSON text as the message.
			if (response.getErrors() != null && !response.getErrors().isEmpty()) {
				throw new GraphQlException(response.getErrors().encode());
			}
			return response;
		});
	}

	/**
	 * Synchronized so the lazily created HttpClient is made at most once. The body is parsed as
	 * JSON whatever the HTTP status, so a non-JSON reply fails the future with a decode error.
	 */
	private synchronized CompletableFuture<GraphQlResponse> post (final String query, final Map<String, Object> variables) {
		if (httpClient == null) {
			httpClient = vertx.createHttpClient();
		}
		final RequestOptions request = new RequestOptions().setMethod(HttpMethod.POST).setAbsoluteURI(settings.url)
				.addHeader("Content-Type", "application/json");
		settings.headers.forEach(request::addHeader);
		final String body = new JsonObject().put("query", query).put("variables", variables).encode();
		return httpClient.request(request)
				.compose(req -> req.send(body).compose(HttpClientResponse::body))
				.map(buffer -> new GraphQlResponse(buffer.toJsonObject(), settings.allowUnexpectedFields))
				.toCompletionStage().toCompletableFuture();
	}

	/**
	 * Removing the handler first means a repeated call, or one after the server already completed
	 * the id, sends nothing; nothing is sent once disconnected.
	 */
	void complete (final String id) {
		if (handlers.remove(id) != null && connected) {
			send(new JsonObject().put("type", "complete").put("id", id));
		}
	}

	/**
	 * Callers reach this only after the connect has set socket; before that it is null.
	 */
	private void send (final JsonObject message) {
		socket.writeTextMessage(message.encode());
	}

	private void onMessage (final String text) {
		final JsonObject message = new JsonObject(text);
		// id is null for connection-level frames such as connection_ack and ping.
		final String id = message.getString("id");
		switch (message.getString("type")) {
			case "connection_ack" -> {
				// If close() ran before the ack, connected stays false even though initialization
				// still succeeds.
				connected = !closed;
				initialized.complete(null);
			}
			case "ping" -> send(new JsonObject().put("type", "pong"));
			case "next" -> {
				// next keeps the handler registered, since a subscription may yield many
				// responses; error and complete remove it because they end the operation.
				final ResponseHandler<GraphQlResponse> handler = handlers.get(id);
				if (handler != null) {
					handler.handle(new GraphQlResponse(message.getJsonObject("payload"), settings.allowUnexpectedFields));
				}
			}
			case "error" -> {
				final ResponseHandler<GraphQlResponse> handler = handlers.remove(id);
				if (handler != null) {
					// The payload is turned into text whatever its JSON type.
					handler.handleError(new GraphQlException(String.valueOf(message.getValue("payload"))));
				}
			}
			case "complete" -> {
				final ResponseHandler<GraphQlResponse> handler = handlers.remove(id);
				if (handler != null) {
					handler.onComplete();
				}
			}
			// Frames of any other type, such as pong, are only logged.
			default -> log.debug("Ignored GraphQL message {}", text);
		}
	}

	private void onClose () {
		// Captured before the reset so a socket that never got an ack, or one closed on purpose,
		// skips the rest.
		final boolean wasConnected = connected;
		connected = false;
		// Has no effect when initialization already finished, because completeExceptionally then
		// changes nothing.
		initialized.completeExceptionally(new IllegalStateException("Socket closed before connection_ack"));
		if (closed || !wasConnected) {
			return;
		}
		// onTimeout runs only for an unexpected drop of an acknowledged connection, before the
		// handlers hear of it.
		settings.onTimeout.run();
		final IllegalStateException error = new IllegalStateException("Connection lost");
		// Every open operation receives the same error; clearing afterwards makes later complete()
		// calls for those ids do nothing.
		handlers.values().forEach(handler -> handler.handleError(error));
		handlers.clear();
	}

	public static class GraphQlException extends RuntimeException {
		GraphQlException (final String message) {
			super(message);
		}
	}

	public static class Builder {
		private final Map<String, String> headers = new HashMap<>();
		private String url;
		/**
		 * Milliseconds to wait for connection_ack after the socket opens.
		 */
		private long initTimeout = 10000;
		private boolean allowUnexpectedFields;
		/**
		 * True sends executeAsync over the socket; false makes one HTTP POST per call.
		 */
		private boolean overWebsocket = true;
		/**
		 * Null means the Vert.x default WebSocket client options.
		 */
		private WebSocketClientOptions options;
		/**
		 * The default does nothing, so onClose can call it without a null check.
		 */
		private Runnable onTimeout = () -> {
		};

		public Builder url (final String url) {
			this.url = url;
			return this;
		}

		public Builder header (final String key, final String value) {
			headers.put(key, value);
			return this;
		}

		public Builder websocketInitializationTimeout (final long millis) {
			this.initTimeout = millis;
			return this;
		}

		public Builder allowUnexpectedResponseFields (final boolean allow) {
			this.allowUnexpectedFields = allow;
			return this;
		}

		public Builder executeSingleOperationsOverWebsocket (final boolean overWebsocket) {
			this.overWebsocket = overWebsocket;
			return this;
		}

		public Builder options (final WebSocketClientOptions options) {
			this.options = options;
			return this;
		}

		public Builder onTimeout (final Runnable onTimeout) {
			this.onTimeout = onTimeout;
			return this;
		}

		/**
		 * The client keeps this builder itself, so setter calls made after build still change its
		 * behaviour.
		 */
		public GraphQlClient build (final Vertx vertx) {
			return new GraphQlClient(this, vertx);
		}
	}
}
