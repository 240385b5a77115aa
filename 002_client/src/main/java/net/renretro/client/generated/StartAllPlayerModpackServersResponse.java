/*
 * Serializable value object for the start-all-servers response, carrying an optional beta access
 * URL plus a beta flag and a version-supported flag. Instances come from the all-fields
 * constructor, from setters after the no-argument constructor, or from the nested Builder.
 * equality, hashing and the text form are all based on those three fields.
 */
package net.renretro.client.generated;

import java.io.Serializable;
import java.util.Objects;
import java.util.StringJoiner;

import org.jetbrains.annotations.NotNull;

public class StartAllPlayerModpackServersResponse implements Serializable {

  private static final long serialVersionUID = 1L;

  private String betaAccessUrl;

  @NotNull
  private Boolean inBeta;

  @NotNull
  private Boolean versionSupported;

  public StartAllPlayerModpackServersResponse() {

  }

  public StartAllPlayerModpackServersResponse(String betaAccessUrl, Boolean inBeta, Boolean versionSupported) {
    this.betaAccessUrl = betaAccessUrl;
    this.inBeta = inBeta;
    this.versionSupported = versionSupported;
  }

  public String getBetaAccessUrl() {
    return betaAccessUrl;
  }

  public void setBetaAccessUrl(String betaAccessUrl) {
    this.betaAccessUrl = betaAccessUrl;
  }

  public Boolean getInBeta() {
    return inBeta;
  }

  public void setInBeta(Boolean inBeta) {
    this.inBeta = inBeta;
  }

  public Boolean getVersionSupported() {
    return versionSupported;
  }

  public void setVersionSupported(Boolean versionSupported) {
    this.versionSupported = versionSupported;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    // The exact-class check keeps subclass instances unequal to this class even when their fields
    // match.
    if (obj == null || getClass() != obj.getClass()) return false;
    StartAllPlayerModpackServersResponse that = (StartAllPlayerModpackServersResponse) obj;
    return Objects.equals(betaAccessUrl, that.betaAccessUrl) && Objects.equals(inBeta, that.inBeta) && Objects.equals(versionSupported, that.versionSupported);
  }

  @Override
  public int hashCode() {
    // Uses the same fields as equals, which keeps equal instances on equal hash codes.
    return Objects.hash(betaAccessUrl, inBeta, versionSupported);
  }

  @Override
  public String toString() {
    // Each null field is skipped. A URL of "x" with both flags null prints as { betaAccessUrl: "x"
    // }, and an instance with every field null prints as "{  }".
    final StringJoiner joiner = new StringJoiner(", ", "{ ", " }");
    if (betaAccessUrl != null) {
      joiner.add("betaAccessUrl: \"" + betaAccessUrl + "\"");
    }
    if (inBeta != null) {
      joiner.add("inBeta: " + inBeta);
    }
    if (versionSupported != null) {
      joiner.add("versionSupported: " + versionSupported);
    }
    return joiner.toString();
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Chained setters collect values, and build() passes them to the all-fields constructor
   * unchecked, so unset fields end up null.
   */
  public static class Builder {

    private String betaAccessUrl;

    private Boolean inBeta;

    private Boolean versionSupported;

    public Builder setBetaAccessUrl(String betaAccessUrl) {
      this.betaAccessUrl = betaAccessUrl;
      return this;
    }

    public Builder setInBeta(Boolean inBeta) {
      this.inBeta = inBeta;
      return this;
    }

    public Builder setVersionSupported(Boolean versionSupported) {
      this.versionSupported = versionSupported;
      return this;
    }

    public StartAllPlayerModpackServersResponse build() {
      return new StartAllPlayerModpackServersResponse(betaAccessUrl, inBeta, versionSupported);
    }

  }

}
