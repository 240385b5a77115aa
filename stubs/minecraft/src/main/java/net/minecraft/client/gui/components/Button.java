// Stand-in for Minecraft's Button.
package net.minecraft.client.gui.components;

import java.util.function.Supplier;
import net.minecraft.network.chat.Component;

public class Button extends AbstractWidget {
	public static final CreateNarration DEFAULT_NARRATION = Supplier::get;
	protected final OnPress onPress;

	/**
	 * The narration argument is dropped; Minecraft's Button keeps it for narration.
	 */
	protected Button(int x, int y, int width, int height, Component message, OnPress onPress, CreateNarration createNarration) {
		super(x, y, width, height, message);
		this.onPress = onPress;
	}

	public static Builder builder(Component message, OnPress onPress) { return new Builder(message, onPress); }
	public void onPress() { onPress.onPress(this); }

	public interface OnPress { void onPress(Button button); }
	public interface CreateNarration { Component createNarrationMessage(Supplier<Component> message); }

	public static class Builder {
		private final Component message;
		private final OnPress onPress;
		private Tooltip tooltip;
		private int x, y, width = 150, height = 20;

		Builder(Component message, OnPress onPress) { this.message = message; this.onPress = onPress; }
		public Builder pos(int x, int y) { this.x = x; this.y = y; return this; }
		public Builder width(int width) { this.width = width; return this; }
		public Builder size(int width, int height) { this.height = height; return width(width); }
		public Builder bounds(int x, int y, int width, int height) { return pos(x, y).size(width, height); }
		public Builder tooltip(Tooltip tooltip) { this.tooltip = tooltip; return this; }

		public Button build() {
			Button button = new Button(x, y, width, height, message, onPress, DEFAULT_NARRATION);
			button.setTooltip(tooltip);
			return button;
		}
	}
}
