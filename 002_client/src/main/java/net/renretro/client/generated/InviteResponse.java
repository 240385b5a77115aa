/*
 * Read-only reply to an invite, naming the owning player and whether it was approved; the boxed
 * Boolean can be null.
 */
package net.renretro.client.generated;

import java.io.Serializable;

/**
 * Serializable data object for the InviteResponse type.
 */
public class InviteResponse implements Serializable {

  private static final long serialVersionUID = 1L;

  private Boolean approved;

  private String ownerPlayerId;

  public Boolean getApproved() {
    return approved;
  }

  public String getOwnerPlayerId() {
    return ownerPlayerId;
  }

}
