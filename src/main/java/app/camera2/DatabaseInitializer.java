package app.camera2;

import android.app.Activity;

/**
 * Empties both catalogs before the databases are rebuilt, since loadCameras and loadLenses add to
 * what is already loaded and the callers reload right after rewriting the files.
 */
public final class DatabaseInitializer {
  public static final DatabaseInitializer instance = new DatabaseInitializer();

  private DatabaseInitializer() {
  }

  public void initialize(Activity activity) {
    CameraCatalog.getDevices().clear();
    LensCatalog.getDevices().clear();
  }
}
