package net.renretro.client.generated;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable data object for the WorldList type.
 */
public class WorldList implements Serializable {

  private static final long serialVersionUID = 1L;

  private List<World> worlds;

  public List<World> getWorlds() {
    return worlds;
  }

}
