// Stand-in for Minecraft's ConfirmLinkScreen.
package net.minecraft.client.gui.screens;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.*;

public class ConfirmLinkScreen extends Screen {
	private final BooleanConsumer callback;
	private final String url;

	/**
	 * The trusted flag is ignored; Minecraft uses it to choose whether to warn about the link.
	 */
	public ConfirmLinkScreen(BooleanConsumer callback, Component title, String url, boolean trusted) {
		super(title);
		this.callback = callback;
		this.url = url;
	}

	protected void init() {
		addRenderableWidget(Button.builder(Component.literal("Open"), b -> callback.accept(true)).build());
		addRenderableWidget(Button.builder(CommonComponents.GUI_CANCEL, b -> callback.accept(false)).build());
	}

	public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		super.render(graphics, mouseX, mouseY, partialTick);
		graphics.drawCenteredString(font, title, width / 2, 70, 0xFFFFFF);
		graphics.drawCenteredString(font, url, width / 2, 90, 0xFFFFFF);
	}
}
