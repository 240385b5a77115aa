/*
 * Holds the mod id, used here as the logger name, and the menu layout version requested from the
 * service.
 */
package net.renretro.game.client.mod;

public class Constants {

    public static final String MOD_ID = "rgp_client";
    public static final int MENU_VERSION = 1;
}
