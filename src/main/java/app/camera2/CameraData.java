/*
 * Mutable record of one camera body. The constructor and accessors handle the model type, sensor
 * size, pixel size and ISO and speed ranges, while seven public fields are filled directly by
 * CameraCatalog after construction when it loads or parses a camera. Only the nine constructor
 * values take part in equals, hashCode and toString.
 */
package app.camera2;

import kotlin.jvm.internal.Intrinsics;

/**
 * CameraCatalog keeps one of these as the payload of each camera DeviceData and reads its fields
 * one by one for JSON and pipe-string formatting.
 */
public final class CameraData {
  private String modelType;
  private double sensorW; // X dimension
  private double sensorH; // Y dimension

  private int pixelW;
  private int pixelH;

  private int isoMin;
  private int isoMax;
  private int speedMin;
  private int speedMax;

  /**
   * The public fields below are read and written directly by CameraCatalog with no range checks;
   * stopInc is the only one that gets a non-zero starting value.
   */
  public int indexCoC;
  public double customCoC; // The user's circle of confusion
  public int stopInc;
  public int focalEquiMode;
  public double stabStops;
  public boolean drone;
  public boolean favorite; // for users favorite

  /**
   * Sets stopInc to 220 and leaves the other public fields at 0, 0.0 or false. A null modelType is
   * rejected at once by the Kotlin check.
   */
  public CameraData(String modelType, double sensorW, double sensorH, int pixelW, int pixelH, int isoMin, int isoMax, int speedMin, int speedMax) {
    Intrinsics.checkNotNullParameter(modelType, "modelType");
    this.modelType = modelType;
    this.sensorW = sensorW;
    this.sensorH = sensorH;
    this.pixelW = pixelW;
    this.pixelH = pixelH;
    this.isoMin = isoMin;
    this.isoMax = isoMax;
    this.speedMin = speedMin;
    this.speedMax = speedMax;
    this.stopInc = 220;
  }

  /** Getter Iso Max *****************************************************************************/
  public int getIsoMax() {
    return isoMax;
  }

  /** Setter Iso Max *****************************************************************************/
  public void setIsoMax(int isoMax) {
    this.isoMax = isoMax;
  }

  /** Getter Iso Min *******************************************************************************/
  public int getIsoMin() {
    return isoMin;
  }

  /** Setter Iso Min *******************************************************************************/
  public void setIsoMin(int isoMin) {
    this.isoMin = isoMin;
  }

  /** Getter Model Type ****************************************************************************/
  public String getModelType() {
    return modelType;
  }

  /** Setter Model Type ****************************************************************************/
  public void setModelType(String modelType) {
    // Rejects null here too, so modelType stays non-null, which hashCode depends on.
    Intrinsics.checkNotNullParameter(modelType, "<set-?>");
    this.modelType = modelType;
  }

  /** Getter Pixel H *******************************************************************************/
  public int getPixelH() {
    return pixelH;
  }

  /** Setter Pixel H *******************************************************************************/
  public void setPixelH(int pixelH) {
    this.pixelH = pixelH;
  }

  /** Getter Pixel W *******************************************************************************/
  public int getPixelW() {
    return pixelW;
  }

  /** Setter Pixel W *******************************************************************************/
  public void setPixelW(int pixelW) {
    this.pixelW = pixelW;
  }

  /** Getter Sensor H ******************************************************************************/
  public double getSensorH() {
    return sensorH;
  }

  /** Setter Sensor H ******************************************************************************/
  public void setSensorH(double sensorH) {
    this.sensorH = sensorH;
  }

  /** Getter Sensor W ******************************************************************************/
  public double getSensorW() {
    return sensorW;
  }

  /** Setter Sensor W ******************************************************************************/
  public void setSensorW(double sensorW) {
    this.sensorW = sensorW;
  }

  /** Getter Speed Max ***************************************************************************/
  public int getSpeedMax() {
    return speedMax;
  }

  /** Setter Speed Max */
  public void setSpeedMax(int speedMax) {
    this.speedMax = speedMax;
  }

  /** Getter Speed Min ***************************************************************************/
  public int getSpeedMin() {
    return speedMin;
  }

  /** Setter Speed Min ***************************************************************************/
  public void setSpeedMin(int speedMin) {
    this.speedMin = speedMin;
  }

  /**
   * Lists only the nine constructor fields; public fields such as favorite do not appear.
   */
  public String toString() {
    return "DataCamera(modelType=" + modelType + ", sensorW=" + sensorW + ", sensorH=" + sensorH + ", pixelW=" + pixelW + ", pixelH=" + pixelH + ", isoMin=" + isoMin + ", isoMax=" + isoMax + ", speedMin=" + speedMin + ", speedMax=" + speedMax + ")";
  }

  /**
   * Two cameras are equal when all nine constructor values match. Public fields such as customCoC
   * or favorite are ignored, so cameras that differ only in them compare equal.
   */
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    } else if (!(other instanceof CameraData)) {
      return false;
    } else {
      CameraData otherCamera = (CameraData)other;
      if (!Intrinsics.areEqual(this.modelType, otherCamera.modelType)) {
        return false;
      } else if (Double.compare(this.sensorW, otherCamera.sensorW) != 0) {
        return false;
      } else if (Double.compare(this.sensorH, otherCamera.sensorH) != 0) {
        return false;
      } else if (this.pixelW != otherCamera.pixelW) {
        return false;
      } else if (this.pixelH != otherCamera.pixelH) {
        return false;
      } else if (this.isoMin != otherCamera.isoMin) {
        return false;
      } else if (this.isoMax != otherCamera.isoMax) {
        return false;
      } else if (this.speedMin != otherCamera.speedMin) {
        return false;
      } else {
        return this.speedMax == otherCamera.speedMax;
      }
    }
  }

  public int hashCode() {
    // Combines the same nine fields as equals with the usual 31 multiplier, so equal cameras hash
    // equally.
    return (((((((this.modelType.hashCode() * 31 + Double.hashCode(this.sensorW)) * 31 + Double.hashCode(this.sensorH)) * 31 + this.pixelW) * 31 + this.pixelH) * 31 + this.isoMin) * 31 + this.isoMax) * 31 + this.speedMin) * 31 + this.speedMax;
  }

}
