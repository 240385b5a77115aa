package net.renretro.client.generated;

import java.io.Serializable;

/**
 * Serializable data object for the Modpack type.
 */
public class Modpack implements Serializable {

  private static final long serialVersionUID = 1L;

  private String modpackId;

  public String getModpackId() {
    return modpackId;
  }

}
