package net.renretro.client.generated;

import java.io.Serializable;

/**
 * Serializable data object for the World type; the mod reads no field of it.
 */
public class World implements Serializable {

  private static final long serialVersionUID = 1L;

}
