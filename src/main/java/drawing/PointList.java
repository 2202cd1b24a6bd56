package drawing;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A list of points drawn in one call as round dots.
 */
public class PointList {
    private final float[] coordinates;
    private int count = 0;

    /**
     * @param capacity the most points the list will hold
     */
    public PointList(int capacity) {
        coordinates = new float[2 * capacity];
    }

    public void addPoint(int x, int y) {
        coordinates[2 * count] = x;
        coordinates[2 * count + 1] = y;
        count++;
    }

    /**
     * Draws every point as a dot of the given diameter.
     */
    public void drawPoints(Canvas canvas, float size, int color) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStrokeWidth(size);
        paint.setStrokeCap(Paint.Cap.ROUND);
        canvas.drawPoints(coordinates, 0, 2 * count, paint);
    }
}
