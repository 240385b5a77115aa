/*
 * Draws a toast with an icon on the left, a yellow title and a white message that is word-wrapped
 * when the toast is created. The toast's height grows with the number of wrapped lines, and it
 * hides itself once it has been visible for displayTime.
 */
package net.renretro.game.client.mod.ui;

import java.util.List;

import dev.ftb.mods.ftblibrary.icon.Icon;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.client.gui.components.toasts.ToastComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * A toast with an icon, a title and a message wrapped over as many lines as it needs.
 */
public class MultilineToast implements Toast
{
	private static final int WIDTH = 160;
	private static final int TEXT_X = 30;
	private static final int LINE_SPACING = 12;

	private final Icon icon;
	private final long displayTime;
	private final Component title;
	private final List<FormattedCharSequence> messageLines;

	private MultilineToast(Icon icon, long displayTime, Component title, List<FormattedCharSequence> messageLines)
	{
		this.icon = icon;
		this.displayTime = displayTime;
		this.title = title;
		this.messageLines = messageLines;
	}

	public static MultilineToast create(Minecraft minecraft, Icon icon, long displayTime, Component title, Component message)
	{
		// Lines wrap at 160 - 30 - 5 = 125 pixels, so text starts right of the icon and keeps a 5
		// pixel margin on the right.
		return new MultilineToast(icon, displayTime, title, minecraft.font.split(message, WIDTH - TEXT_X - 5));
	}

	@Override
	public Visibility render(GuiGraphics guiGraphics, ToastComponent toastComponent, long timeSinceVisible)
	{
		final var font = toastComponent.getMinecraft().font;
		guiGraphics.fill(0, 0, width(), height(), 0xFF202020);
		icon.draw(guiGraphics, 6, 6, 20, 20);
		guiGraphics.drawString(font, title, TEXT_X, 7, 0xFFFF00);

		for (int line = 0; line < messageLines.size(); line++)
		{
			// Lines sit 12 pixels apart below the title: with three lines they are drawn at y 18,
			// 30 and 42.
			guiGraphics.drawString(font, messageLines.get(line), TEXT_X, 18 + (line * LINE_SPACING), 0xFFFFFF);
		}

		// timeSinceVisible and displayTime are compared directly, so displayTime is in the same
		// unit the toast component passes in.
		return timeSinceVisible >= displayTime ? Visibility.HIDE : Visibility.SHOW;
	}

	@Override
	public int width()
	{
		return WIDTH;
	}

	@Override
	public int height()
	{
		return Math.max(32, 24 + (messageLines.size() * LINE_SPACING));
	}
}
