/*
 * Replaces the screen built after a disconnect while connecting to or on a rocket server. Closing
 * the disconnect screen then leads to the mod's configured title layout. Other disconnects fall
 * through to the original method.
 */
package net.renretro.game.client.mod.mixin.multiplayer;

import net.minecraft.client.gui.screens.DisconnectedScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientCommonPacketListenerImpl;
import net.minecraft.network.DisconnectionDetails;
import net.minecraft.network.chat.Component;
import net.renretro.game.client.mod.RocketClientMod;
import net.renretro.game.client.mod.config.RocketClientModConfig;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ClientCommonPacketListenerImpl.class)
public class ClientCommonPacketListenerImplMixin
{
	@Shadow
	@Final
	private static Component GENERIC_DISCONNECT_MESSAGE;

	/**
	 * At HEAD and cancellable: setting a return value cancels the original method, so its own
	 * screen is never built.
	 */
	@Inject(method = "createDisconnectScreen(Lnet/minecraft/network/DisconnectionDetails;)Lnet/minecraft/client/gui/screens/Screen;", at = @At("HEAD"), cancellable = true)
	private void createDisconnectScreen(DisconnectionDetails details, CallbackInfoReturnable<Screen> ci)
	{
		if (RocketClientMod.getInstance().isConnectingToRocketServer() || RocketClientMod.getInstance().isOnRocketServer())
		{
			final var template = RocketClientMod.getInstance().getLayoutRepository().getLayout(RocketClientModConfig.CONFIG.titleScreenLayout.get());

			// A configured layout id that the repository does not know fails loudly here, during
			// disconnect handling.
			if (template == null)
			{
				throw new IllegalStateException("Cannot find layout with id " + RocketClientModConfig.CONFIG.titleScreenLayout.get());
			}

			// The layout's screen is created with a null argument and becomes the screen the
			// disconnect screen returns to.
			final var mainScreen = template.createScreen(null);

			// Reuses the shadowed vanilla disconnect title together with the given details.
			ci.setReturnValue(new DisconnectedScreen(mainScreen, GENERIC_DISCONNECT_MESSAGE, details));
		}
	}
}
