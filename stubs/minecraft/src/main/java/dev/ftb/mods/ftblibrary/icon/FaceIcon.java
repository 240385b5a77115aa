// Stand-in for FTB Library's FaceIcon (draws nothing).
package dev.ftb.mods.ftblibrary.icon;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.gui.GuiGraphics;

public class FaceIcon extends Icon {
	public final GameProfile profile;

	private FaceIcon(GameProfile profile) { this.profile = profile; }
	public static FaceIcon getFace(GameProfile profile) { return new FaceIcon(profile); }

	/**
	 * Empty: FTB Library's draws the player's face.
	 */
	public void draw(GuiGraphics graphics, int x, int y, int w, int h) {}
}
