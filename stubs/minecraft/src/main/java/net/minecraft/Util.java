// Stand-in for Minecraft's Util.
package net.minecraft;

import java.net.URI;

public class Util {
	private static final OS PLATFORM = new OS();

	public static OS getPlatform() { return PLATFORM; }

	public static class OS {
		/**
		 * Prints; Minecraft opens it.
		 */
		public void openUri(URI uri) { System.out.println("open " + uri); }
	}
}
