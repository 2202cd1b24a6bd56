/*
 * Immutable pairing of a company name, a model name and a type code with an untyped payload;
 * CameraCatalog stores it with a CameraData payload under a key made from the two names.
 */
package app.camera2;

import kotlin.jvm.internal.Intrinsics;

public final class DeviceData {
  private final String companyName;
  private final String modelName;
  /**
   * saveCameras2 counts "U" as a user model and any other value with the rest; loadCameras takes
   * the value from each model's DataType.
   */
  private final String type; // U, R
  /**
   * May be null: the constructor does not check it, and equals, hashCode and toString all handle
   * null.
   */
  private final Object data;

  public DeviceData(String companyName, String modelName, String type, Object data) {
    Intrinsics.checkNotNullParameter(companyName, "companyName");
    Intrinsics.checkNotNullParameter(modelName, "modelName");
    Intrinsics.checkNotNullParameter(type, "type");
    this.companyName = companyName;
    this.modelName = modelName;
    this.type = type;
    this.data = data;
  }

  /** Getter Companies name ************************************************************************/
  public String getCompanyName() {
    return companyName;
  }

  /** Getter Obj Models Data **********************************************************************/
  public Object getData() {
    return data;
  }

  /** Getter Models name ***************************************************************************/
  public String getModelName() {
    return modelName;
  }

  /** Getter Type Data *****************************************************************************/
 public String getType() {
    return type;
  }

  /**
   * All four fields count, with data compared through its own equals, so two distinct devices
   * holding equal CameraData payloads are equal.
   */
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    } else if (!(other instanceof DeviceData)) {
      return false;
    } else {
      DeviceData otherDevice = (DeviceData)other;
      if (!Intrinsics.areEqual(this.companyName, otherDevice.companyName)) {
        return false;
      } else if (!Intrinsics.areEqual(this.modelName, otherDevice.modelName)) {
        return false;
      } else if (!Intrinsics.areEqual(this.type, otherDevice.type)) {
        return false;
      } else {
        return Intrinsics.areEqual(this.data, otherDevice.data);
      }
    }
  }

  public int hashCode() {
    // A null payload contributes 0, and the other three fields are non-null by construction, so
    // hashing never dereferences null.
    return ((this.companyName.hashCode() * 31 + this.modelName.hashCode()) * 31 + this.type.hashCode()) * 31 + (this.data == null ? 0 : this.data.hashCode());
  }

  public String toString() {
    return "DataDevice(companyName=" + this.companyName + ", modelName=" + this.modelName + ", type=" + this.type + ", data=" + this.data + ")";
  }

}
