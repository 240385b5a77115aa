package net.renretro.client.generated;

import java.io.Serializable;

/**
 * Serializable data object for the Loadout type.
 */
public class Loadout implements Serializable {

  private static final long serialVersionUID = 1L;

  private Integer maxWorldSlots;

  public Integer getMaxWorldSlots() {
    return maxWorldSlots;
  }

}
