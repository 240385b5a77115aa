/*
 * Creates the button that opens the mod's main screen, plus the screens it falls back to.
 * createVanilla picks a button from the client handler future and beta access. A failed future
 * gives an error button, missing beta access gives a link button, and otherwise the button opens
 * the main screen, first rechecking version support if the earlier check failed. openMainScreen
 * shows the configured layout only for a finished, connected handler; openErrorScreen derives a
 * reason from the future's state. Builder mirrors Button's builder so that it produces this
 * subclass.
 */
package net.renretro.game.client.mod.ui;

import java.net.URI;
import java.util.concurrent.CompletableFuture;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.renretro.game.client.mod.RocketClientMod;
import net.renretro.game.client.mod.client.RocketClientHandler;
import net.renretro.game.client.mod.config.RocketClientModConfig;

import org.jetbrains.annotations.Nullable;

public class FTBWorldsButton extends Button
{
	/**
	 * Private, so instances come only through Builder.
	 */
	private FTBWorldsButton(int x, int y, int width, int height, Component message, OnPress onPress, CreateNarration createNarration)
	{
		super(x, y, width, height, message, onPress, createNarration);
	}

	public static Builder builder()
	{
		return new Builder();
	}

	@Nullable
	public static FTBWorldsButton createVanilla(final int defaultX, final int defaultY, final int width, final int height)
	{
		// -1 means "use the caller's default": X -1 with defaultX 100 places the button at 100,
		// while X 20 places it at 20.
		final var configX = RocketClientModConfig.CONFIG.titleScreenButtonX.get();
		final var configY = RocketClientModConfig.CONFIG.titleScreenButtonY.get();

		final var clientHandler = RocketClientMod.getInstance().getClientHandler();

		// A failed future still yields a button; the failure is logged now and each press opens
		// the error screen.
		if (clientHandler.isCompletedExceptionally())
		{
			clientHandler.exceptionally(t -> {
				RocketClientMod.getLogger().error("An error occurred when creating FTB Worlds button!", t);

				return null;
			});

			return errorButton(configX == -1 ? defaultX : configX, configY == -1 ? defaultY : configY, width, height, clientHandler);
		}

		// Beta access is checked only after the handler is known not to have failed.
		if (!RocketClientMod.getInstance().isBetaAccess())
		{
			return inBetaButton(configX == -1 ? defaultX : configX, configY == -1 ? defaultY : configY, width, height, RocketClientMod.getInstance().getBetaUrl());
		}

		return builder().message(Component.translatable("rgp_client.gui.button.ftb_worlds")).bounds(configX == -1 ? defaultX : configX, configY == -1 ? defaultY : configY, width, height).onPress(button -> {
			// After a failed version check, the press waits for the handler and asks again. An
			// exception or an unsupported result opens the error screen instead of the main one.
			if (RocketClientMod.getInstance().hasFailedVersionCheck())
			{
				clientHandler.whenComplete((client, e) -> {
					if (e != null)
					{
						openErrorScreen(clientHandler);
						return;
					}

					RocketClientMod.getInstance().processVersionSupport(client).whenComplete((supported, ex) -> {
						if (ex != null || !supported)
						{
							openErrorScreen(clientHandler);
							return;
						}

						openMainScreen(clientHandler);
					});
				});
				return;
			}

			openMainScreen(clientHandler);
		}).build();
	}

	/**
	 * Also called by the pause screen mixins when leaving a rocket session.
	 */
	public static void openMainScreen(final CompletableFuture<RocketClientHandler> clientHandler)
	{
		try
		{
			Runnable titleScreenRunnable = () -> {
				final var template = RocketClientMod.getInstance().getLayoutRepository().getLayout(RocketClientModConfig.CONFIG.titleScreenLayout.get());

				if (template == null)
				{
					throw new IllegalStateException("Cannot find layout with id " + RocketClientModConfig.CONFIG.titleScreenLayout.get());
				}

				Minecraft.getInstance().setScreen(template.createScreen(null));
			};

			// Checking isDone first means join never blocks here; a future that failed makes join
			// throw, which the catch below handles.
			if (clientHandler.isDone() && clientHandler.join().isConnected())
			{
				titleScreenRunnable.run();
			}
			else
			{
				openErrorScreen(clientHandler);
			}
		}
		catch (Throwable t)
		{
			// Any failure, including a missing layout id, is logged and leaves the current screen
			// in place.
			RocketClientMod.getLogger().error("An error occurred when creating FTB Worlds button!", t);
		}

	}

	private static FTBWorldsButton errorButton(int x, int y, int width, int height, CompletableFuture<RocketClientHandler> clientHandler)
	{
		return builder().message(Component.translatable("rgp_client.gui.button.ftb_worlds")).bounds(x, y, width, height).onPress(button -> {
			openErrorScreen(clientHandler);
		}).build();
	}

	private static FTBWorldsButton inBetaButton(int x, int y, int width, int height, String url)
	{
		return builder().message(Component.translatable("rgp_client.gui.button.ftb_worlds")).bounds(x, y, width, height).onPress(button -> {
			// The current screen is kept so that both answers on the confirm screen return to it;
			// the URI opens only when the user confirms.
			Screen currentScreen = Minecraft.getInstance().screen;
			Minecraft.getInstance().setScreen(new ConfirmLinkScreen(result -> {
				if (result)
				{
					try
					{
						Util.getPlatform().openUri(URI.create(url));
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
				}

				Minecraft.getInstance().setScreen(currentScreen);
			}, Component.translatable("rgp_client.early_access_no_access"), url, true));
		}).build();
	}

	/**
	 * A failed future gives the message of the exception's cause, or its own message if there is
	 * no cause, as with a cancelled future. A pending future gives a connectivity hint, and a
	 * completed one a generic retry text.
	 */
	private static void openErrorScreen(CompletableFuture<RocketClientHandler> clientHandler)
	{
		String reason;

		if (clientHandler.isCompletedExceptionally())
		{
			try
			{
				reason = "Please try again later.";
				// join rethrows the stored failure, so the catch replaces the reason set just
				// above.
				clientHandler.join();
			}
			catch (Throwable t)
			{
				if (t.getCause() != null)
				{
					reason = t.getCause().getMessage();
				}
				else
				{
					reason = t.getMessage();
				}
			}
		}
		else if (!clientHandler.isDone())
		{
			reason = "A connection could not be established to the FTB Worlds service. Please ensure you are connected to the internet.";
		}
		else
		{
			reason = "Please try again later.";
		}

		// The reason fills the argument of the service-unavailable translation.
		Minecraft.getInstance().setScreen(new MultilineErrorScreen(Component.translatable("rgp_client.gui.button.ftb_worlds"), Component.translatable("rgp_client.gui.service_unavailable", reason)));
	}

	/**
	 * Defaults to 150 by 20 with the default narration; message and onPress must be set before
	 * build.
	 */
	public static class Builder
	{
		private Component message;
		private OnPress onPress;
		@Nullable
		private Tooltip tooltip;
		private int x;
		private int y;
		private int width = 150;
		private int height = 20;
		private CreateNarration createNarration = DEFAULT_NARRATION;

		public Builder message(Component message)
		{
			this.message = message;
			return this;
		}

		public Builder onPress(OnPress onPress)
		{
			this.onPress = onPress;
			return this;
		}

		public Builder pos(int x, int y)
		{
			this.x = x;
			this.y = y;
			return this;
		}

		public Builder width(int width)
		{
			this.width = width;
			return this;
		}

		public Builder size(int width, int height)
		{
			this.width = width;
			this.height = height;
			return this;
		}

		public Builder bounds(int x, int y, int width, int height)
		{
			// Sets position and then size; the last of these calls to run wins for each value.
			return this.pos(x, y).size(width, height);
		}

		public Builder tooltip(@Nullable Tooltip tooltip)
		{
			this.tooltip = tooltip;
			return this;
		}

		public Builder createNarration(CreateNarration createNarration)
		{
			this.createNarration = createNarration;
			return this;
		}

		public FTBWorldsButton build()
		{
			if (message == null)
				throw new IllegalStateException("Cannot create button without message");

			if (onPress == null)
				throw new IllegalStateException("Cannot create button without onPress");

			var button = new FTBWorldsButton(x, y, width, height, message, onPress, createNarration);
			// A null tooltip is passed through as set.
			button.setTooltip(tooltip);
			return button;
		}
	}
}
