/*
 * Integration tests that run the real client against a local RocketServer built from the files
 * under DATA: one shared instance for most tests, and private ones where a test stops the server
 * or needs different settings. They cover building and connecting, raw queries and their error
 * mapping, subscription renewal and closing, key-pair authentication with token refresh, and
 * reconnection after the server drops. Timing-sensitive checks poll with await or retry sends
 * instead of assuming immediate delivery.
 */
package net.renretro.client.impl;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.renretro.client.api.QueryResponse;
import net.renretro.client.api.RocketClient;
import net.renretro.client.api.RocketClientFactory;
import net.renretro.client.api.RocketSubscriptionResponse;
import net.renretro.client.api.auth.KeyPairAuth;
import net.renretro.client.generated.InviteRequest;
import net.renretro.client.generated.IsSupportedVersionResponse;
import net.renretro.client.impl.auth.AuthImpl;
import net.renretro.client.impl.graphql.GraphQlClient;
import stub.rocket.RocketServer;

class RocketClientTest {
	static final Path DATA = Path.of("../stubs/rocket-server/data");
	static RocketServer server;

	@BeforeAll
	static void start () {
		// Port 0 is passed, and the port actually used is read back with port() when URLs are
		// built.
		server = RocketServer.start(0, DATA);
	}

	@AfterAll
	static void stop () {
		server.close();
	}

	static String url (final RocketServer s) {
		return "http://127.0.0.1:" + s.port() + "/graphql";
	}

	static RocketClient client (final RocketClient.Builder builder) throws Exception {
		// The builder returns a future; the 30 s cap keeps a stuck connection from hanging the
		// test.
		return builder.build().get(30, TimeUnit.SECONDS);
	}

	/**
	 * Polls every 50 ms until the condition holds or ms elapses, then asserts once more, so a
	 * condition met right at the deadline still passes.
	 */
	static void await (final BooleanSupplier condition, final long ms) throws InterruptedException {
		final long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}

	@Test
	void buildsConnectedClient () throws Exception {
		assertTrue(client(RocketClient.builder().url(url(server)).tenantId("tenant")).isConnected());
		// A missing url or a missing tenantId makes build() itself throw NullPointerException, not
		// the future it returns.
		assertThrows(NullPointerException.class, () -> RocketClient.builder().tenantId("tenant").build());
		assertThrows(NullPointerException.class, () -> RocketClient.builder().url(url(server)).build());
	}

	@Test
	void executesRawQueries () throws Exception {
		final RocketClient client = client(RocketClient.builder().url(url(server)).tenantId("tenant"));
		// One request fetches three fields so a single response can be read three ways: mapped to
		// a class, as a list, and as raw JSON.
		final QueryResponse response = RocketClientFactory.executeRaw(client, "query($v: String!) { isSupportedVersion(modpackId: \"mp-101\", versionId: $v) "
				+ "{ betaAccessUrl inBeta versionSupported } menuLayouts(version: 1) standaloneElements(version: 1) }", Map.of("v", "42")).get(10, TimeUnit.SECONDS);
		final IsSupportedVersionResponse supported = response.get(IsSupportedVersionResponse.class, "isSupportedVersion");
		assertTrue(supported.getVersionSupported());
		assertTrue(supported.getInBeta());
		final List<String> layouts = response.getList(String.class, "menuLayouts");
		assertEquals(2, layouts.size());
		assertTrue(layouts.stream().anyMatch(layout -> layout.contains("worlds_list")));
		// getJson must return exactly the text the server's file holds for that field.
		assertEquals(Files.readString(DATA.resolve("menus/standalone_elements.json")), response.getJson("standaloneElements"));

		// An unknown field makes the server report errors, so the future fails with a
		// GraphQlException as its cause.
		final ExecutionException e = assertThrows(ExecutionException.class,
				() -> RocketClientFactory.executeRaw(client, "{ noSuchField }", Map.of()).get(10, TimeUnit.SECONDS));
		assertInstanceOf(GraphQlClient.GraphQlException.class, e.getCause());
	}

	@Test
	void subscriptionOutlivesMaxLifetimeUntilClosed () throws Exception {
		final RocketClient client = client(RocketClient.builder().url(url(server)).tenantId("tenant"));
		// maxLifetime 1 s with resubOnError false, so renewal comes only from the lifetime timer.
		final RocketSubscriptionResponse<InviteRequest> subscription = RocketClientFactory.openSubscription(client,
				"subscription { inviteRequests { approved sentFromPlayerId } }", InviteRequest.class, "inviteRequests", Map.of(), Duration.ofSeconds(1), false);
		final BlockingQueue<InviteRequest> received = new LinkedBlockingQueue<>();
		subscription.addListener(received::add);
		assertEquals("a", sendUntilReceived(client, "a", received).getSentFromPlayerId());
		// Sleeping 1.5 s passes at least one renewal, so receiving "b" shows that the replacement
		// subscription delivers.
		Thread.sleep(1500);
		assertEquals("b", sendUntilReceived(client, "b", received).getSentFromPlayerId());
		subscription.close();
		RocketClientFactory.executeRaw(client, SEND_INVITE_REQUEST, Map.of("id", "c")).get(10, TimeUnit.SECONDS);
		// After close, no listener call may arrive within 500 ms, even though a request was sent.
		assertNull(received.poll(500, TimeUnit.MILLISECONDS));
	}

	static final String SEND_INVITE_REQUEST = "mutation($id: String!) { sendInviteRequest(sentFromPlayerId: $id, approved: true) }";

	/** The service registers a subscribe a moment after taking it, so a request sent at once can go unseen: send until one arrives. */
	static InviteRequest sendUntilReceived (final RocketClient client, final String id, final BlockingQueue<InviteRequest> received) throws Exception {
		// Five tries of a send plus a 1 s wait, so about 5 s plus request time before the test
		// fails.
		for (int tries = 0; tries < 5; tries++) {
			RocketClientFactory.executeRaw(client, SEND_INVITE_REQUEST, Map.of("id", id)).get(10, TimeUnit.SECONDS);
			final InviteRequest request = received.poll(1, TimeUnit.SECONDS);
			if (request != null) {
				return request;
			}
		}
		// fail is generic in its return type, so the method can end with it.
		return fail("no invite request from " + id);
	}

	static KeyPair keyPair () throws Exception {
		return KeyPairGenerator.getInstance("RSA").generateKeyPair();
	}

	static KeyPairAuth auth (final KeyPair keyPair) {
		return RocketClientFactory.<KeyPairAuth, KeyPairAuth.Builder>createBuilder(KeyPairAuth.class).playerId("player").keyPair(keyPair).build();
	}

	/** An authenticated client on a 6 s token (replaced at 70%, 4.2 s), and its first connection, once that has been replaced. */
	static Object[] replacedAuthClient (final RocketServer s) throws Exception {
		final long start = System.currentTimeMillis();
		final RocketClientImpl client = (RocketClientImpl) client(RocketClient.builder().url(url(s)).tenantId("tenant").auth(auth(keyPair())));
		final GraphQlClient first = client.getClient();
		assertTrue(client.isConnected());
		// Waits up to 8 s for the client to swap in a new GraphQlClient.
		await(() -> client.getClient() != first, 8000);
		final long replacedAfter = System.currentTimeMillis() - start;
		// Example: 6 s token at 70% is 4.2 s, and the 5.5 s upper bound leaves about 1.3 s for
		// connecting and scheduling.
		assertTrue(replacedAfter >= 4200 && replacedAfter < 5500, "replaced after " + replacedAfter + " ms");
		return new Object[] {client, first};
	}

	static RocketServer shortTokenServer (final Path dir) throws Exception {
		Files.createDirectories(dir.resolve("menus"));
		try (var files = Files.list(DATA.resolve("menus"))) {
			for (final Path file : files.toList()) {
				Files.copy(file, dir.resolve("menus").resolve(file.getFileName()));
			}
		}
		// Copies the menus and rewrites tokenLifetime in data.json to 6, leaving the shared DATA
		// files untouched.
		Files.writeString(dir.resolve("data.json"), Files.readString(DATA.resolve("data.json")).replaceFirst("\"tokenLifetime\": *\\d+", "\"tokenLifetime\": 6"));
		return RocketServer.start(0, dir);
	}

	@Test
	void authenticatesAndRefreshesBeforeExpiry (@TempDir final Path dir) throws Exception {
		final RocketServer s = shortTokenServer(dir);
		try {
			final RocketClientImpl client = (RocketClientImpl) replacedAuthClient(s)[0];
			assertTrue(client.isConnected());
			// Two refreshes back to back: the test expects the one requested while another runs to
			// complete with null, and the running one to yield a value.
			final var running = client.refreshClient(false, null, null);
			assertNull(client.refreshClient(false, null, null).get(10, TimeUnit.SECONDS));
			assertNotNull(running.get(10, TimeUnit.SECONDS));

			// An unknown bearer token still yields a built client, just one that is not connected.
			assertFalse(client(RocketClient.builder().url(url(s)).tenantId("tenant").header("Authorization", "Bearer unknown")).isConnected());
			final KeyPair good = keyPair();
			// The public key is paired with an unrelated private key, so the signature fails to
			// verify.
			final KeyPair wrong = new KeyPair(good.getPublic(), keyPair().getPrivate());
			final KeyPairAuth badAuth = auth(wrong);
			final RocketClientImpl bad = (RocketClientImpl) client(RocketClient.builder().url(url(s)).tenantId("tenant").auth(badAuth));
			assertFalse(bad.isConnected());
			// Calling authenticate directly exposes the service's rejection, which building the
			// client did not surface as a failure.
			final ExecutionException e = assertThrows(ExecutionException.class, () -> ((AuthImpl) badAuth).authenticate(bad).get(10, TimeUnit.SECONDS));
			assertTrue(e.getCause().getMessage().contains("Invalid signature"));
		} finally {
			s.close();
		}
	}

	@Test
	void refreshClosesTheConnectionReplacedBeforeAndDisconnectTheRest (@TempDir final Path dir) throws Exception {
		final RocketServer s = shortTokenServer(dir);
		try {
			final Object[] replaced = replacedAuthClient(s);
			final RocketClientImpl client = (RocketClientImpl) replaced[0];
			final GraphQlClient first = (GraphQlClient) replaced[1];
			final GraphQlClient second = client.getClient();
			// After the timed replacement, the first connection stays open until the next refresh
			// closes it.
			assertTrue(first.isConnected());
			client.refreshClient(false, null, null).get(10, TimeUnit.SECONDS);
			assertFalse(first.isConnected());
			assertTrue(second.isConnected());
			final GraphQlClient current = client.getClient();
			// disconnect must close both the current connection and the one replaced earlier.
			client.disconnect();
			assertFalse(client.isConnected());
			assertFalse(second.isConnected());
			assertFalse(current.isConnected());
		} finally {
			s.close();
		}
	}

	@Test
	void reconnectsAfterServiceDropsSocket () throws Exception {
		RocketServer s = RocketServer.start(0, DATA);
		final int port = s.port();
		final RocketClient client = client(RocketClient.builder().url(url(s)).tenantId("tenant"));
		assertTrue(client.isConnected());
		// Closing the server drops the socket; the client must report itself disconnected within 5
		// s.
		s.close();
		await(() -> !client.isConnected(), 5000);
		// The same port keeps the client's URL valid, and reconnection gets up to 25 s.
		s = RocketServer.start(port, DATA);
		try {
			await(client::isConnected, 25000);
		} finally {
			s.close();
		}
	}
}
