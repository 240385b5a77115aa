/*
 * Full-screen error with a title and a message wrapped to lines of at most 300 pixels, drawn
 * centred over a gradient. A single cancel button sits below the last line. Escape does not close
 * it; the button runs the optional callback and then clears the screen.
 */
package net.renretro.game.client.mod.ui;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class MultilineErrorScreen extends Screen
{
	private static final int MAX_LINE_SIZE = 300;
	private static final int LINE_SPACING = 12;

	private final Runnable closeCallback;
	private final List<FormattedCharSequence> messageLines;
	private final int lineWidth;

	public MultilineErrorScreen(Component title, Component message)
	{
		this(title, message, null);
	}

	public MultilineErrorScreen(Component title, Component message, Runnable closeCallback)
	{
		super(title);
		this.closeCallback = closeCallback;
		// split wraps the message into lines no wider than MAX_LINE_SIZE pixels.
		this.messageLines = Minecraft.getInstance().font.split(message, MAX_LINE_SIZE);
		// The greater of 300 and the widest wrapped line; an empty line list falls back to 300.
		this.lineWidth = Math.max(MAX_LINE_SIZE, messageLines.stream().mapToInt(Minecraft.getInstance().font::width).max().orElse(MAX_LINE_SIZE));
	}

	@Override
	protected void init()
	{
		super.init();

		// Button y follows the text: three lines are drawn at 110, 122 and 134, and the button
		// sits at 120 + 3 × 12 = 156, below them, with x centring its width of 200.
		addRenderableWidget(Button.builder(CommonComponents.GUI_CANCEL, b -> {
			if (closeCallback != null)
			{
				closeCallback.run();
			}

			// The two-argument constructor leaves the callback null, so it is skipped;
			// setScreen(null) closes the screen.
			minecraft.setScreen(null);
		}).bounds((width / 2) - 100, 120 + (messageLines.size() * LINE_SPACING), 200, 20).build());
	}

	@Override
	public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick)
	{
		super.render(guiGraphics, mouseX, mouseY, partialTick);
		// The title sits at y 90, 20 pixels above the first message line.
		guiGraphics.drawCenteredString(font, title, width / 2, 90, 0xFFFFFF);

		for (int line = 0; line < messageLines.size(); line++)
		{
			guiGraphics.drawCenteredString(minecraft.font, messageLines.get(line), width / 2, 110 + (line * LINE_SPACING), 0xFFFFFF);
		}
	}

	@Override
	public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick)
	{
		// Two fixed colours written as signed ARGB ints replace the default background.
		guiGraphics.fillGradient(0, 0, this.width, this.height, -12574688, -11530224);
	}

	@Override
	public boolean shouldCloseOnEsc()
	{
		// The screen can be left only through its cancel button.
		return false;
	}
}
