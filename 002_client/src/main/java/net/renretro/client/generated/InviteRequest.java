/*
 * Read-only invite request naming its sender and whether it is approved; approved is a boxed
 * Boolean, so it can be null.
 */
package net.renretro.client.generated;

import java.io.Serializable;

/**
 * Serializable data object for the InviteRequest type.
 */
public class InviteRequest implements Serializable {

  private static final long serialVersionUID = 1L;

  private Boolean approved;

  private String sentFromPlayerId;

  public Boolean getApproved() {
    return approved;
  }

  public String getSentFromPlayerId() {
    return sentFromPlayerId;
  }

}
