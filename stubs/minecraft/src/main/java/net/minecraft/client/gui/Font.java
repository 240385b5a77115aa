// Stand-in for Minecraft's Font: 6 px a character.
package net.minecraft.client.gui;

import java.util.*;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public class Font {
	public final int lineHeight = 9;

	/**
	 * Counts 6 px per character; Minecraft's Font adds each glyph's own advance width.
	 */
	public int width(String text) { return text.length() * 6; }
	public int width(FormattedCharSequence text) { return width(text.text()); }
	public int width(FormattedText text) { return width(text.getString()); }

	public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
		List<FormattedCharSequence> lines = new ArrayList<>();
		int max = Math.max(1, maxWidth / 6);
		for (String paragraph : text.getString().split("\n", -1)) {
			String line = null;
			for (String word : paragraph.split(" ", -1)) {
				if (line != null && line.length() + 1 + word.length() <= max) {
					line += " " + word;
					continue;
				}
				if (line != null) lines.add(sequence(line));
				for (; word.length() > max; word = word.substring(max)) lines.add(sequence(word.substring(0, max)));
				line = word;
			}
			lines.add(sequence(line));
		}
		return lines;
	}

	private static FormattedCharSequence sequence(String line) { return () -> line; }
}
