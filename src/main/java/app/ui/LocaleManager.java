package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import com.welrovel.android.photographerscompanion.MainActivity;

import java.util.Locale;

/**
 * Utility class for managing locale settings and setup for the application.
 *
 * This class follows the singleton pattern and provides methods to:
 * - Access the index in the language code arrays
 * - Get or set language codes
 * - Handle locale configurations and persistence
 */
public final class LocaleManager {
    /**
     * Singleton instance of LocaleManager.
     */
    public static final LocaleManager INSTANCE = new LocaleManager();

    // System language and country codes, captured on the first wrap
    private static String currentLanguage = "";
    private static String currentCountry = "";

    private LocaleManager() {}

    /**
     * Retrieves the index of the current application language.
     * This method finds the position of the current language code in the ordered list of available languages.
     * 
     * @return The index position of the current language in the language codes array, 
     *         or 0 if the current language is not found in the available languages.
     */
    public static int getLanguageIndex() {
        String string = Locale.getDefault().getLanguage();
        // Each entry takes three characters (two letters plus "|"), so the match position divided
        // by 3 is the array index. For example, "de" is found at 6 and gives 2. An unknown code
        // gives -1, clamped to 0, and an empty code also gives 0. "zh" always yields 14, never 15.
        // Keep this string in the same order as getLanguageCodes.
        return Math.max(0, "en|cs|de|es|fr|it|nl|pl|pt|ru|sl|tr|vi|ar|zh|zh".indexOf(string)) / 3;
    }

    /**
     * Returns an array of language codes supported by the application.
     * 
     * @return An array of String objects containing ISO 639-1 language codes for all supported languages.
     */
    public static String[] getLanguageCodes() {
        // Index order must match getLanguageIndex and getCountryCodes. "zh" appears twice, and the
        // two entries differ only by the country code at the same index.
        return new String[]{"en", "cs", "de", "es", "fr", "it", "nl", "pl", "pt", "ru", "sl", "tr", "vi", "ar", "zh", "zh"};
    }

    /**
     * Returns an array of country codes corresponding to each language in the getLanguageCodes() array.
     * 
     * The array contains country codes for all languages supported by the application in the same order as the language codes.
     * 
     * Supported country codes:
     * - en (English) - ""
     * - cs (Czech) - ""
     * - de (German) - ""
     * - es (Spanish) - ""
     * - fr (French) - ""
     * - it (Italian) - ""
     * - nl (Dutch) - ""
     * - pl (Polish) - ""
     * - pt (Portuguese) - ""
     * - ru (Russian) - ""
     * - sl (Slovenian) - ""
     * - tr (Turkish) - ""
     * - vi (Vietnamese) - ""
     * - ar (Arabic) - ""
     * - zh (Chinese) - ""
     * - zh (Chinese) - "TW"
     * 
     * @return An array containing country codes as strings.
     */
    public static String[] getCountryCodes() {
        // Same length (16) and order as getLanguageCodes. Only the last entry, paired with the
        // second "zh", has a country.
        return new String[]{"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "TW"};
    }

    /**
     * Retrieves the saved locale information from SharedPreferences.
     * 
     * This method reads the language preference from the application's SharedPreferences.
     * If no language preference has been saved, it defaults to the system's default language and country.
     * 
     * @param context The context used to access SharedPreferences
     * @return A string representing the locale in the format "languageCode-countryCode",
     *         or the default system locale if no preference is saved.
     */
    private final String getSavedLocale(Context context) {
        // Stored as "language-country", and read in private mode. The fallback uses the current
        // default locale, which wrapContext may already have replaced, so it reflects the last
        // locale applied, not necessarily the system one. An empty country gives e.g. "en-".
        return context.getSharedPreferences(MainActivity.class.getName(), 0).getString("language", Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry());
    }

    /**
     * Persists the user's locale preferences to SharedPreferences.
     *
     * This method saves the language and country code in a format "language-country"
     * to the application's shared preferences for later retrieval.
     *
     * @param context The context used to access shared preferences
     * @param pLanguage The language code to be saved (e.g., "en")
     * @param pCountry The country code to be saved (e.g., "US")
     */
    private void persistLocale(Context context, String pLanguage, String pCountry) {
        SharedPreferences.Editor editor = context.getSharedPreferences(MainActivity.class.getName(), 0).edit();
        // Read back by splitting on "-", so neither code may contain a hyphen. apply() makes the
        // new value visible to readers in this process at once and writes to disk in the
        // background.
        editor.putString("language", pLanguage + "-" + pCountry);
        editor.apply();
    }

    /**
     * Saves the application's locale to the preferences.
     *
     * It should be called when a user changes language in the app settings.
     *
     * @param pContext Application or activity context used to access shared preferences
     * @param pLanguage Language code (e.g., "en" for English)
     * @param pCountry Country code (e.g., "US" for United States)
     */
    public static void setLocale(Context pContext, String pLanguage, String pCountry) {
        // Only stores the choice. Nothing changes until a later wrapContext call.
        INSTANCE.persistLocale(pContext, pLanguage, pCountry);
    }

    /**
     * Wraps the provided context with the appropriate locale settings.
     * 
     * This method checks the saved locale from shared preferences and applies
     * it to the context. It handles both newer SDK versions (API 24+) and
     * older versions with different methods of locale setup.
     *
     * @param pContext The base context to be wrapped with locale settings
     * @return A new context with appropriate locale configuration applied
     */
    public static Context wrapContext(Context pContext) {
        LocaleManager localeUtilInstance = INSTANCE;
        String savedLocale = localeUtilInstance.getSavedLocale(pContext);
        // Limit -1 keeps a trailing empty part, so "zh-" gives ["zh", ""] and "zh-TW" gives ["zh",
        // "TW"]. No hyphen, or more than one, leaves the country empty.
        String[] locale = savedLocale.split("-", -1);
        String localeLanguage = locale[0];
        String localeCountry = "";
        if (locale.length == 2) {
            localeCountry = locale[1];
        }
        // The system language and country are captured only on the first call. This must happen
        // before Locale.setDefault below replaces the default.
        if (currentLanguage.length() == 0) {
            String systemLanguage = Locale.getDefault().getLanguage();
            currentLanguage = systemLanguage;
            String systemCountry = Locale.getDefault().getCountry();
            currentCountry = systemCountry;
        }
        // Returns the context untouched when the default locale already matches, as on later calls
        // after a switch.
        if (Locale.getDefault().getLanguage().equals(localeLanguage) && Locale.getDefault().getCountry().equals(localeCountry)) {
            return pContext;
        }
        Locale newLocale = new Locale(localeLanguage, localeCountry);
        // This is process-wide: getLanguageIndex, the getSavedLocale fallback and all formatting
        // with Locale.getDefault() see the new locale from here on.
        Locale.setDefault(newLocale);
        if (Build.VERSION.SDK_INT >= 24) {
            return localeUtilInstance.createLocaleContext(pContext, newLocale);
        }
        return localeUtilInstance.updateLocaleLegacy(pContext, newLocale);
    }

    /**
     * Creates a new context with the specified locale settings.
     * 
     * This method is used on Android API 24 and above to properly apply language and region
     * settings. It creates a new configuration context with the provided locale.
     * 
     * @param context the base context
     * @param locale the locale to be applied
     * @return a new context with the specified locale settings
     */
    private final Context createLocaleContext(Context context, Locale locale) {
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        // The locale is carried by the returned context, not by the one passed in.
        Context localeContext = context.createConfigurationContext(configuration);
        return localeContext;
    }

    /**
     * Updates the locale of the provided context for older Android versions (pre-API 24).
     * 
     * This method is used as a fallback for Android versions before 7.0 (API 24).
     * It sets the locale on the resources configuration and returns the original context.
     * 
     * @param context The original context to be updated
     * @param locale The locale to set in the context
     * @return The original context
     */
    private final Context updateLocaleLegacy(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }
}
