// Stand-in for Minecraft's FormattedCharSequence (one plain line).
package net.minecraft.util;

public interface FormattedCharSequence {
	String text();
}
