// Stand-in for FTB Library's Icon.
package dev.ftb.mods.ftblibrary.icon;

import net.minecraft.client.gui.GuiGraphics;

public abstract class Icon {
	public abstract void draw(GuiGraphics graphics, int x, int y, int w, int h);
}
