// Stand-in for Minecraft's Screen.
package net.minecraft.client.gui.screens;

import java.util.*;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.*;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public abstract class Screen {
	protected final Component title;
	protected Minecraft minecraft;
	protected Font font;
	public int width, height;
	private final List<GuiEventListener> children = new ArrayList<>();

	protected Screen(Component title) { this.title = title; }
	public Component getTitle() { return title; }

	public void init(Minecraft minecraft, int width, int height) {
		this.minecraft = minecraft; font = minecraft.font; this.width = width; this.height = height;
		children.clear();
		init();
		// Only Post is posted; NeoForge also posts ScreenEvent.Init.Pre.
		NeoForge.EVENT_BUS.post(new ScreenEvent.Init.Post(this, children::add));
	}

	protected void init() {}
	protected <T extends GuiEventListener> T addRenderableWidget(T widget) { children.add(widget); return widget; }
	public List<GuiEventListener> children() { return children; }
	/**
	 * Widgets are not drawn, unlike Minecraft's Screen.render.
	 */
	public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) { renderBackground(graphics, mouseX, mouseY, partialTick); }
	public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {}
	public boolean shouldCloseOnEsc() { return true; }
}
