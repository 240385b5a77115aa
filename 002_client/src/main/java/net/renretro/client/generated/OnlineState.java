package net.renretro.client.generated;

import java.io.Serializable;

/**
 * Serializable data object for the OnlineState type.
 */
public class OnlineState implements Serializable {

  private static final long serialVersionUID = 1L;

  private Integer playerCount;

  public Integer getPlayerCount() {
    return playerCount;
  }

}
