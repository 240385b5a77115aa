/*
 * Wraps one RocketClient that signs in with the player's profile key pair, and turns each service
 * operation into a GraphQL document sent through RocketClientFactory. Each query or mutation sends
 * its variables as a map and takes one named field out of the response, either as a generated
 * type, a list or raw JSON. The two listen methods open invite subscriptions and register a
 * listener on them. An instance exists only once the future from create completes, and every later
 * call goes through the client it holds, so a failed sign-in leaves nothing to call.
 */
package net.renretro.game.client.mod.client;

import java.security.KeyPair;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import net.minecraft.world.entity.player.ProfileKeyPair;
import net.renretro.client.api.RocketClient;
import net.renretro.client.api.RocketClientFactory;
import net.renretro.client.api.auth.KeyPairAuth;
import net.renretro.client.generated.InviteRequest;
import net.renretro.client.generated.InviteResponse;
import net.renretro.client.generated.IsSupportedVersionResponse;
import net.renretro.client.generated.Modpack;
import net.renretro.client.generated.PlayerModpackServer;
import net.renretro.client.generated.StartAllPlayerModpackServersResponse;
import net.renretro.game.client.mod.config.RocketClientModConfig;

/**
 * The mod's operations on the Rocket service, each sent through one authenticated RocketClient.
 */
public class RocketClientHandler {

    /**
     * Passed as the lifetime of every subscription this class opens.
     */
    private static final Duration SUBSCRIPTION_LIFETIME = Duration.ofMinutes(5);
    /**
     * Selection set shared by the version query and the start mutation, so both responses carry
     * the same three fields.
     */
    private static final String VERSION_FIELDS = "{ betaAccessUrl inBeta versionSupported }";

    private final RocketClient client;

    private RocketClientHandler(RocketClient client) {
        this.client = client;
    }

    /**
     * Signs in with the player's profile key pair at the URL in ROCKET_CLIENT_URL, for the
     * configured tenant.
     */
    public static CompletableFuture<RocketClientHandler> create(UUID playerId, ProfileKeyPair keyPair) {
        // The player id is sent in its string form, and the key pair is rebuilt as a
        // java.security.KeyPair from the profile's public key and private key.
        KeyPairAuth.Builder authBuilder = RocketClientFactory.createBuilder(KeyPairAuth.class);
        KeyPairAuth auth = authBuilder.playerId(playerId.toString())
                .keyPair(new KeyPair(keyPair.publicKey().data().key(), keyPair.privateKey()))
                .build();

        // The URL is read from the environment and the tenant from the config on each call; the
        // handler is made only when the build future succeeds, and a failure passes through
        // thenApply to the caller.
        return RocketClient.builder()
                .url(System.getenv("ROCKET_CLIENT_URL"))
                .tenantId(RocketClientModConfig.CONFIG.tenant.get())
                .auth(auth)
                .build()
                .thenApply(RocketClientHandler::new);
    }

    public boolean isConnected() {
        return client.isConnected();
    }

    public void disconnect() {
        client.disconnect();
    }

    /**
     * Only modpackId is selected, so the other fields of the returned Modpack are not filled.
     */
    public CompletableFuture<Modpack> getModpackFromForeignId(String foreignId) {
        return RocketClientFactory.executeRaw(client,
                "query($foreignId: String!) { modpackFromForeignId(foreignId: $foreignId) { modpackId } }",
                Map.of("foreignId", foreignId)
        ).thenApply(response -> response.get(Modpack.class, "modpackFromForeignId"));
    }

    /**
     * A mutation, unlike checkSupportedVersion, which asks the same version question with the same
     * fields as a query.
     */
    public CompletableFuture<StartAllPlayerModpackServersResponse> startAllPlayerServers(String modpackId, String versionId) {
        return RocketClientFactory.executeRaw(client,
                "mutation($modpackId: String!, $versionId: String!) { startAllPlayerModpackServers(modpackId: $modpackId, versionId: $versionId) " + VERSION_FIELDS + " }",
                Map.of("modpackId", modpackId, "versionId", versionId)
        ).thenApply(response -> response.get(StartAllPlayerModpackServersResponse.class, "startAllPlayerModpackServers"));
    }

    public CompletableFuture<IsSupportedVersionResponse> checkSupportedVersion(String modpackId, String versionId) {
        return RocketClientFactory.executeRaw(client,
                "query($modpackId: String!, $versionId: String!) { isSupportedVersion(modpackId: $modpackId, versionId: $versionId) " + VERSION_FIELDS + " }",
                Map.of("modpackId", modpackId, "versionId", versionId)
        ).thenApply(response -> response.get(IsSupportedVersionResponse.class, "isSupportedVersion"));
    }

    /**
     * The nested selection gives gameServer.info its ip and port, which ElementTemplate.join joins
     * as "ip:port"; gameServer or info may come back absent, and callers check for that.
     */
    public CompletableFuture<PlayerModpackServer> getPlayerServerInfo(String serverId) {
        return RocketClientFactory.executeRaw(client,
                "query($id: String!) { playerServer(id: $id) { serverName ownerId suspended " +
                        "gameServer { state info { ip port onlineState { playerCount } } } " +
                        "loadout { maxWorldSlots } worlds { worlds { name } } } }",
                Map.of("id", serverId)
        ).thenApply(response -> response.get(PlayerModpackServer.class, "playerServer"));
    }

    /**
     * Each string in the list is one layout JSON document, which LayoutLoader hands to
     * LayoutRepository one by one.
     */
    public CompletableFuture<List<String>> getMenuLayouts(int version) {
        return RocketClientFactory.executeRaw(client, "query($version: Int!) { menuLayouts(version: $version) }",
                Map.of("version", version)
        ).thenApply(response -> response.getList(String.class, "menuLayouts"));
    }

    /**
     * getJson gives the field as JSON text; LayoutLoader parses it as the map of standalone
     * elements.
     */
    public CompletableFuture<String> getStandaloneElements(int version) {
        return RocketClientFactory.executeRaw(client, "query($version: Int!) { standaloneElements(version: $version) }",
                Map.of("version", version)
        ).thenApply(response -> response.getJson("standaloneElements"));
    }

    /**
     * Each call asks for a new subscription and adds the listener to it.
     */
    public void listenForInviteRequests(Consumer<InviteRequest> listener) {
        RocketClientFactory.openSubscription(client, "subscription { inviteRequests { approved sentFromPlayerId } }",
                InviteRequest.class, "inviteRequests", Map.of(), SUBSCRIPTION_LIFETIME, true).addListener(listener);
    }

    public void listenForInviteResponses(Consumer<InviteResponse> listener) {
        RocketClientFactory.openSubscription(client, "subscription { inviteResponses { approved ownerPlayerId } }",
                InviteResponse.class, "inviteResponses", Map.of(), SUBSCRIPTION_LIFETIME, true).addListener(listener);
    }
}
