/*
 * Lifecycle states a game server reports, from starting to stopped.
 */
package net.renretro.client.generated;

public enum GameServerState {
  STARTING,
  HEALTHY,
  UNHEALTHY,
  STOPPING,
  STOPPED
}
