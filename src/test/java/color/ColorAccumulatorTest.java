package color;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The light meter's colour sums: each channel of every pixel, the alpha left out.
 */
@RunWith(RobolectricTestRunner.class)
public class ColorAccumulatorTest {

    @Test
    public void sumsEachChannelWithoutAlpha() {
        ColorAccumulator sums = new ColorAccumulator();
        sums.addPixel(Color.argb(128, 10, 20, 30));
        sums.addPixel(Color.argb(255, 1, 200, 3));
        assertEquals(11, sums.sumRed, 0);
        assertEquals(220, sums.sumGreen, 0);
        assertEquals(33, sums.sumBlue, 0);
    }
}
