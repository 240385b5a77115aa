/*
 * Read-only holder for where a game server listens and how many players it has; port is a boxed
 * Integer, so it can be null.
 */
package net.renretro.client.generated;

import java.io.Serializable;

/**
 * Serializable data object for the GameServerInfo type.
 */
public class GameServerInfo implements Serializable {

  private static final long serialVersionUID = 1L;

  private String ip;

  private Integer port;

  private OnlineState onlineState;

  public String getIp() {
    return ip;
  }

  public Integer getPort() {
    return port;
  }

  public OnlineState getOnlineState() {
    return onlineState;
  }

}
