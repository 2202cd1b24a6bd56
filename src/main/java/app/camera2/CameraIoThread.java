package app.camera2;

import android.app.Activity;

import kotlin.jvm.internal.Intrinsics;

/**
 * Thread con i metodi di caricamento e salvataggio dei dati
 *
 * @property activity @return : Activity attuale
 */
public final class CameraIoThread extends Thread {
  private final Activity activity;

  public CameraIoThread(Activity activity) {
      super();
    Intrinsics.checkNotNullParameter(activity, "activity");
    this.activity = activity;
  }

  /**
   * run is not overridden, so each method works on whichever thread calls it.
   */
  public void loadCameras() {
    CameraCatalog.Companion.loadCameras(activity);
  }

  public void runOtherDatabase() {
    LensCatalog.Companion.loadLenses(activity);
  }

  public void saveCameras() {
    CameraCatalog.Companion.saveCameras2(activity);
  }

}
