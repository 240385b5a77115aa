/*
 * Read-only holder pairing a game server's lifecycle state with its network info; fields have
 * getters but no setters.
 */
package net.renretro.client.generated;

import java.io.Serializable;

/**
 * Serializable data object for the GameServer type.
 */
public class GameServer implements Serializable {

  private static final long serialVersionUID = 1L;

  private GameServerState state;

  private GameServerInfo info;

  public GameServerState getState() {
    return state;
  }

  public GameServerInfo getInfo() {
    return info;
  }

}
