package net.renretro.game.client.mod.platform;

/**
 * The mod loader the mod runs on.
 */
public enum ModPlatform {
    FORGE("NeoForge");

    private final String name;

    ModPlatform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
