package com.welrovel.android.photographerscompanion;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.ui.CachedFragmentPagerAdapter;
import app.ui.ExternalLinks;
import app.ui.LocaleManager;
import app.ui.ResourceIds2;
import app.ui.ResourceIds3;
import app.ui.ResourceIds4;
import app.ui.ResourceIds5;
import app.ui.ScreenMetrics;
import app.ui.ViewHelper;

import java.util.Locale;

/**
 * Hosts two tabbed pages and shares the visible page's summary under a camera header. Display
 * options come from the preferences file named after MainActivity.
 */
public class MacroActivity extends AppCompatActivity implements View.OnClickListener
{
    // Variables.
    private final ScreenMetrics appState = new ScreenMetrics(this);
    private ViewHelper screenHelper;
    private boolean immersiveMode = false;
    /**
     * Records whether the keep-screen-on flag was added, so onDestroy clears it only in that case.
     */
    private boolean keepScreenOn = false;

    /**
     * Created in loadPreferences, which must run before setupViews. setupViews reads the camera
     * and lens models from it immediately.
     */
    private ExposureTable cameraInfo;
    private MacroPagerAdapter pagerAdapter = null;

    /* Private methods. */
    // Get preferences.
    private void loadPreferences()
    {
        // Get shared preferences file.
        SharedPreferences appPreferences = getSharedPreferences(MainActivity.class.getName(), Context.MODE_PRIVATE);

        // Get immersive mode.
        this.immersiveMode = appPreferences.getBoolean("ImmersiveMode", false);

        // Set flag to keep screen on.
        if (this.keepScreenOn = appPreferences.getBoolean("DisableTurnOffScreen", false))
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Get table data.
        this.cameraInfo = new ExposureTable(this);
    }

    // Setup fragment views.
    private void setupViews()
    {
        // Get scale factor.
        this.appState.loadMetrics();

        // Fill view with layout.
        setContentView(ResourceIds3.activityMacro);

        // Create objects.
        this.screenHelper = new ViewHelper(this, this, this.appState.scale);

        // Setup toolbar.
        this.screenHelper.setupToolbar(ResourceIds2.toolbarMacro, ResourceIds5.macroTitle);

        // Instantiate a ViewPager and a PagerAdapter.
        ViewPager viewPager = findViewById(ResourceIds2.viewPager);
        if (this.pagerAdapter == null)
            this.pagerAdapter = new MacroPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(this.pagerAdapter);

        // Setup PageChangeListener.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }

            // Only the selection reaches the adapter, which stores it as the current page. No
            // event fires for the page shown first, so currentPage starts at 0.
            @Override
            public void onPageSelected(int position)
            {
                // Inform the adapter of the selected page.
                pagerAdapter.destroyFragment(position);
            }
        });

        // Setup TabLayout.
        TabLayout tabLayout = findViewById(ResourceIds2.tabLayout);
        // Must follow setAdapter, because the tabs are built from the adapter attached at that
        // moment.
        tabLayout.setupWithViewPager(viewPager);

        // Display camera description.
        this.screenHelper.setText(ResourceIds2.textCamera, String.format("%s %s%s", this.cameraInfo.camera.cameraEntry.getCompanyName(),
                this.cameraInfo.camera.cameraEntry.getModelName(), this.cameraInfo.cameraSuffix));

        // Display full lens description.
        this.screenHelper.setText(ResourceIds2.textLens, String.format("%s %s",this.cameraInfo.lens.result.getCompanyName(),
                this.cameraInfo.lens.result.getModelName()));
    }

    // Update resources to a specific locale.
    @SuppressWarnings("deprecation")
    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration)
    {
        // Update configuration.
        if (Build.VERSION.SDK_INT <= 25)
        {
            // Only API 25 and below push the override (locale) into the resources directly; newer
            // levels rely on the context wrapped in attachBaseContext. The superclass always
            // receives the argument.
            Resources resources = getResources();

            resources.updateConfiguration(overrideConfiguration, resources.getDisplayMetrics());
        }

        // Call superclass.
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    // Attach context.
    @Override
    protected void attachBaseContext(Context base)
    {
        // Call superclass with the locale-wrapped context.
        super.attachBaseContext(LocaleManager.wrapContext(base));
    }

    // Dynamic Layout handling: used to change orientation from code.
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // Call superclass.
        super.onConfigurationChanged(newConfig);

        // Get the intent that started this activity.
        Intent currentIntent = getIntent();
        // The same intent, with its extras, is reused to restart without animation. Since addFlags
        // ORs bits, repeated changes leave the flags unchanged.
        currentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);

        // and finish this activity.
        finish();

        // This activity will then be re-created with the new orientation.
        startActivity(currentIntent);
    }

    // Create Activity.
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Call superclass.
        super.onCreate(savedInstanceState);

        // Log event.
        Logger.log("-> Enter Macro");

        // Load saved preferences.
        loadPreferences();

        // Link up to the view in XML.
        setupViews();
    }

    // Create options menu.
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate menu.
        getMenuInflater().inflate(ResourceIds4.firstResId, menu);

        // Return result.
        return true;
    }

    // Destroy activity.
    @Override
    public void onDestroy()
    {
        // Call superclass.
        super.onDestroy();

        // Log event.
        Logger.log("-> Exit Macro");

        // Release screen lock.
        if (this.keepScreenOn)
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Release resources.
        ViewHelper.releaseView(findViewById(ResourceIds2.layoutMacro));
    }

    // Handle selection of item on options menu.
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection.
        switch (item.getItemId())
        {
            // Manage back button.
            case android.R.id.home:
                getOnBackPressedDispatcher().onBackPressed();
                return true;
            // Open Help.
            case ResourceIds2.actionHelp:
                // "Macro" is the help topic key for this screen.
                new ExternalLinks(this).openHelp("Macro");
                return true;
            // Share results.
            case ResourceIds2.actionShare:
                // Add full text to the string.
                String fullText = PhotoUtils.formatLocale(Locale.getDefault(),"%s %s (x%.1f)\n\n",
                        this.cameraInfo.camera.cameraEntry.getCompanyName(), this.cameraInfo.camera.cameraEntry.getModelName(), this.cameraInfo.getCropFactor())
                        + this.pagerAdapter.getCurrentText();

                // Create share intent.
                Intent sendIntent = ViewHelper.createShareIntent(getString(ResourceIds5.shareWith),
                        this.pagerAdapter.getCurrentTitle(), fullText);
                // Send the share intent.
                startActivity(sendIntent);
                // The shared text is "maker name (xN.N)", a blank line, then the page summary. A
                // crop factor of 1.5 appears as "(x1.5)". An empty summary still shares the
                // header.
                return true;
            default:
                // Items not handled here go to the superclass.
                return super.onOptionsItemSelected(item);
        }
    }

    // Perform click actions.
    @Override
    public void onClick(View view)
    {

    }

    // When activity is paused.
    @Override
    public void onPause()
    {
        // Call superclass.
        super.onPause();
    }

    // When activity is resumed.
    @Override
    public void onResume()
    {
        // Call superclass.
        super.onResume();

    }

    // Start activity.
    @Override
    public void onStart()
    {
        // Call superclass.
        super.onStart();
    }

    // Stop activity.
    @Override
    public void onStop()
    {
        // Call superclass.
        super.onStop();
    }

    // Setup immersive mode after first full draw of the window.
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        // Call superclass.
        super.onWindowFocusChanged(hasFocus);

        // If focus is gained, setup full screen mode.
        if (hasFocus && this.immersiveMode)
            ViewHelper.setupImmersive(getWindow().getDecorView());
    }

    // Class implementing a pager adapter.
    private class MacroPagerAdapter extends CachedFragmentPagerAdapter
    {
        // Variables.
        private final String[] titles;
        /**
         * Index into titles and into the cached fragments. It stays 0 until a page is selected.
         */
        private int currentPage = 0;

        // Constructor.
        private MacroPagerAdapter(FragmentManager fm)
        {
            // Call superclass.
            super(fm);

            // Set page titles.
            this.titles = getString(ResourceIds5.macroTabs).split("\\|");
        }

        // Return the number of pages available in the adapter.
        @Override
        public int getCount()
        {
            // This fixed count must match the cases in createFragment and getCurrentText. The tab
            // string must yield at least this many titles.
            return 2;
        }

        // Set the title.
        @Override
        public CharSequence getPageTitle(int position)
        {
            // No bounds check. split drops trailing empty strings, so "A|" yields one title and
            // position 1 throws.
            return this.titles[position];
        }

        @Override
        public Fragment createFragment(int position)
        {
            // Each call builds a new fragment with the shared scale. Positions outside 0 to 1
            // return null.
            switch (position)
            {
                case 0:
                    MainScreen eeFragment = new MainScreen();
                    eeFragment.setScale(appState.scale);
                    return eeFragment;
                case 1:
                    MacroTextFragment elFragment = new MacroTextFragment();
                    elFragment.setScale(appState.scale);
                    return elFragment;
                default:
                    return null;
            }
        }

        // Record the selected page number.
        @Override
        public void destroyFragment(int position)
        {
            // Record page number.
            this.currentPage = position;
        }

        // Get the title of the current page.
        public String getCurrentTitle()
        {
            return this.titles[this.currentPage];
        }

        // Get the summary text of the currently visible fragment.
        public String getCurrentText()
        {
            // Declare variable.
            String outputText = "";

            // Exit if invalid page.
            if (this.currentPage >= getCount())
                return outputText;

            // Get reference to the current fragment.
            Fragment currentFragment = getCachedFragment(this.currentPage);

            // Exit if the fragment is invalid.
            if (getCachedFragment(this.currentPage) == null)
                return outputText;

            try
            {
                // Page 0 must be the depth-of-field fragment and page 1 the text fragment, as
                // created above. A mismatch is absorbed by the catch below.
                switch (this.currentPage)
                {
                    case 0:
                        MainScreen eeFragment = (MainScreen) currentFragment;
                        outputText = eeFragment.buildShareText();
                        break;
                    case 1:
                        MacroTextFragment elFragment = (MacroTextFragment) currentFragment;
                        outputText = elFragment.getSummaryText();
                        break;
                }
            } catch (ClassCastException ignored) {
            }

            // Empty when the page is out of range, the fragment is not cached, or the cast fails.
            return outputText;
        }
    }
}
