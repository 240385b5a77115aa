/*
 * Applies the custom pause screen's two hooks to the vanilla pause screen. Leaving during a rocket
 * session opens the mod's main screen, and the server owner gets an extra configuration button.
 * All state comes from the RocketClientMod singleton.
 */
package net.renretro.game.client.mod.mixin.screen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.layouts.GridLayout;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.network.chat.Component;
import net.renretro.game.client.mod.RocketClientMod;
import net.renretro.game.client.mod.ui.FTBWorldsButton;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.LocalCapture;

@Mixin(PauseScreen.class)
public class PauseScreenMixin
{
	/**
	 * Cancelling just before the first TitleScreen is constructed stops onDisconnect from opening
	 * the title screen.
	 */
	@Inject(method = "onDisconnect()V", at = @At(value = "NEW", target = "()Lnet/minecraft/client/gui/screens/TitleScreen;", ordinal = 0, shift = At.Shift.BEFORE), cancellable = true)
	private void onDisconnect(CallbackInfo ci)
	{
		if (RocketClientMod.getInstance().isConnectingToRocketServer() || RocketClientMod.getInstance().isOnRocketServer())
		{
			ci.cancel();
			FTBWorldsButton.openMainScreen(RocketClientMod.getInstance().getClientHandler());
		}
	}

	/**
	 * Captures the grid layout and row helper at the isLocalServer call; if the locals there
	 * differ, the injection fails instead of running with wrong values.
	 */
	@Inject(method = "createPauseMenu()V", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/Minecraft;isLocalServer()Z"), locals = LocalCapture.CAPTURE_FAILEXCEPTION)
	private void createPauseMenu(CallbackInfo ci, GridLayout gridlayout, GridLayout.RowHelper rowHelper)
	{
		final var serverOwner = RocketClientMod.getInstance().getRocketServerOwner();

		// Without a known owner there is nothing to compare the user against.
		if (serverOwner == null)
		{
			return;
		}

		// Requires both an active rocket server session and a match between the owner and the
		// current user's profile id.
		if (RocketClientMod.getInstance().isOnRocketServer() && serverOwner.equals(Minecraft.getInstance().getUser().getProfileId()))
		{
			// The span of 2 makes the 204-wide button take a full grid row.
			rowHelper.addChild(Button.builder(Component.translatable("rgp_client.gui.worlds_configuration.title"), b ->
					RocketClientMod.getInstance().openConfigurationScreen()).width(204).build(), 2);
		}
	}
}
