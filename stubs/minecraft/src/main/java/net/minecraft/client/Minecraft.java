// Stand-in for Minecraft's Minecraft.
package net.minecraft.client;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.minecraft.MinecraftSessionService;
import com.mojang.authlib.yggdrasil.ProfileResult;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.toasts.ToastComponent;
import net.minecraft.client.gui.screens.*;
import net.minecraft.client.multiplayer.ProfileKeyPairManager;
import net.minecraft.client.player.LocalPlayer;

public class Minecraft {
	private static Minecraft instance;
	public final Font font = new Font();
	public volatile Screen screen;
	public LocalPlayer player;
	private final User user;
	private final ToastComponent toasts = new ToastComponent(this);
	private final ProfileKeyPairManager keyPairManager;

	public Minecraft(User user, boolean offline) { instance = this; this.user = user; keyPairManager = new ProfileKeyPairManager(offline); }
	public static Minecraft getInstance() { return instance; }

	public void setScreen(Screen screen) {
		if (screen == null && player == null) screen = new TitleScreen();
		this.screen = screen;
		// Initializes at a fixed 427 by 240, not at the window's scaled size as Minecraft does.
		if (screen != null) screen.init(this, 427, 240);
	}

	public User getUser() { return user; }
	public ToastComponent getToasts() { return toasts; }
	public ProfileKeyPairManager getProfileKeyPairManager() { return keyPairManager; }
	public boolean isLocalServer() { return false; }

	public MinecraftSessionService getMinecraftSessionService() {
		// Only the current user's profile resolves; Minecraft asks the session server.
		return (id, secure) -> id.equals(user.getProfileId()) ? new ProfileResult(new GameProfile(id, user.getName())) : null;
	}
}
