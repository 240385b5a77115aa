/*
 * Builds the mod's configuration spec once, in the static block, and exposes both the filled-in
 * instance and the spec the loader registers. The constructor defines the button position and two
 * layout ids under "ui" and the tenant under "api".
 */
package net.renretro.game.client.mod.config;

import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.neoforge.common.ModConfigSpec;

public final class RocketClientModConfig
{
	static
	{
		// configure runs the constructor against the builder and returns the instance paired with
		// the finished spec, which is why both finals are assigned here.
		final var builder = new ModConfigSpec.Builder().configure(RocketClientModConfig::new);

		CONFIG = builder.getKey();
		SPEC = builder.getValue();
	}

	public static final RocketClientModConfig CONFIG;
	public static final IConfigSpec SPEC;

	public final ModConfigSpec.IntValue titleScreenButtonX;
	public final ModConfigSpec.IntValue titleScreenButtonY;
	public final ModConfigSpec.ConfigValue<String> titleScreenLayout;
	public final ModConfigSpec.ConfigValue<String> configScreenLayout;
	public final ModConfigSpec.ConfigValue<String> tenant;

	RocketClientModConfig(ModConfigSpec.Builder builder)
	{
		builder.comment("RocketClientMod configuration");
		builder.push("ui");
		// -1 is both the minimum and the default; the button factory reads -1 as "use the screen's
		// own position", so any value from 0 up overrides it.
		this.titleScreenButtonX = builder.comment("X position of the server button")
				.defineInRange("titleScreenButtonX", -1, -1, Integer.MAX_VALUE);
		this.titleScreenButtonY = builder.comment("Y position of the server button")
				.defineInRange("titleScreenButtonY", -1, -1, Integer.MAX_VALUE);
		this.titleScreenLayout = builder.comment("Layout of the title screen")
				.define("titleScreenLayout", "worlds_list");
		this.configScreenLayout = builder.comment("Layout of the config screen")
				.define("configScreenLayout", "worlds_configuration");
		// Popping "ui" before pushing "api" keeps tenant from nesting inside the ui section.
		builder.pop();
		builder.push("api");
		this.tenant = builder.comment("The tenant to run API calls for")
				.define("tenant", "ftb");
		builder.pop();
	}
}
