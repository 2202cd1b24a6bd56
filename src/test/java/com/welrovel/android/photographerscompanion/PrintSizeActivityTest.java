/*
 * Robolectric tests check the print size screen's image and print DPI, pixel counts, viewing
 * distance and pixel size for the default camera in metric and inch units, together with its share
 * and help menu and the kept format. The seed helper writes the unit and the stored format item
 * before each activity is built, so the activity reads them on creation. The format wheel is moved
 * with DepthOfFieldActivityTest.drag by one item. Because the viewing distance scales with the
 * print's long side, that side gets 2502 px in every format checked here.
 */
package com.welrovel.android.photographerscompanion;

import static com.welrovel.android.photographerscompanion.AppRunner.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import antistatic.spinnerwheel.AbstractWheel;

/**
 * Print size screen (tile 15) for the default CANON EOS 700D (5184 x 3456 px). The print DPI is
 * the one a 1′ eye resolves at the viewing distance 1.3737 · the print's long side.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintSizeActivityTest {

    private static void seed(int unitDistance, int printSizeItem) {
        // The unit lives in the app-wide preferences and the format item in the activity's own
        // preferences file; commit() writes synchronously, so both are there before build() runs.
        AppRunner.prefs().edit().putInt("UnitDistance", unitDistance).commit();
        RuntimeEnvironment.getApplication().getSharedPreferences(PrintSizeActivity.class.getName(), Context.MODE_PRIVATE)
                .edit().putInt("PrintSizeItem", printSizeItem).commit();
    }

    private static PrintSizeActivity build() {
        return Robolectric.buildActivity(PrintSizeActivity.class, AppRunner.tileIntent(15)).setup().get();
    }

    @Test
    public void formatGivesImageAndPrintDpi() {
        seed(0, 3);
        PrintSizeActivity activity = AppRunner.openTile(15, PrintSizeActivity.class).get();
        // 10 x 15 cm: 5184 px over 15 cm; viewing distance 1.3737 · 15 cm, pixel 0.00029 · 20.6 cm
        assertEquals("10x15", ((TextView) ((AbstractWheel) activity.findViewById(R.id.printSizeNumberPicker)).getChildAt(1)).getText().toString());
        assertEquals("CANON EOS 700D", text(activity, R.id.CurrentCameraText));
        assertEquals("EOS 700D: 5184 × 3456 px", text(activity, R.id.CameraNameText));
        // 5184 px / 15 cm × 2.54 = 877.8, giving 878 DPI; 5184 × 3456 gives 17.9 MP.
        assertEquals("878 DPI (17.9 MP)", text(activity, R.id.ImageDpiText));
        // 2502 px / 15 cm × 2.54 = 423.7, giving 424 DPI; 2502 × 1668 gives 4.2 MP.
        assertEquals("424 DPI (4.2 MP)", text(activity, R.id.PrintDpiText));
        assertEquals("2502 x 1668 px", text(activity, R.id.pixelCountText));
        // 1.3737 × 15 cm = 20.6 cm.
        assertEquals("20.6 cm", text(activity, R.id.diagonalText));
        // 0.00029 × 20.6 cm = 0.00597 cm, shown as 0.006 cm.
        assertEquals("0.006 cm", text(activity, R.id.pixelSizeText));
        // the next format, 11 x 15 cm, once the wheel stops
        DepthOfFieldActivityTest.drag(activity.findViewById(R.id.printSizeNumberPicker), 1);
        // The 11 cm side gets 1835 px at the same 424 DPI, and 2502 × 1835 gives 4.6 MP.
        assertEquals("424 DPI (4.6 MP)", text(activity, R.id.PrintDpiText));
        assertEquals("2502 x 1835 px", text(activity, R.id.pixelCountText));
    }

    @Test
    public void imperialUnitsTakeTheInchFormats() {
        seed(1, 3);
        PrintSizeActivity activity = build();
        // 4 x 12 in
        assertEquals("in", ((TextView) ((AbstractWheel) activity.findViewById(R.id.printSizeUnitNumberPicker)).getChildAt(1)).getText().toString());
        // 5184 / 12 in = 432 DPI.
        assertEquals("432 DPI (17.9 MP)", text(activity, R.id.ImageDpiText));
        // 2502 / 12 in = 208.5, giving 209 DPI; 2502 × 834 gives 2.1 MP.
        assertEquals("209 DPI (2.1 MP)", text(activity, R.id.PrintDpiText));
        assertEquals("2502 x 834 px", text(activity, R.id.pixelCountText));
        // 1.3737 × 12 in = 16.5 in, and 0.00029 × 16.5 = 0.0048, shown as 0.005 in.
        assertEquals("16.5 in", text(activity, R.id.diagonalText));
        assertEquals("0.005 in", text(activity, R.id.pixelSizeText));
        // a stored item past the 37 inch formats is the last one, 27 x 41 in
        seed(1, 40);
        activity = build();
        // The 41 in long side gives 5184 / 41 = 126 DPI and a distance of 1.3737 × 41 = 56.3 in.
        assertEquals("126 DPI (17.9 MP)", text(activity, R.id.ImageDpiText));
        assertEquals("2502 x 1648 px", text(activity, R.id.pixelCountText));
        assertEquals("56.3 in", text(activity, R.id.diagonalText));
    }

    @Test
    public void menuSharesTheResultsAndOpensHelp() {
        seed(0, 3);
        PrintSizeActivity activity = build();
        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("Share print size", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Print size", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text repeats the screen's values under the camera line, with the crop rounded
        // to x1.6.
        assertEquals("CANON EOS 700D (x1.6, 5184 x 3456 px) 878 DPI (17.9 MP)\n\nPrint size 10x15 cm\nPrint: 424 DPI (4.2 MP)\n"
                + "Pixels: 2502 x 1668 px\nViewing distance: 20.6 cm\nPixel size: 0.006 cm\n", share.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(activity).clickMenuItem(R.id.action_help);
        assertEquals("https://sites.google.com/view/examplesite/help/printsize", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void chosenFormatIsKeptBetweenStarts() {
        seed(0, 3);
        ActivityController<PrintSizeActivity> controller = Robolectric.buildActivity(PrintSizeActivity.class, AppRunner.tileIntent(15)).setup();
        DepthOfFieldActivityTest.drag(controller.get().findViewById(R.id.printSizeNumberPicker), 1);
        controller.pause().stop().destroy();
        PrintSizeActivity activity = build();
        // 1835 px is the 11 x 15 cm result, so the dragged item was stored and restored, not the
        // seeded item 3.
        assertEquals("2502 x 1835 px", text(activity, R.id.pixelCountText));
    }
}
