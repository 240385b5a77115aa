// Stand-in for Minecraft's PauseScreen.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

/**
 * Builds none of Minecraft's buttons.
 */
public class PauseScreen extends Screen {
	private final boolean showPauseMenu;

	public PauseScreen(boolean showPauseMenu) {
		super(Component.literal("Game Menu"));
		this.showPauseMenu = showPauseMenu;
	}
}
