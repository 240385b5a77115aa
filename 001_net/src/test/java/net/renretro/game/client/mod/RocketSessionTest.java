/*
 * Runs the game runner in the test's own JVM so the mod instance can be read and the mixin
 * handlers called by reflection. A local RocketServer answers from the shared data folder for
 * every test, and startup waits until the worlds_list layout and the modpack id are loaded. The
 * tests drive the runner with commands and poll the current screen; the mod instance is static, so
 * state such as the server id or owner set in one test is still there in the next.
 */
package net.renretro.game.client.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.layouts.GridLayout;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.DisconnectedScreen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.DisconnectionDetails;
import net.minecraft.network.chat.Component;
import net.renretro.game.client.mod.mixin.ext.CustomPauseScreenMixin;
import net.renretro.game.client.mod.mixin.multiplayer.ClientCommonPacketListenerImplMixin;
import net.renretro.game.client.mod.mixin.screen.PauseScreenMixin;
import net.renretro.game.client.mod.neoforge.RocketClientModNeoForge;
import net.renretro.game.client.mod.ui.FTBWorldsButton;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import stub.minecraft.GameRunner;
import stub.rocket.RocketServer;

/**
 * A rocket session in the stand-in game, in this process so that the mod's state and the mixin
 * handlers (which the stand-in does not apply) can be reached.
 */
class RocketSessionTest {

    /**
     * The owner the service data gives srv-1, which the tests also use as the local player's id
     * for the owner checks.
     */
    private static final UUID PLAYER = UUID.fromString("6f1b3c0e-2a4d-4c1e-9b7a-1d2e3f405060");

    private static RocketServer server;
    private static RocketClientMod mod;

    @BeforeAll
    static void startGame() throws Exception {
        // This server reads the shared data folder directly, unlike GameProcess.serve, which works
        // on an edited copy.
        server = RocketServer.start(18931, GameProcess.DATA_DIR);
        GameRunner.start(new String[]{RocketClientModNeoForge.class.getName()});
        mod = RocketClientMod.getInstance();
        // Menus and the modpack id arrive asynchronously after startup, so later tests can open
        // screens only once both are present.
        await(() -> mod.getLayoutRepository().getLayout("worlds_list") != null && mod.getModpackId() != null);
    }

    @AfterAll
    static void stop() {
        server.close();
    }

    @Test
    void joinButtonStartsASessionWhenThePlayerEntersTheLevel() throws Exception {
        // Joining a level outside a rocket session leaves isOnRocketServer false.
        GameRunner.command("join");
        assertFalse(mod.isOnRocketServer());
        GameRunner.command("leave");

        FTBWorldsButton.openMainScreen(mod.getClientHandler());
        // Join fetches srv-1's info from the service and then, on the render thread, stores its id
        // and owner and opens ConnectScreen.
        GameRunner.command("click Join");
        await(() -> screen() instanceof ConnectScreen);
        // The address in the title is built from the ip and port the service returns for srv-1.
        assertEquals("Connecting to 127.0.0.1:25565", screen().getTitle().getString());
        assertTrue(mod.isConnectingToRocketServer());
        assertEquals("srv-1", mod.getRocketServerId());
        assertEquals(PLAYER, mod.getRocketServerOwner());

        // Entering the level while the connecting flag is set is what starts the session, and
        // leaving ends it.
        GameRunner.command("join");
        assertTrue(mod.isOnRocketServer() && mod.isSessionActive());
        GameRunner.command("leave");
        assertFalse(mod.isSessionActive());
    }

    @Test
    void configurationScreenShowsTheServerAndClosesToThePauseScreen() throws Exception {
        mod.setRocketServerId("srv-1");
        mod.openConfigurationScreen();
        await(() -> screen().getTitle().getString().equals("Server Configuration"));
        GuiGraphics graphics = new GuiGraphics();
        screen().render(graphics, 0, 0, 0);
        // The strings come from srv-1's playerServer data: name, game server state, player count
        // and worlds against maxWorldSlots.
        assertTrue(graphics.strings().containsAll(List.of("Player's Server", "State: STARTING", "Players: 0", "Worlds: 1/3")), graphics.strings().toString());
        GameRunner.command("click Close");
        assertInstanceOf(PauseScreen.class, screen());

        // An unknown server id opens no configuration screen, so the pause screen from the step
        // above stays.
        mod.setRocketServerId("unknown");
        mod.openConfigurationScreen();
        GameRunner.command("wait 1");
        assertInstanceOf(PauseScreen.class, screen());
    }

    @Test
    void mixinsOfferConfigurationToTheOwnerAndLeadBackToTheWorldsList() throws Exception {
        mod.setOnRocketServer(true);
        // Both pause screen mixins are checked the same way: the configuration button appears only
        // when the player owns the server.
        for (Object mixin : List.of(new PauseScreenMixin(), new CustomPauseScreenMixin())) {
            mod.setRocketServerOwner(UUID.randomUUID());
            assertEquals(List.of(), pauseMenuButtons(mixin));
            mod.setRocketServerOwner(PLAYER);
            assertEquals(List.of("Server Configuration"), pauseMenuButtons(mixin));

            // On a rocket server, disconnecting is cancelled and leads to the FTB Worlds screen
            // instead.
            CallbackInfo callback = new CallbackInfo("onDisconnect", true);
            Minecraft.getInstance().setScreen(null);
            invoke(mixin, "onDisconnect", callback);
            assertTrue(callback.isCancelled());
            assertEquals("FTB Worlds", screen().getTitle().getString());
        }

        CallbackInfoReturnable<Screen> disconnect = new CallbackInfoReturnable<>("createDisconnectScreen", true);
        // The disconnect screen the mixin returns has a Back button that leads to FTB Worlds.
        invoke(new ClientCommonPacketListenerImplMixin(), "createDisconnectScreen", new DisconnectionDetails(Component.literal("Lost")), disconnect);
        Minecraft.getInstance().setScreen(assertInstanceOf(DisconnectedScreen.class, disconnect.getReturnValue()));
        GameRunner.command("click Back");
        assertEquals("FTB Worlds", screen().getTitle().getString());

        mod.setOnRocketServer(false);
        mod.setConnectingToRocketServer(false);
        // Outside a session, with both flags off, disconnecting goes ahead uncancelled.
        CallbackInfo outsideSession = new CallbackInfo("onDisconnect", true);
        invoke(new PauseScreenMixin(), "onDisconnect", outsideSession);
        assertFalse(outsideSession.isCancelled());

        // Loading each class named in the client list of the mixin config fails the test on any
        // name that does not exist.
        JsonElement config = JsonParser.parseReader(new InputStreamReader(getClass().getResourceAsStream("/rgp_client.mixins.json")));
        for (JsonElement mixin : config.getAsJsonObject().getAsJsonArray("client")) {
            Class.forName(config.getAsJsonObject().get("package").getAsString() + "." + mixin.getAsString());
        }
    }

    private static List<String> pauseMenuButtons(Object mixin) throws Exception {
        // Passes a grid with a two-column row helper to createPauseMenu and reads back each
        // child's label; every child is cast to Button.
        GridLayout grid = new GridLayout();
        invoke(mixin, "createPauseMenu", new CallbackInfo("createPauseMenu", false), grid, grid.createRowHelper(2));
        List<String> buttons = new ArrayList<>();
        grid.visitChildren(child -> buttons.add(((Button) child).getMessage().getString()));
        return buttons;
    }

    /**
     * Calls each declared method with the handler name, so the arguments must fit every overload;
     * setAccessible reaches private handlers.
     */
    private static void invoke(Object mixin, String handler, Object... arguments) throws Exception {
        for (Method method : mixin.getClass().getDeclaredMethods()) {
            if (method.getName().equals(handler)) {
                method.setAccessible(true);
                method.invoke(mixin, arguments);
            }
        }
    }

    private static Screen screen() {
        return Minecraft.getInstance().screen;
    }

    /**
     * Up to 100 waits of 0.1 seconds of game time; the final assert fails the test if the
     * condition never held.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            GameRunner.command("wait 0.1");
        }
        assertTrue(condition.getAsBoolean());
    }
}
