// Stand-in for Minecraft's ClientCommonPacketListenerImpl.
package net.minecraft.client.multiplayer;

import net.minecraft.network.chat.Component;

public class ClientCommonPacketListenerImpl {
	private static final Component GENERIC_DISCONNECT_MESSAGE = Component.translatable("disconnect.lost");
}
