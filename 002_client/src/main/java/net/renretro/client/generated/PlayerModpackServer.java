/*
 * Read-only view of one player's modpack server: its name, owner, suspension flag, running game
 * server, loadout limits and worlds. The nested objects are read-only holders too, so a caller
 * walks down their getters; suspended is boxed and can be null.
 */
package net.renretro.client.generated;

import java.io.Serializable;

/**
 * Serializable data object for the PlayerModpackServer type.
 */
public class PlayerModpackServer implements Serializable {

  private static final long serialVersionUID = 1L;

  private String serverName;

  private String ownerId;

  private Boolean suspended;

  private GameServer gameServer;

  private Loadout loadout;

  private WorldList worlds;

  public String getServerName() {
    return serverName;
  }

  public String getOwnerId() {
    return ownerId;
  }

  public Boolean getSuspended() {
    return suspended;
  }

  public GameServer getGameServer() {
    return gameServer;
  }

  public Loadout getLoadout() {
    return loadout;
  }

  public WorldList getWorlds() {
    return worlds;
  }

}
