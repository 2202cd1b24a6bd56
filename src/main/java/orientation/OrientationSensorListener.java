/*
 * Merges accelerometer and magnetometer events into a rotation matrix for the callback. The latest
 * reading of each sensor is kept, and the matrix is computed only once both have arrived; events
 * from other sensors are ignored. Accuracy changes are passed straight through, without the
 * sensor.
 */
package orientation;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Combines the accelerometer and magnetometer readings into a rotation matrix for the callback.
 */
public class OrientationSensorListener implements SensorEventListener {
    private final OrientationCallback callback;
    /**
     * Copies of the latest readings, null until the first event of that sensor type arrives.
     */
    private float[] gravity;
    private float[] geomagnetic;

    public OrientationSensorListener(OrientationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
            gravity = event.values.clone();
        else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
            geomagnetic = event.values.clone();
        else
            return;
        if (gravity != null && geomagnetic != null) {
            // A new matrix each time: the consumer remaps it in place.
            float[] rotation = new float[9];
            // getRotationMatrix returns false when it cannot compute a matrix, and the callback is
            // skipped for that event.
            if (SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic))
                callback.onSensorChanged(rotation);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        callback.onAccuracyChanged(accuracy);
    }
}
