package color;

import android.graphics.Color;

/**
 * Sums the red, green and blue channels of the pixels it is given. CameraController only uses the
 * ratios of the three sums.
 */
public final class ColorAccumulator {
    public double sumRed;
    public double sumGreen;
    public double sumBlue;

    public ColorAccumulator() {
    }

    public void addPixel(int argb) {
        sumRed += Color.red(argb);
        sumGreen += Color.green(argb);
        sumBlue += Color.blue(argb);
    }
}
