package net.renretro.game.client.mod.neoforge.ui.handler;

import net.minecraft.client.gui.screens.TitleScreen;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.renretro.game.client.mod.ui.FTBWorldsButton;

public final class TitleScreenHandler
{
	private TitleScreenHandler()
	{
	}

	/**
	 * Puts the button below the title screen's own buttons unless the config places it.
	 */
	public static void onTitleScreenInit(ScreenEvent.Init.Post event)
	{
		if (!(event.getScreen() instanceof TitleScreen screen))
		{
			return;
		}

		final var button = FTBWorldsButton.createVanilla(screen.width / 2 - 100, screen.height / 4 + 48 + 24 * 4, 200, 20);

		if (button != null)
		{
			event.addListener(button);
		}
	}
}
