/*
 * Mixes into a pause screen class named only by string so that disconnecting while connecting to
 * or on a rocket server opens the mod's main screen instead of a new title screen. It also adds a
 * configuration button for that server's owner. Both hooks read state from the RocketClientMod
 * singleton.
 */
package net.renretro.game.client.mod.mixin.ext;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.layouts.GridLayout;
import net.minecraft.network.chat.Component;
import net.renretro.game.client.mod.RocketClientMod;
import net.renretro.game.client.mod.ui.FTBWorldsButton;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.LocalCapture;

@Mixin(targets = "dev/ftb/packcompanion/client/screen/pause/CustomPauseScreen")
public class CustomPauseScreenMixin
{
    /**
     * Fires just before the first TitleScreen is constructed in onDisconnect; cancelling skips the
     * rest of that method, so no title screen is built.
     */
    @Inject(method = "onDisconnect", at = @At(value = "NEW", target = "()Lnet/minecraft/client/gui/screens/TitleScreen;", ordinal = 0, shift = At.Shift.BEFORE), cancellable = true)
    private void onDisconnect(CallbackInfo ci)
    {
        if (RocketClientMod.getInstance().isConnectingToRocketServer() || RocketClientMod.getInstance().isOnRocketServer())
        {
            ci.cancel();
            FTBWorldsButton.openMainScreen(RocketClientMod.getInstance().getClientHandler());
        }
    }

    /**
     * Runs at the isLocalServer call in init with captured locals; CAPTURE_FAILEXCEPTION fails the
     * injection if the grid layout and row helper are not the locals at that point.
     */
    @Inject(method = "init", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/Minecraft;isLocalServer()Z"), locals = LocalCapture.CAPTURE_FAILEXCEPTION)
    private void createPauseMenu(CallbackInfo ci, GridLayout gridlayout, GridLayout.RowHelper rowHelper)
    {
        final var serverOwner = RocketClientMod.getInstance().getRocketServerOwner();

        // A null owner skips the button and keeps equals from being called on null.
        if (serverOwner == null)
        {
            return;
        }

        // Only a user whose profile id matches the server owner gets the button.
        if (RocketClientMod.getInstance().isOnRocketServer() && serverOwner.equals(Minecraft.getInstance().getUser().getProfileId()))
        {
            // Width 204 with a column span of 2 stretches the button across both grid columns.
            rowHelper.addChild(Button.builder(Component.translatable("rgp_client.gui.worlds_configuration.title"), b ->
            RocketClientMod.getInstance().openConfigurationScreen()).width(204).build(), 2);
        }
    }
}
