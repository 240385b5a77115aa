/*
 * Runs the client side of a mod that links the player to a remote game-server service, as a single
 * instance created through load. The constructor reads pack metadata from config/metadata.json.
 * onInitialize then obtains the player's profile key pair, and connectClient builds the service
 * handler with it. postConnect loads menu layouts, registers invite toasts, resolves the modpack
 * and starts the player's servers before the beta and version checks. A failure at these steps
 * replaces the shared clientHandler future with a failed one carrying an explanatory message, so
 * getClientHandler yields either a handler or that reason. Session and server fields are plain
 * state set by callers, and openConfigurationScreen feeds live server info into a layout screen.
 */
package net.renretro.game.client.mod;

import com.google.gson.Gson;
import com.mojang.blaze3d.systems.RenderSystem;

import dev.ftb.mods.ftblibrary.icon.FaceIcon;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.ProfileKeyPair;
import net.renretro.client.generated.GameServerState;
import net.renretro.client.generated.Modpack;
import net.renretro.game.client.mod.client.RocketClientHandler;
import net.renretro.game.client.mod.config.RocketClientModConfig;
import net.renretro.game.client.mod.platform.ModPlatform;
import net.renretro.game.client.mod.ui.MultilineToast;
import net.renretro.game.client.mod.ui.repository.LayoutLoader;
import net.renretro.game.client.mod.ui.repository.LayoutRepository;
import net.renretro.game.client.mod.ui.template.element.ElementTemplate;
import net.renretro.game.client.mod.ui.template.layout.LayoutTemplate;
import net.renretro.game.client.mod.ui.variable.VariableStorage;
import net.renretro.game.client.mod.util.ProfileUtil;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RocketClientMod {

    /**
     * Named after the mod id and handed out through getLogger, so other classes can log under the
     * same name.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(Constants.MOD_ID);
    /**
     * Set by the constructor, read by getInstance, and checked by load to refuse a second
     * instance.
     */
    private static RocketClientMod instance;

    private final ModPlatform platform;
    private final LayoutRepository repository;
    private final PackMetadata packMetadata;

    /**
     * Kept only for getConfigPath; the metadata file below is read from a fixed relative path
     * instead.
     */
    private final Path configPath;

    private String modpackId;
    /**
     * Starts failed, so anything asking for the handler before a connection exists gets an error
     * rather than waiting. connectClient and each failure path later replace this future, so
     * callers should fetch it again rather than keep an old reference.
     */
    private CompletableFuture<RocketClientHandler> clientHandler = CompletableFuture.failedFuture(new IllegalStateException("Failed to establish connection to FTB Worlds service."));

    /**
     * Set true only when the supported-version request itself fails, and cleared once
     * checkVersionSupported passes both checks.
     */
    private boolean failedVersionCheck = false;
    /**
     * Defaults to true and is overwritten with the service's beta flag once the beta check passes.
     */
    private boolean betaAccess = true;
    private String betaUrl;
    /**
     * The session flag is toggled by onSessionActive and onSessionInactive; this and the following
     * server fields are otherwise changed only through the public setters.
     */
    private boolean sessionActive = false;
    private boolean connectingToRocketServer = false;
    private boolean onRocketServer = false;
    private String rocketServerId;
    private UUID rocketServerOwner;

    /**
     * Assigns instance first, so getInstance works from here on even if the metadata read fails.
     * If the file cannot be read, packMetadata stays null, clientHandler holds an error asking for
     * a valid modpack, and construction still succeeds.
     */
    private RocketClientMod(ModPlatform platform, Path configPath) {
        instance = this;
        RocketClientLogging.init();

        this.platform = platform;
        this.repository = new LayoutRepository();
        this.configPath = configPath;
        PackMetadata packMetadata;
        try {
            packMetadata = new Gson().fromJson(Files.readString(Paths.get("config/metadata.json")), PackMetadata.class);
        } catch (IOException e) {
            LOGGER.error("Failed to load pack metadata", e);
            this.packMetadata = null;
            this.clientHandler = CompletableFuture.failedFuture(new IllegalStateException("An error occurred while loading the pack metadata. Please make sure you are running a valid version of the modpack from an official source."));
            return;
        }
        this.packMetadata = packMetadata;
    }

    public void onInitialize() {
        // The key pair is prepared asynchronously, and this callback runs on the default async
        // executor rather than the game thread. A thrown error or an empty Optional each replace
        // clientHandler with a failed future and stop before any connection attempt.
        Minecraft.getInstance().getProfileKeyPairManager().prepareKeyPair().whenCompleteAsync((optionalKeyPair, e) -> {
            if (e != null) {
                LOGGER.error("An error occurred fetching the multiplayer keypair for player. " +
                                "Not connecting to Rocket server services.",
                        e);
                clientHandler = CompletableFuture.failedFuture(new IllegalStateException("Failed to establish connection to Mojang services. Please try again later."));
                return;
            }

            if (optionalKeyPair.isEmpty()) {
                LOGGER.error("No keypair was present for handling authentication to Rocket " +
                        "keypair service. Not connecting to Rocket server services.");
                clientHandler = CompletableFuture.failedFuture(new IllegalStateException("Invalid authentication session. Ensure you are logged in to a valid Minecraft account, or restart your game and try again."));
                return;
            }

            LOGGER.info("Successfully fetched multiplayer keypair for player. " +
                    "Connecting to Rocket game services.");

            connectClient(optionalKeyPair.get());
        });
    }

    private void connectClient(ProfileKeyPair keyPair) {
        // The stored future is the whenComplete stage. It fails with the same error when creation
        // fails, and it completes with the handler only after postConnect returns; if postConnect
        // throws, the stage fails with that exception instead.
        clientHandler = RocketClientHandler.create(Minecraft.getInstance().getUser().getProfileId(), keyPair)
                .whenComplete((handler, throwable) -> {
                            if (throwable != null) {
                                LOGGER.error("Failed to create Rocket client handler", throwable);
                                return;
                            }

                            LOGGER.info("Created Rocket client handler successfully!");
                            postConnect(handler);
                        }
                );

        // Logged as soon as the connection attempt starts, before the handler exists.
        LOGGER.info("Loaded Rocket Client Mod on {}", this.platform.getName());
    }

    private void postConnect(RocketClientHandler handler) {
        // When this environment variable is set, layouts come from that directory instead of the
        // service, so menus can be tested from local files.
        String localMenusPath = System.getenv("ROCKET_CLIENT_LOCAL_MENUS");

        if (localMenusPath != null) {
            loadLayoutsLocally(localMenusPath);
        } else {
            loadLayoutsRemotely(handler);
        }

        // Each incoming invite request shows a toast naming the sender, or Unknown. Approved
        // requests use the joined message and others use the requested message.
        handler.listenForInviteRequests(request -> {
            Boolean approved = request.getApproved();
            String sentFromPlayerId = request.getSentFromPlayerId();

            // The sender id must be a UUID string, since UUID.fromString throws otherwise.
            var incompleteProfile = ProfileUtil.getGameProfile(UUID.fromString(sentFromPlayerId), false);

            String playerName = incompleteProfile.getName() == null ? "Unknown" : incompleteProfile.getName();

            if (playerName == null) {
                LOGGER.warn("Failed to get player name for {} in invite request", sentFromPlayerId);
                return;
            }

            var key = approved ? "rgp_client.join_request.joined" : "rgp_client.join_request.requested";

            final MultilineToast inviteToast = MultilineToast.create(Minecraft.getInstance(),
                    FaceIcon.getFace(incompleteProfile), 10000L,
                    Component.translatable("rgp_client.join_request.join_request"),
                    Component.translatable(key, playerName)
            );

            Minecraft.getInstance().getToasts().addToast(inviteToast);
        });

        // Only approved responses produce a toast naming the server owner; rejected ones are
        // dropped silently.
        handler.listenForInviteResponses(response -> {
            var approved = response.getApproved();

            if (!approved) return;

            var ownerPlayerId = response.getOwnerPlayerId();
            var incompleteProfile = ProfileUtil.getGameProfile(UUID.fromString(ownerPlayerId), false);
            String playerName = incompleteProfile.getName() == null ? "Unknown" : incompleteProfile.getName();

            if (playerName == null) {
                LOGGER.warn("Failed to get player name for {} in invite response", ownerPlayerId);
                return;
            }

            final MultilineToast inviteToast = MultilineToast.create(Minecraft.getInstance(),
                    FaceIcon.getFace(incompleteProfile), 10000L,
                    Component.translatable("rgp_client.join_request.join_request"),
                    Component.translatable("rgp_client.join_request.accepted", playerName)
            );

            Minecraft.getInstance().getToasts().addToast(inviteToast);
        });

        // The pack version id as a decimal string, sent when starting servers.
        var versionId = Integer.toString(this.packMetadata.getVersion().getId());

        // Resolves the modpack with one retry. On a final failure, exceptionally disconnects,
        // fails clientHandler and returns null, and thenCompose then skips starting servers.
        this.fetchModpackFromForeignId(handler, true)
                .exceptionally(e -> {
                    LOGGER.error("Failed to fetch modpack id", e);
                    // Disconnects through the handler future as it stands before the replacement
                    // below.
                    this.clientHandler.thenAccept(RocketClientHandler::disconnect);
                    this.clientHandler =
                            CompletableFuture.failedFuture(new IllegalStateException("Failed to identify the modpack that is being played. " +
                            "Please report this issue or try again later!"));
                    return null;
                })
                .thenCompose(modpack -> {
                    if (modpack == null) return CompletableFuture.completedFuture(null);
                    return handler.startAllPlayerServers(modpack.getModpackId(), versionId)
                            .whenComplete((response, e) -> {
                                // Recorded even when starting fails, because processVersionSupport
                                // sends this.modpackId in its request.
                                this.modpackId = modpack.getModpackId();
                                LOGGER.debug("Setting modpack ID to {}", this.modpackId);

                                // A failure or an empty response falls back to a separate
                                // version-support request; otherwise the response's own version
                                // and beta fields are checked.
                                if (e != null || response == null) {
                                    if (e != null)
                                        LOGGER.error("Failed to start all player servers. Checking if version is supported...", e);
                                    else
                                        LOGGER.error("Failed to start all player servers. Checking if version is supported...");

                                    this.processVersionSupport(handler);
                                    return;
                                }

                                this.checkVersionSupported(handler, response.getVersionSupported(),
                                        response.getInBeta(), response.getBetaAccessUrl());
                            });
                });
    }


    /**
     * Walks the directory for .json files. A name ending in standalone_elements.json is loaded as
     * standalone element templates, and every other file as a layout in the repository. listFiles
     * gives no set order, so the two kinds may load in either order. An IOException is rethrown
     * unchecked and ends the walk.
     */
    private void loadLayoutsLocally(String localMenusPath) {
        File directory = new File(localMenusPath);
        getLogger().info("Loading menus from: {}", directory.getAbsolutePath());
        collectJsonFiles(directory, file -> {
            if (file.getName().endsWith("standalone_elements.json")) {
                getLogger().info("Loading standalone elements from: {}", file.getAbsolutePath());
                try (FileInputStream fileInputStream = new FileInputStream(file)) {
                    ElementTemplate.loadStandalone(fileInputStream);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                return;
            }
            getLogger().info("Loading menu for testing from: {}", file.getAbsolutePath());
            try (FileInputStream fileInputStream = new FileInputStream(file)) {
                this.repository.loadLayout(fileInputStream);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        });
    }

    /**
     * Recurses depth-first through subdirectories and passes each regular file ending in .json to
     * the consumer. listFiles returns null for a path that is not a readable directory, so such a
     * path yields no files and no error.
     */
    private void collectJsonFiles(File dir, Consumer<File> fileConsumer) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) {
                collectJsonFiles(file, fileConsumer);
            } else {
                if (file.isFile() && file.getName().endsWith(".json")) {
                    fileConsumer.accept(file);
                }
            }
        }
    }

    /**
     * Asks LayoutLoader for layouts of MENU_VERSION, stored into the shared repository. On failure
     * it disconnects and leaves clientHandler failed with a menu-loading message; on success
     * nothing further happens here.
     */
    private void loadLayoutsRemotely(RocketClientHandler handler) {
        LayoutLoader.loadLayouts(
                handler,
                Constants.MENU_VERSION,
                this.repository
        ).whenComplete((result, e) -> {
            if (e != null) {
                LOGGER.error("Failed to load menu layouts", e);
                handler.disconnect();
                this.clientHandler =
                        CompletableFuture.failedFuture(new IllegalStateException("Failed to load menus from the FTB Worlds service. Please try again later."));
                return;
            }

        });
    }

    /**
     * Asks the service whether the current modpack id and pack version are supported. A request
     * error disconnects, fails clientHandler with that error, sets failedVersionCheck and fails
     * the returned future. Otherwise the answer goes through checkVersionSupported, and the
     * returned future completes with versionSupported even when the beta check rejected the
     * session.
     */
    public CompletableFuture<Boolean> processVersionSupport(RocketClientHandler client) {
        var versionId = Integer.toString(this.packMetadata.getVersion().getId());

        var future = new CompletableFuture<Boolean>();

        client.checkSupportedVersion(this.modpackId, versionId).whenComplete((response, e) -> {
            if (e != null) {
                client.disconnect();
                this.clientHandler = CompletableFuture.failedFuture(e);
                this.failedVersionCheck = true;
                future.completeExceptionally(e);
                return;
            }

            this.checkVersionSupported(client, response.getVersionSupported(), response.getInBeta(), response.getBetaAccessUrl());

            future.complete(response.getVersionSupported());
        });

        return future;
    }

    /**
     * Checks run in this order: the beta answer, then version support.
     */
    private void checkVersionSupported(RocketClientHandler client, boolean versionSupported,
                                       @Nullable Boolean beta, @Nullable String betaUrl) {
        // Rejects when beta is null, or when beta is false with no access URL. For example,
        // beta=false with a URL passes and sets betaAccess to false, while beta=true passes with
        // or without a URL.
        if (beta == null || (!beta && betaUrl == null)) {
            client.disconnect();
            this.clientHandler = CompletableFuture.failedFuture(new IllegalStateException("This feature is currently in a closed beta. Please " +
                    "try again later."));
            return;
        }
        this.betaAccess = beta;

        // A null URL leaves any URL stored by an earlier check in place.
        if (betaUrl != null)
            this.betaUrl = betaUrl;

        // Reached only after the beta check passes, so a beta rejection reports the beta message,
        // never the version message.
        if (!versionSupported) {
            client.disconnect();
            this.clientHandler = CompletableFuture.failedFuture(new IllegalStateException("Version is unsupported. Please update your client."));
            return;
        }

        // Reached only when both checks pass; the rejection paths above leave failedVersionCheck
        // as it was.
        this.failedVersionCheck = false;
    }

    /**
     * Marks the session active, and moves the state from connecting to on-server only if a
     * connection was pending.
     */
    public void onSessionActive() {
        this.sessionActive = true;
        if (this.connectingToRocketServer) {
            LOGGER.debug("Connecting to Rocket server...");
            this.connectingToRocketServer = false;
            this.onRocketServer = true;
        }
    }

    /**
     * Only clears sessionActive; onRocketServer and the server id and owner keep their values.
     */
    public void onSessionInactive() {
        if (!this.sessionActive) {
            return;
        }
        this.sessionActive = false;
    }

    /**
     * A second call fails because the first construction already set instance. The constructor
     * assigns itself to instance, so the returned object and getInstance are the same.
     */
    public static RocketClientMod load(ModPlatform platform, Path configPath) {
        if (instance != null) {
            throw new IllegalStateException("Cannot redefine singleton RocketClientMod");
        }

        return new RocketClientMod(
                platform,
                configPath
        );
    }

    public ModPlatform getPlatform() {
        return platform;
    }

    public LayoutRepository getLayoutRepository() {
        return repository;
    }

    public String getModpackId() {
        return modpackId;
    }

    public PackMetadata getPackMetadata() {
        return packMetadata;
    }

    public CompletableFuture<RocketClientHandler> getClientHandler() {
        return clientHandler;
    }

    public boolean isSessionActive() {
        return sessionActive;
    }

    public boolean isConnectingToRocketServer() {
        return connectingToRocketServer;
    }

    public void setConnectingToRocketServer(boolean connectingToRocketServer) {
        this.connectingToRocketServer = connectingToRocketServer;
    }

    public boolean isOnRocketServer() {
        return onRocketServer;
    }

    public void setOnRocketServer(boolean onRocketServer) {
        this.onRocketServer = onRocketServer;
    }

    public String getRocketServerId() {
        return rocketServerId;
    }

    public void setRocketServerId(String rocketServerId) {
        this.rocketServerId = rocketServerId;
    }

    public UUID getRocketServerOwner() {
        return rocketServerOwner;
    }

    public void setRocketServerOwner(UUID rocketServerOwner) {
        this.rocketServerOwner = rocketServerOwner;
    }

    public Path getConfigPath() {
        return configPath;
    }

    /**
     * Looks up the layout named in the config and throws at once if it is missing, before any
     * request. Otherwise it fetches info for rocketServerId, fills a VariableStorage for the
     * layout and opens the screen. A failed fetch or a missing game server is only logged, and any
     * error while filling is caught and logged.
     */
    public void openConfigurationScreen() {
        LayoutTemplate template = RocketClientMod.getInstance().getLayoutRepository()
                .getLayout(RocketClientModConfig.CONFIG.configScreenLayout.get());

        if (template == null)
            throw new IllegalStateException("Cannot find layout with id " + RocketClientModConfig.CONFIG.configScreenLayout.get());

        this.clientHandler
                .thenCompose(handler -> handler.getPlayerServerInfo(this.rocketServerId))
                .whenComplete((server, e) -> {
                    if (e != null) {
                        getLogger().error("Failed to fetch server info", e);
                        return;
                    }

                    try {
                        var gameServer = server.getGameServer();
                        if (gameServer == null) {
                            getLogger().error("Failed to fetch server info");
                            return;
                        }
                        var info = gameServer.getInfo();

                        VariableStorage storage = new VariableStorage();
                        storage.store("selectedServer", server);
                        storage.store("gameServerId", this.rocketServerId);

                        // joinable is true for a HEALTHY, STARTING or STOPPED state on an
                        // unsuspended server. For example, a STOPPED unsuspended server is
                        // joinable, but a HEALTHY suspended one is not. With no info, the ip and
                        // port are empty strings and joinable is false.
                        if (info != null) {
                            storage.store("serverIp", info.getIp());
                            storage.store("serverPort", info.getPort());
                            storage.store("joinable", (gameServer.getState() == GameServerState.HEALTHY ||
                                    gameServer.getState() == GameServerState.STARTING ||
                                    gameServer.getState() == GameServerState.STOPPED) &&
                                    !server.getSuspended());
                            storage.store("playerCount", info.getOnlineState().getPlayerCount());
                        } else {
                            storage.store("serverIp", "");
                            storage.store("serverPort", "");
                            storage.store("joinable", false);
                        }
                        var loadout = server.getLoadout();

                        // A missing loadout defaults to one world slot, and missing world data
                        // below defaults to a count of zero.
                        if (loadout != null)
                            storage.store("maxWorldSlots", loadout.getMaxWorldSlots());
                        else
                            storage.store("maxWorldSlots", 1);

                        var worlds = server.getWorlds();

                        if (worlds != null && worlds.getWorlds() != null) {
                            storage.store("worldCount", worlds.getWorlds().size());
                        } else {
                            storage.store("worldCount", 0);
                        }

                        storage.store("state", gameServer.getState());

                        // Ownership compares the server's owner id, which must parse as a UUID,
                        // with the local player's profile id.
                        var isOwner =
                                UUID.fromString(server.getOwnerId()).equals(Minecraft.getInstance().getUser().getProfileId());

                        var incompleteProfile = ProfileUtil.getGameProfile(UUID.fromString(server.getOwnerId()), false);

                        String ownerName = incompleteProfile.getName() == null ? "Unknown" : incompleteProfile.getName();

                        storage.store("isOwner", isOwner);
                        // A server without a name gets a translated default built from the owner's
                        // name, or Unknown.
                        storage.store("serverName", server.getServerName() == null ?
                                Component.translatable("rgp_client.gui.worlds_list.server_name", ownerName).getString() :
                                server.getServerName());
                        storage.store("parentScreen", "pause");

                        // recordRenderCall defers setScreen to the render thread, since this
                        // callback runs on whichever thread completed the fetch.
                        RenderSystem.recordRenderCall(() -> Minecraft.getInstance().setScreen(template.createScreen(
                                storage
                        )));
                    } catch (Throwable t) {
                        LOGGER.error("An error occurred when opening the server configuration screen.", t);
                    }
                });
    }

    public boolean isBetaAccess() {
        return betaAccess;
    }

    public boolean hasFailedVersionCheck() {
        return failedVersionCheck;
    }

    @Nullable
    public String getBetaUrl() {
        return betaUrl;
    }

    /**
     * The pack metadata id, as a decimal string, is the foreign id sent to the service. The
     * recursive call passes false, so there are at most two attempts, and each failure is logged.
     */
    private CompletableFuture<Modpack> fetchModpackFromForeignId(RocketClientHandler handler, boolean retry) {
        // On failure, log and, if retry is set, start one more lookup; the returned future fails
        // when that one fails too
        return handler.getModpackFromForeignId(
                Integer.toString(this.packMetadata.getId())
        ).exceptionallyCompose(e -> {
            getLogger().error("Failed to fetch modpack id", e);
            return retry ? this.fetchModpackFromForeignId(handler, false) : CompletableFuture.failedFuture(e);
        });
    }

    public static Logger getLogger() {
        return LOGGER;
    }

    /**
     * Throws until load has run; only the constructor sets instance.
     */
    public static RocketClientMod getInstance() {
        if (instance == null) {
            throw new IllegalStateException("RocketClientMod has not been loaded");
        }
        return instance;
    }

}
