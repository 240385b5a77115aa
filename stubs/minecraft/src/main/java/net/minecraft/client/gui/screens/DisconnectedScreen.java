// Stand-in for Minecraft's DisconnectedScreen.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.DisconnectionDetails;
import net.minecraft.network.chat.Component;

public class DisconnectedScreen extends Screen {
	private final Screen parent;
	private final Component reason;

	public DisconnectedScreen(Screen parent, Component title, DisconnectionDetails details) {
		super(title == null ? details.reason() : title);
		this.parent = parent;
		reason = details.reason();
	}

	/**
	 * Labelled Back here; Minecraft's button reads gui.toMenu by default.
	 */
	protected void init() { addRenderableWidget(Button.builder(Component.literal("Back"), b -> minecraft.setScreen(parent)).build()); }

	public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		super.render(graphics, mouseX, mouseY, partialTick);
		graphics.drawCenteredString(font, title, width / 2, 70, 0xAAAAAA);
		if (title != reason) graphics.drawCenteredString(font, reason, width / 2, 90, 0xFFFFFF);
	}
}
