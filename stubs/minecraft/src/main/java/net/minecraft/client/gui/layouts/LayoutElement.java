// Stand-in for Minecraft's LayoutElement.
package net.minecraft.client.gui.layouts;

public interface LayoutElement {}
