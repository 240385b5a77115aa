// Stand-in for Minecraft's ConnectScreen (connects to nothing).
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.*;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.chat.Component;

public class ConnectScreen extends Screen {
	private ConnectScreen(Component title) { super(title); }

	public static void startConnecting(Screen parent, Minecraft minecraft, ServerAddress address, ServerData data, boolean quickPlay, TransferState transferState) {
		// Every argument but the address is ignored.
		minecraft.setScreen(new ConnectScreen(Component.literal("Connecting to " + address.getHost() + ":" + address.getPort())));
	}
}
