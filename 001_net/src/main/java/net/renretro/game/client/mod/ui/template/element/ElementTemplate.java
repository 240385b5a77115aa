/*
 * Holds one layout element filled by Gson from JSON. Standalone elements are kept in a static map
 * shared by every layout, and a layout element that has a ref is replaced by the map entry when a
 * screen is built. Buttons get their text and enabled state from a VariableStorage. On a press
 * they either close the menu or fetch the player server's address from the service and connect to
 * it on the render thread.
 */
package net.renretro.game.client.mod.ui.template.element;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mojang.blaze3d.systems.RenderSystem;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.chat.Component;
import net.renretro.game.client.mod.RocketClientMod;
import net.renretro.game.client.mod.ui.variable.VariableStorage;

import org.jetbrains.annotations.Nullable;

/**
 * One element of a layout: a text, a button, or a reference to a standalone element by id.
 */
public class ElementTemplate
{
	/**
	 * A TypeToken keeps the map's generic type, which Gson needs to build ElementTemplate values
	 * instead of plain maps.
	 */
	private static final Type STANDALONE_TYPE = new TypeToken<Map<String, ElementTemplate>>() {}.getType();
	/**
	 * A concurrent map, since it is filled from a future's completion and read when screens are
	 * built.
	 */
	private static final Map<String, ElementTemplate> STANDALONE = new ConcurrentHashMap<>();

	private String type;
	private String text;
	private String action;
	private String server;
	private String enabled;
	private String ref;

	public static void loadStandalone(InputStream inputStream)
	{
		// Entries are merged in: an id loaded again replaces its earlier element, and ids not in
		// this document stay.
		STANDALONE.putAll(new Gson().<Map<String, ElementTemplate>>fromJson(new InputStreamReader(inputStream, StandardCharsets.UTF_8), STANDALONE_TYPE));
	}

	/**
	 * A reference is looked up when the screen is built, so it may be loaded after the layout.
	 */
	@Nullable
	public ElementTemplate resolve()
	{
		// An unknown ref gives null, which LayoutScreen skips; a standalone element reached
		// through a ref is returned as it is, so its own ref is not followed.
		return ref == null ? this : STANDALONE.get(ref);
	}

	public boolean isButton()
	{
		return "button".equals(type);
	}

	public String getText(VariableStorage storage)
	{
		// text is a translation key, and an untranslated key shows as the key itself; "{name}"
		// placeholders are replaced afterwards.
		return storage.format(Component.translatable(text).getString());
	}

	public Button createButton(Screen screen, VariableStorage storage, int x, int y)
	{
		final var button = Button.builder(Component.literal(getText(storage)), b -> press(screen, storage)).bounds(x, y, 200, 20).build();
		// enabled names a variable, and the button is active only when that variable holds
		// Boolean.TRUE; a string "true" leaves it inactive.
		button.active = enabled == null || Boolean.TRUE.equals(storage.get(enabled));
		return button;
	}

	private void press(Screen screen, VariableStorage storage)
	{
		if ("close".equals(action))
		{
			// Closing leads back to the pause screen only when parentScreen is stored as "pause";
			// otherwise null closes every screen. Actions other than close and join do nothing.
			Minecraft.getInstance().setScreen("pause".equals(storage.get("parentScreen")) ? new PauseScreen(true) : null);
		}
		else if ("join".equals(action))
		{
			join(screen);
		}
	}

	private void join(Screen screen)
	{
		final var mod = RocketClientMod.getInstance();
		// A failed request, a missing server or a server without game info is logged and the
		// current screen stays.
		mod.getClientHandler().thenCompose(handler -> handler.getPlayerServerInfo(server)).whenComplete((playerServer, e) -> {
			if (e != null || playerServer == null || playerServer.getGameServer() == null || playerServer.getGameServer().getInfo() == null)
			{
				RocketClientMod.getLogger().error("Cannot join server {}", server, e);
				return;
			}

			final var info = playerServer.getGameServer().getInfo();
			final var address = info.getIp() + ":" + info.getPort();
			// whenComplete runs on the future's thread, so mod state and the connect screen are
			// set on the render thread; the server id, owner and connecting flag are set before
			// connecting starts.
			RenderSystem.recordRenderCall(() -> {
				mod.setRocketServerId(server);
				mod.setRocketServerOwner(UUID.fromString(playerServer.getOwnerId()));
				mod.setConnectingToRocketServer(true);
				ConnectScreen.startConnecting(screen, Minecraft.getInstance(), ServerAddress.parseString(address),
						new ServerData(address, address, ServerData.Type.OTHER), false, null);
			});
		});
	}
}
