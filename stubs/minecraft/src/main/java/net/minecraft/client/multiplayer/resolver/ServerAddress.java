// Stand-in for Minecraft's ServerAddress.
package net.minecraft.client.multiplayer.resolver;

public final class ServerAddress {
	private final String host;
	private final int port;

	public ServerAddress(String host, int port) { this.host = host; this.port = port; }

	public static ServerAddress parseString(String address) {
		int colon = address.lastIndexOf(':');
		// Bad ports throw here; Minecraft returns an invalid address instead.
		return colon < 0 ? new ServerAddress(address, 25565) : new ServerAddress(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)));
	}

	public String getHost() { return host; }
	public int getPort() { return port; }
}
