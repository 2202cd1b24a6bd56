/*
 * Mutable record of one lens. The focal range, aperture range and minimum focus are set only by
 * the constructor and exposed through getters, while six public fields hold a count and several
 * flags. Equality, hashing and the text form use only the five constructor values.
 */
package app.camera2;

public final class LensData {
  private double focalMin;
  private double focalMax;
  private double apertureMax;
  private double apertureMin;
  private int focusMin;

  /**
   * Callers change these public fields directly, and they take no part in equals or hashCode, so
   * lenses that differ only here compare equal.
   */
  public int count;
  public boolean enabled;
  public boolean zoom;
  public int units;
  public boolean stabilized;
  public boolean lockedFocal;

  /**
   * Arguments come in the order focalMin, focalMax, apertureMax, apertureMin, focusMin, with
   * apertureMax before apertureMin. count starts at 1 and enabled at true, while zoom, units,
   * stabilized and lockedFocal stay 0 or false.
   */
  public LensData(double focalMin, double focalMax, double apertureMax, double apertureMin, int focusMin) {
    this.focalMin = focalMin;
    this.focalMax = focalMax;
    this.apertureMax = apertureMax;
    this.apertureMin = apertureMin;
    this.focusMin = focusMin;
    this.count = 1;
    this.enabled = true;
  }

  /** Getter Aperture Max ******************************************************************************/
  public double getApertureMax() {
    return apertureMax;
  }

  /** Getter Aperture Min **************************************************************************/
  public double getApertureMin() {
    return apertureMin;
  }

  /** Getter Focal Max *****************************************************************************/
  public double getFocalMax() {
    return focalMax;
  }

  /** Getter Focal Min *****************************************************************************/
  public double getFocalMin() {
    return focalMin;
  }

  /** Getter Focus Min *****************************************************************************/
  public int getFocusMin() {
    return focusMin;
  }

  public String toString() {
    return "DataLens(focalMin=" + this.focalMin + ", focalMax=" + this.focalMax + ", apertureMax=" + this.apertureMax + ", apertureMin=" + this.apertureMin + ", focusMin=" + this.focusMin + ")";
  }

  /**
   * Double.compare on the four doubles lets NaN match NaN and keeps 0.0 apart from -0.0,
   * consistent with Double.hashCode below.
   */
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    } else if (!(other instanceof LensData)) {
      return false;
    } else {
      LensData otherLens = (LensData)other;
      if (Double.compare(this.focalMin, otherLens.focalMin) != 0) {
        return false;
      } else if (Double.compare(this.focalMax, otherLens.focalMax) != 0) {
        return false;
      } else if (Double.compare(this.apertureMax, otherLens.apertureMax) != 0) {
        return false;
      } else if (Double.compare(this.apertureMin, otherLens.apertureMin) != 0) {
        return false;
      } else {
        return this.focusMin == otherLens.focusMin;
      }
    }
  }

  public int hashCode() {
    // Built from the same five fields as equals, so equal lenses hash equally.
    return ((((Double.hashCode(this.focalMin) * 31 + Double.hashCode(this.focalMax)) * 31 + Double.hashCode(this.apertureMax)) * 31 + Double.hashCode(this.apertureMin)) * 31 + this.focusMin);
  }
}
