/*
 * Starts the game runner with the mod in its own process for each test, through GameProcess, and
 * checks what the screen shows. Most tests start a local RocketServer on the shared test port from
 * a copy of its data, edited to give the case under test, then press the title screen's button
 * until the expected text appears. Try-with-resources closes the game before the server, as
 * resources close in reverse order.
 */
package net.renretro.game.client.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stub.rocket.RocketServer;

/**
 * The mod's jobs in the stand-in game, run as a player would, against the stand-in service.
 */
class GameJobsTest {

    /**
     * Sent as sentFromPlayerId in the invite request mutations.
     */
    private static final String PLAYER = "6f1b3c0e-2a4d-4c1e-9b7a-1d2e3f405060";

    @TempDir
    Path temp;

    @Test
    void withoutPackMetadataTheButtonGivesTheMetadataError() throws Exception {
        // The temp folder is the game directory here, so the game finds no pack metadata there,
        // and no service is started.
        try (var game = new GameProcess(temp, Map.of())) {
            game.openFromTitle("pack metadata");
        }
    }

    @Test
    void connectsAtSetupStartsTheServersAndOpensTheWorldsList() throws Exception {
        RocketServer server = GameProcess.serve(temp, data -> { });
        try (server; var game = new GameProcess(GameProcess.GAME_DIR, Map.of())) {
            String shown = game.openFromTitle("text: Your servers");
            assertTrue(shown.contains("text: Your servers") && shown.contains("button: Join") && shown.contains("button: Close"), shown);
            // Asks the service itself, over HTTP, whether srv-1 is STARTING once the worlds list
            // has opened.
            assertTrue(GameProcess.post("{ playerServer(id: \"srv-1\") { gameServer { state } } }").contains("STARTING"));
            game.command("click Close");
            // Close leads back to the title screen, whose title the runner shows as "Minecraft".
            assertTrue(game.command("show").contains("screen: Minecraft"));
        }
    }

    @Test
    void offlineTheErrorScreenGivesTheSessionMessageAndCancelCloses() throws Exception {
        RocketServer server = GameProcess.serve(temp, data -> { });
        // "--offline" goes to the runner, and the expected text is the error about the
        // authentication session.
        try (server; var game = new GameProcess(GameProcess.GAME_DIR, Map.of(), "--offline")) {
            game.openFromTitle("authentication session");
            game.command("click Cancel");
            assertTrue(game.command("show").contains("screen: Minecraft"));
        }
    }

    @Test
    void localMenusComeFromTheirFolder() throws Exception {
        RocketServer server = GameProcess.serve(temp, data -> { });
        Path local = Files.createDirectories(temp.resolve("local"));
        Files.writeString(local.resolve("standalone_elements.json"), "{\"back\": {\"type\": \"button\", \"text\": \"Back\", \"action\": \"close\"}}");
        Files.writeString(local.resolve("list.json"), "{\"id\": \"worlds_list\", \"title\": \"Local list\", \"elements\": [{\"ref\": \"back\"}]}");
        // The layout and the standalone element it refers to come from the folder in
        // ROCKET_CLIENT_LOCAL_MENUS, and the list screen shows the Back button through the ref.
        try (server; var game = new GameProcess(GameProcess.GAME_DIR, Map.of("ROCKET_CLIENT_LOCAL_MENUS", local.toString()))) {
            String shown = game.openFromTitle("screen: Local list");
            assertTrue(shown.contains("button: Back"), shown);
        }
    }

    @Test
    void withTheServiceDownTheModpackLookupIsTriedTwiceThenReported() throws Exception {
        Path log = temp.resolve("game.log");
        // No server is started, and JAVA_TOOL_OPTIONS sends the game's simple logger output to the
        // file checked below.
        try (var game = new GameProcess(GameProcess.GAME_DIR, Map.of("JAVA_TOOL_OPTIONS", "-Dorg.slf4j.simpleLogger.logFile=" + log))) {
            game.openFromTitle("identify the modpack");
        }
        try (var lines = Files.lines(log)) {
            // Exactly three log lines end with the modpack fetch failure.
            assertEquals(3, lines.filter(line -> line.endsWith("Failed to fetch modpack id")).count());
        }
    }

    @Test
    void unsupportedVersionIsReported() throws Exception {
        // Emptying supportedVersions of the first modpack makes the version check report the
        // version as unsupported.
        RocketServer server = GameProcess.serve(temp, data -> data.getAsJsonArray("modpacks").get(0).getAsJsonObject()
                .add("supportedVersions", new JsonArray()));
        try (server; var game = new GameProcess(GameProcess.GAME_DIR, Map.of())) {
            game.openFromTitle("unsupported");
        }
    }

    @Test
    void withoutBetaAccessTheButtonOffersTheLinkOrGivesTheClosedBetaMessage() throws Exception {
        // Each server gets its own folder, since serve creates data/menus there and Files.copy
        // fails on a folder that already exists.
        RocketServer server = GameProcess.serve(temp.resolve("url"), data -> {
            data.addProperty("inBeta", false);
            data.addProperty("betaAccessUrl", "https://beta.example/signup");
        });
        try (server; var game = new GameProcess(GameProcess.GAME_DIR, Map.of())) {
            game.openFromTitle("https://beta.example/signup");
            game.command("click Cancel");
            assertTrue(game.command("show").contains("screen: Minecraft"));
        }
        // Without betaAccessUrl the button shows the closed beta message instead of a link.
        RocketServer closedBeta = GameProcess.serve(temp.resolve("closed"), data -> data.addProperty("inBeta", false));
        try (closedBeta; var game = new GameProcess(GameProcess.GAME_DIR, Map.of())) {
            game.openFromTitle("closed beta");
        }
    }

    @Test
    void invitesShowToasts() throws Exception {
        RocketServer server = GameProcess.serve(temp, data -> { });
        try (server; var game = new GameProcess(GameProcess.GAME_DIR, Map.of())) {
            game.openFromTitle("text: Your servers");
            // A request that is not approved gives a "Join Request" toast, and an approved one a
            // "Player joined" message.
            GameProcess.post("mutation { sendInviteRequest(sentFromPlayerId: \"" + PLAYER + "\", approved: false) }");
            assertTrue(game.awaitShown("Player requested").contains("toast: Join Request"));
            GameProcess.post("mutation { sendInviteRequest(sentFromPlayerId: \"" + PLAYER + "\", approved: true) }");
            assertTrue(game.awaitShown("Player joined").contains("Player joined"));
            GameProcess.post("mutation { sendInviteResponse(ownerPlayerId: \"00000000-0000-0000-0000-000000000002\", approved: false) }");
            GameProcess.post("mutation { sendInviteResponse(ownerPlayerId: \"00000000-0000-0000-0000-000000000003\", approved: true) }");
            String shown = game.awaitShown("Unknown accepted");
            assertTrue(shown.contains("Unknown accepted"), shown);
            // The declined response and the accepted one come from different owners; the text
            // "Unknown accepted" must appear once only.
            assertEquals(shown.indexOf("Unknown accepted"), shown.lastIndexOf("Unknown accepted"), shown);
        }
    }
}
