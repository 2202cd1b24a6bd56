package com.welrovel.android.photographerscompanion;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.material.navigation.NavigationView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as the launcher does (past the first-start dialog) and opens a screen from the
 * main screen's tile or drawer item, following the started intent into the next screen.
 */
final class AppRunner {

    private AppRunner() {
    }

    /** Preferences of MainActivity, which most screens share. */
    static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.class.getName(), Context.MODE_PRIVATE);
    }

    static MainActivity startMain() {
        prefs().edit().putInt("version", 181).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The intent that tile n (1 to 15) of the main screen starts. */
    static Intent tileIntent(int tile) {
        MainActivity main = startMain();
        int id = main.getResources().getIdentifier("tileViewId" + tile, "id", main.getPackageName());
        main.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** The intent that a drawer item of the main screen starts (null for a dialog). */
    static Intent drawerIntent(int itemId) {
        MainActivity main = startMain();
        ((NavigationView) main.findViewById(R.id.navigationViewId)).getMenu().performIdentifierAction(itemId, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        return intent != null ? intent : shadowOf(main).getNextStartedActivityForResult().intent;
    }

    /** Starts the screen behind tile n, as the main screen opens it. */
    static <T extends Activity> ActivityController<T> openTile(int tile, Class<T> screen) {
        return open(tileIntent(tile), screen);
    }

    /** Starts the screen that a drawer item opens. */
    static <T extends Activity> ActivityController<T> openDrawerItem(int itemId, Class<T> screen) {
        return open(drawerIntent(itemId), screen);
    }

    /** The text a TextView of the screen shows. */
    static String text(Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    static <T extends Activity> ActivityController<T> open(Intent intent, Class<T> screen) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }
}
