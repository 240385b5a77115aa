/*
 * Serializable value object holding a version check result: an optional beta access URL and two
 * flags, one for beta membership and one for version support. It can be filled through the
 * all-fields constructor, through setters after the no-argument constructor, or through the nested
 * Builder. equals, hashCode and toString all work over the same three fields.
 */
package net.renretro.client.generated;

import java.io.Serializable;
import java.util.Objects;
import java.util.StringJoiner;

import org.jetbrains.annotations.NotNull;

public class IsSupportedVersionResponse implements Serializable {

  private static final long serialVersionUID = 1L;

  private String betaAccessUrl;

  @NotNull
  private Boolean inBeta;

  @NotNull
  private Boolean versionSupported;

  public IsSupportedVersionResponse() {

  }

  public IsSupportedVersionResponse(String betaAccessUrl, Boolean inBeta, Boolean versionSupported) {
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
    // Compares exact runtime classes, so an instance never equals an instance of a subclass, even
    // when all three fields match.
    if (obj == null || getClass() != obj.getClass()) return false;
    IsSupportedVersionResponse that = (IsSupportedVersionResponse) obj;
    return Objects.equals(betaAccessUrl, that.betaAccessUrl) && Objects.equals(inBeta, that.inBeta) && Objects.equals(versionSupported, that.versionSupported);
  }

  @Override
  public int hashCode() {
    // Hashes the same three fields that equals compares, so equal objects get equal hash codes.
    return Objects.hash(betaAccessUrl, inBeta, versionSupported);
  }

  @Override
  public String toString() {
    // Null fields are left out. With betaAccessUrl null, inBeta true and versionSupported false,
    // the result is { inBeta: true, versionSupported: false }. With all three null, only the
    // prefix and suffix remain: "{  }".
    final StringJoiner joiner = new StringJoiner(", ", "{ ", " }");
    if (betaAccessUrl != null) {
      // Only the URL is wrapped in quotes; the two Boolean values are printed bare.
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
   * Setters return the builder for chaining. build() checks nothing, so any field never set is
   * null in the result.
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

    public IsSupportedVersionResponse build() {
      return new IsSupportedVersionResponse(betaAccessUrl, inBeta, versionSupported);
    }

  }

}
