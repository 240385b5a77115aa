package net.renretro.game.client.mod.util;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.client.Minecraft;

public final class ProfileUtil {

    private ProfileUtil() {
    }

    /**
     * Asks the session service for the profile; a player it does not know gives a profile without
     * a name.
     */
    public static GameProfile getGameProfile(UUID id, boolean requireSecure) {
        var result = Minecraft.getInstance().getMinecraftSessionService().fetchProfile(id, requireSecure);
        return result == null ? new GameProfile(id, null) : result.profile();
    }
}
