// Stand-in for Minecraft's GuiGraphics: records the strings drawn.
package net.minecraft.client.gui;

import java.util.*;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class GuiGraphics {
	private final List<String> strings = new ArrayList<>();

	public List<String> strings() { return strings; }
	public void drawCenteredString(Font font, String text, int x, int y, int color) { strings.add(text); }
	public void drawCenteredString(Font font, Component text, int x, int y, int color) { strings.add(text.getString()); }
	public void drawCenteredString(Font font, FormattedCharSequence text, int x, int y, int color) { strings.add(text.text()); }
	public int drawString(Font font, String text, int x, int y, int color) { strings.add(text); return x + font.width(text); }
	public int drawString(Font font, Component text, int x, int y, int color) { return drawString(font, text.getString(), x, y, color); }
	public int drawString(Font font, FormattedCharSequence text, int x, int y, int color) { return drawString(font, text.text(), x, y, color); }
	/**
	 * Draws nothing; Minecraft's GuiGraphics fills the rectangle.
	 */
	public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {}
	public void fill(int x1, int y1, int x2, int y2, int color) {}
}
