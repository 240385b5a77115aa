// Stand-in for the Rocket GraphQL service: answers the design's schema from a data folder.
package stub.rocket;

import graphql.GraphQL;
import graphql.schema.DataFetchingEnvironment;
import graphql.schema.idl.*;
import io.vertx.core.Future;
import io.vertx.core.Vertx;
import io.vertx.core.http.*;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.Router;
import io.vertx.ext.web.handler.BodyHandler;
import io.vertx.ext.web.handler.graphql.GraphQLHandler;
import io.vertx.ext.web.handler.graphql.ws.GraphQLWSHandler;
import org.reactivestreams.*;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.*;
import java.security.spec.X509EncodedKeySpec;
import java.util.*;
import java.util.concurrent.*;
import java.util.stream.*;

public final class RocketServer implements AutoCloseable {
    private final Vertx vertx = Vertx.vertx();
    private final Path dataDir;
    private final JsonObject data;
    private final Map<String, Long> tokens = new ConcurrentHashMap<>();
    private final Set<ServerWebSocket> sockets = ConcurrentHashMap.newKeySet();
    private final Feed inviteRequests = new Feed(), inviteResponses = new Feed();
    private HttpServer server;

    private RocketServer(Path dataDir) throws IOException {
        this.dataDir = dataDir;
        this.data = new JsonObject(Files.readString(dataDir.resolve("data.json")));
    }

    public static RocketServer start(int port, Path dataDir) {
        try {
            RocketServer s = new RocketServer(dataDir);
            s.server = s.listen(port);
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.actualPort();
    }

    public void close() {
        await(vertx.close());
    }

    public static void main(String[] args) {
        RocketServer s = start(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("Rocket stand-in listening on " + s.port());
    }

    private HttpServer listen(int port) throws IOException {
        String sdl;
        try (var in = RocketServer.class.getResourceAsStream("/rocket.graphqls")) {
            sdl = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        RuntimeWiring wiring = RuntimeWiring.newRuntimeWiring()
                .type("Query", t -> t
                        .dataFetcher("modpackFromForeignId", e -> {
                            JsonObject mp = modpack("foreignId", e.getArgument("foreignId"));
                            return mp == null ? null : mp.getMap();
                        })
                        .dataFetcher("isSupportedVersion", this::versionAnswer)
                        .dataFetcher("playerServer", e -> playerServer(e.getArgument("id")))
                        .dataFetcher("menuLayouts", e -> menus(false))
                        .dataFetcher("standaloneElements", e -> menus(true).get(0)))
                .type("Mutation", t -> t
                        .dataFetcher("authenticate", this::authenticate)
                        .dataFetcher("startAllPlayerModpackServers", e -> {
                            for (Object o : data.getJsonArray("servers")) {
                                JsonObject srv = (JsonObject) o;
                                if (srv.getString("modpackId").equals(e.getArgument("modpackId"))
                                        && "STOPPED".equals(srv.getString("state"))) {
                                    srv.put("state", "STARTING");
                                }
                            }
                            return versionAnswer(e);
                        })
                        .dataFetcher("sendInviteRequest", e -> inviteRequests.push(Map.of(
                                "sentFromPlayerId", e.getArgument("sentFromPlayerId"), "approved", e.getArgument("approved"))))
                        .dataFetcher("sendInviteResponse", e -> inviteResponses.push(Map.of(
                                "ownerPlayerId", e.getArgument("ownerPlayerId"), "approved", e.getArgument("approved")))))
                .type("Subscription", t -> t
                        .dataFetcher("inviteRequests", e -> inviteRequests)
                        .dataFetcher("inviteResponses", e -> inviteResponses))
                .build();
        GraphQL graphQL = GraphQL.newGraphQL(new SchemaGenerator().makeExecutableSchema(new SchemaParser().parse(sdl), wiring)).build();

        Router router = Router.router(vertx);
        router.route("/graphql").handler(ctx -> {
            String auth = ctx.request().getHeader("Authorization");
            if (auth != null && "websocket".equalsIgnoreCase(ctx.request().getHeader("Upgrade"))) {
                Long expiry = tokens.get(auth.substring(auth.indexOf(' ') + 1));
                if (expiry == null || expiry < System.currentTimeMillis()) {
                    ctx.fail(401);
                    return;
                }
            }
            ctx.next();
        });
        router.route("/graphql").handler(GraphQLWSHandler.builder(graphQL)
                .onConnectionInit(e -> {
                    sockets.add(e.message().socket());
                    e.complete();
                })
                .onSocketEnd(sockets::remove)
                .build());
        router.route(HttpMethod.POST, "/graphql").handler(BodyHandler.create()).handler(GraphQLHandler.create(graphQL));
        vertx.setPeriodic(10_000, id -> sockets.forEach(ws -> ws.writeTextMessage("{\"type\":\"ping\"}")));
        return await(vertx.createHttpServer(new HttpServerOptions().setHost("127.0.0.1")
                        .setWebSocketSubProtocols(List.of("graphql-transport-ws")))
                .requestHandler(router).listen(port));
    }

    private JsonObject modpack(String key, String value) {
        return data.getJsonArray("modpacks").stream().map(o -> (JsonObject) o)
                .filter(m -> value.equals(m.getString(key))).findFirst().orElse(null);
    }

    private Map<String, Object> versionAnswer(DataFetchingEnvironment e) {
        JsonObject mp = modpack("modpackId", e.getArgument("modpackId"));
        Map<String, Object> answer = new HashMap<>();
        answer.put("inBeta", data.getBoolean("inBeta"));
        answer.put("betaAccessUrl", data.getString("betaAccessUrl"));
        answer.put("versionSupported", mp != null && mp.getJsonArray("supportedVersions").contains(e.getArgument("versionId")));
        return answer;
    }

    private Map<String, Object> playerServer(String id) {
        for (Object o : data.getJsonArray("servers")) {
            JsonObject s = (JsonObject) o;
            if (!s.getString("id").equals(id)) {
                continue;
            }
            Map<String, Object> result = new HashMap<>();
            result.put("serverName", s.getString("serverName"));
            result.put("ownerId", s.getString("ownerId"));
            result.put("suspended", s.getBoolean("suspended"));
            result.put("gameServer", Map.of("state", s.getString("state"), "info", Map.of("ip", s.getString("ip"),
                    "port", s.getInteger("port"), "onlineState", Map.of("playerCount", s.getInteger("playerCount")))));
            result.put("loadout", Map.of("maxWorldSlots", s.getInteger("maxWorldSlots")));
            result.put("worlds", Map.of("worlds", s.getJsonArray("worlds").stream().map(w -> Map.of("name", w)).collect(Collectors.toList())));
            return result;
        }
        return null;
    }

    private List<String> menus(boolean standalone) throws IOException {
        try (Stream<Path> files = Files.list(dataDir.resolve("menus"))) {
            List<String> texts = new ArrayList<>();
            for (Path p : files.sorted().collect(Collectors.toList())) {
                if (p.toString().endsWith(".json") && standalone == p.endsWith("standalone_elements.json")) {
                    texts.add(Files.readString(p));
                }
            }
            return texts;
        }
    }

    private Map<String, Object> authenticate(DataFetchingEnvironment e) throws Exception {
        Base64.Decoder b64 = Base64.getDecoder();
        Signature sig = Signature.getInstance("SHA256withRSA");
        sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(b64.decode((String) e.getArgument("publicKey")))));
        sig.update((e.getArgument("playerId") + ":" + e.getArgument("timestamp")).getBytes(StandardCharsets.UTF_8));
        if (!sig.verify(b64.decode((String) e.getArgument("signature")))) {
            throw new IllegalArgumentException("Invalid signature");
        }
        int lifetime = data.getInteger("tokenLifetime");
        String token = UUID.randomUUID().toString();
        tokens.put(token, System.currentTimeMillis() + lifetime * 1000L);
        return Map.of("accessToken", token, "expiry", lifetime);
    }

    private static <T> T await(Future<T> f) {
        return f.toCompletionStage().toCompletableFuture().join();
    }

    private static final class Feed implements Publisher<Object> {
        private final List<Subscriber<? super Object>> subscribers = new CopyOnWriteArrayList<>();

        @Override
        public void subscribe(Subscriber<? super Object> s) {
            subscribers.add(s);
            s.onSubscribe(new Subscription() {
                // Demand is ignored here: push calls onNext on every subscriber whatever count was
                // requested, whereas the Reactive Streams rules allow onNext only up to the
                // requested count.
                @Override
                public void request(long n) {
                }

                @Override
                public void cancel() {
                    subscribers.remove(s);
                }
            });
        }

        boolean push(Object event) {
            subscribers.forEach(s -> s.onNext(event));
            return true;
        }
    }
}
