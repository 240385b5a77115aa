// Stand-in for Minecraft's AbstractWidget.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.layouts.LayoutElement;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements GuiEventListener, LayoutElement {
	protected int x, y, width, height;
	private final Component message;
	private Tooltip tooltip;
	public boolean active = true;

	protected AbstractWidget(int x, int y, int width, int height, Component message) {
		this.x = x; this.y = y; this.width = width; this.height = height; this.message = message;
	}

	public int getX() { return x; }
	public int getY() { return y; }
	public int getWidth() { return width; }
	public int getHeight() { return height; }
	public Component getMessage() { return message; }
	/**
	 * Only stores the tooltip; Minecraft's widget also shows it on hover.
	 */
	public void setTooltip(Tooltip tooltip) { this.tooltip = tooltip; }
}
