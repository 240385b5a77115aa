/*
 * Entry point the NeoForge loader constructs for the mod. The constructor registers the config
 * spec and loads the shared RocketClientMod with its own config subfolder. It puts client setup on
 * the mod bus and title screen init plus entity join and leave on the game bus. Join and leave
 * events for the local player drive the mod's session active and inactive callbacks.
 */
package net.renretro.game.client.mod.neoforge;

import net.minecraft.client.Minecraft;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.renretro.game.client.mod.RocketClientMod;
import net.renretro.game.client.mod.config.RocketClientModConfig;
import net.renretro.game.client.mod.neoforge.ui.handler.TitleScreenHandler;
import net.renretro.game.client.mod.platform.ModPlatform;

@Mod("rgp_client")
public class RocketClientModNeoForge
{
	private final RocketClientMod mod;

	public RocketClientModNeoForge(ModContainer modContainer, IEventBus eventBus)
	{
		// Reading SPEC runs the config class's static block, so the config instance exists before
		// load is called.
		modContainer.registerConfig(ModConfig.Type.COMMON, RocketClientModConfig.SPEC);
		// The mod gets a subfolder named "rgp_client" inside the loader's config directory.
		mod = RocketClientMod.load(ModPlatform.FORGE, FMLPaths.CONFIGDIR.get().resolve("rgp_client"));

		// Client setup is a mod-bus event, so it goes on the constructor's eventBus and not
		// NeoForge.EVENT_BUS.
		eventBus.addListener(this::onClientSetup);

		NeoForge.EVENT_BUS.addListener(TitleScreenHandler::onTitleScreenInit);
		NeoForge.EVENT_BUS.addListener(this::onEntityJoinLevel);
		NeoForge.EVENT_BUS.addListener(this::onEntityLeaveLevel);
	}

	/**
	 * Connects to the service once the client is set up. Without pack metadata the mod keeps the
	 * metadata error that the button shows.
	 */
	private void onClientSetup(FMLClientSetupEvent event)
	{
		if (mod.getPackMetadata() != null)
		{
			mod.onInitialize();
		}
	}

	private void onEntityJoinLevel(EntityJoinLevelEvent event)
	{
		final var player = Minecraft.getInstance().player;

		// Until the client has a local player, no joining entity can be that player.
		if (player == null)
		{
			return;
		}

		// Only the local player's own join counts; other entities joining the level are ignored.
		if (event.getEntity().equals(player))
		{
			mod.onSessionActive();
		}
	}

	private void onEntityLeaveLevel(EntityLeaveLevelEvent event)
	{
		final var player = Minecraft.getInstance().player;

		// With no local player there is nothing to match the leaving entity against.
		if (player == null)
		{
			return;
		}

		// Only the local player leaving ends the session; other entities leaving do nothing.
		if (event.getEntity().equals(player))
		{
			mod.onSessionInactive();
		}
	}
}
