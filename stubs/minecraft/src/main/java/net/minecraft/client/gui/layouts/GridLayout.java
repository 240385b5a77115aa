// Stand-in for Minecraft's GridLayout (no positioning).
package net.minecraft.client.gui.layouts;

import java.util.*;
import java.util.function.Consumer;

public class GridLayout implements LayoutElement {
	private final List<LayoutElement> children = new ArrayList<>();

	/**
	 * Column count ignored; Minecraft wraps rows by it.
	 */
	public RowHelper createRowHelper(int columns) { return new RowHelper(); }
	public void visitChildren(Consumer<LayoutElement> visitor) { children.forEach(visitor); }

	public class RowHelper {
		public <T extends LayoutElement> T addChild(T child, int occupiedColumns) {
			children.add(child);
			return child;
		}
	}
}
