package orientation;

/**
 * Receives the device orientation from OrientationSensorListener.
 */
public interface OrientationCallback {
    /**
     * @param rotationMatrix the 3x3 rotation matrix from the latest gravity and magnetic readings
     */
    void onSensorChanged(float[] rotationMatrix);

    void onAccuracyChanged(int accuracy);
}
