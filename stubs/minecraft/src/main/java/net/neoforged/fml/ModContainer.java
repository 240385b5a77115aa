// Stand-in for NeoForge's ModContainer.
package net.neoforged.fml;

import java.util.*;
import net.neoforged.fml.config.*;
import org.slf4j.LoggerFactory;

public class ModContainer {
	private final String modId;
	private final Map<ModConfig.Type, IConfigSpec> configs = new EnumMap<>(ModConfig.Type.class);

	public ModContainer(String modId) { this.modId = modId; }

	public void registerConfig(ModConfig.Type type, IConfigSpec spec) {
		// Stored only; NeoForge also loads the config file.
		configs.put(type, spec);
		LoggerFactory.getLogger(ModContainer.class).info("Registered {} config for {}", type, modId);
	}
}
