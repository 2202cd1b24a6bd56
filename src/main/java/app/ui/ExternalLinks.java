/*
 * Opens web pages, the store listing, a share sheet and an email composer on behalf of one
 * activity. Most public methods build a URL and hand it to openUrl, which fires an ACTION_VIEW
 * intent and turns a missing handler or a security refusal into a short toast. The site-based
 * links choose a language-specific path from the default locale's language code and use the
 * English path for any other language. Every entry point does nothing visible when the activity
 * given to the constructor is null.
 */
package app.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.util.Locale;
import java.util.Objects;

/**
 * Class that implements the external links functions.
 */
public final class ExternalLinks {

    /**
     * May be null; each method checks it before use, either directly or by going through openUrl.
     */
    private final Activity activity;

    public ExternalLinks(Activity activity) {
        this.activity = activity;
    }

    /**
     * Exceptions from startActivity are caught rather than passed up, so a device with no app for
     * the URL shows a short toast instead of crashing; the toast is built on the application
     * context.
     */
    private void openUrl(String url) {
        if (activity != null) {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException error) {
                Toast.makeText(activity.getApplicationContext(), util.TextHelper.toMessage(
                        "Connexion error!\n\n" + Objects.requireNonNull(error.getLocalizedMessage())
                ), Toast.LENGTH_SHORT).show();
            } catch (SecurityException error) {
                Toast.makeText(activity.getApplicationContext(), util.TextHelper.toMessage(
                        "Connexion error!\n\n" + Objects.requireNonNull(error.getLocalizedMessage())
                ), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public final void openFacebook() {
        openUrl("https://www.facebook.com/example.page");
    }

    public final void openGlossary() {
        // Example: with a German default locale the result is the base address followed by
        // -de/glossar, while an English or Japanese locale gives the base address followed by
        // /glossary.
        final StringBuilder builder = new StringBuilder("https://sites.google.com/view/examplesite");
        final String language = Locale.getDefault().getLanguage();
        if (language != null) {
            switch (language) {
                case "it":
                    builder.append("-it/glossario");
                    break;
                case "de":
                    builder.append("-de/glossar");
                    break;
                case "fr":
                    builder.append("-fr/glossaire");
                    break;
                case "es":
                    builder.append("-es/glosario");
                    break;
                default:
                    builder.append("/glossary");
                    break;
            }
        } else {
            builder.append("/glossary");
        }
        openUrl(builder.toString());
    }

    /**
     * The topic becomes an extra path segment after the language-specific help page, lowercased
     * with the default locale; for example, a French locale and topic Exposure give the base
     * address, then -fr/aide/exposure. A null topic opens the help page itself. The topic is not
     * encoded, so a slash in it adds further path segments.
     */
    public final void openHelp(String topic) {
        final StringBuilder builder = new StringBuilder("https://sites.google.com/view/examplesite");
        final String language = Locale.getDefault().getLanguage();
        if (language != null) {
            switch (language) {
                case "it":
                    builder.append("-it/aiuto");
                    break;
                case "de":
                    builder.append("-de/hilfe");
                    break;
                case "fr":
                    builder.append("-fr/aide");
                    break;
                case "es":
                    builder.append("-es/ayuda");
                    break;
                default:
                    builder.append("/help");
                    break;
            }
        } else {
            builder.append("/help");
        }
        if (topic != null) {
            builder.append("/").append(topic.toLowerCase(Locale.getDefault()));
        }
        openUrl(builder.toString());
    }

    public final void openInstagram() {
        openUrl("https://instagram.com/example.account?r=nametag");
    }

    /**
     * A product is lowercased with the default locale and appended as a path segment, as
     * openHelp does with its topic; null opens the shop page.
     */
    public final void openShop(String product) {
        final StringBuilder builder = new StringBuilder("https://sites.google.com/view/examplesite");
        final String language = Locale.getDefault().getLanguage();
        if (language != null) {
            switch (language) {
                case "it":
                    builder.append("-it/negozio");
                    break;
                case "de":
                    // The escape is an a with umlaut, written as an escape so the source file
                    // encoding does not matter; it is passed to Uri.parse as is.
                    builder.append("-de/gesch\u00e4ft");
                    break;
                case "fr":
                    builder.append("-fr/boutique");
                    break;
                case "es":
                    builder.append("-es/tienda");
                    break;
                default:
                    builder.append("/shop");
                    break;
            }
        } else {
            builder.append("/shop");
        }
        if (product != null) {
            builder.append("/").append(product.toLowerCase(Locale.getDefault()));
        }
        openUrl(builder.toString());
    }

    public final void showCredits() {
        openUrl("https://sites.google.com/view/examplesite/credits");
    }

    /**
     * Builds a market-scheme link from this app's package name; when no store app can handle it,
     * openUrl shows its error toast.
     */
    public final void showRating() {
        if (activity != null) {
            openUrl("market://details?id=" + activity.getPackageName());
        }
    }

    /**
     * Starts the intent directly rather than through openUrl, so an exception from startActivity
     * reaches the caller here. The share content is two localized strings plus a store web address
     * built from the package name.
     */
    public final void showShare() {
        if (activity != null) {
            activity.startActivity(ViewHelper.createShareIntent(activity.getString(common.StringIds.secondaryTitle6),
                    activity.getString(common.StringIds.appName),
                    "https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
        }
    }

    public final void showSupport() {
        openUrl("https://sites.google.com/view/examplesite/support");
    }

    public final void openYoutube() {
        openUrl("https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID");
    }

    /**
     * Checks resolveActivity before starting, instead of catching ActivityNotFoundException as
     * openUrl does. The bare mailto data restricts handlers to mail apps, and the recipient is
     * supplied through EXTRA_EMAIL.
     */
    public final void sendEmail() {
        if (activity != null) {
            // This text is sent as EXTRA_TEXT, the message body, not as a subject: two line
            // breaks, then an app and version label.
            final String subject = "\n\nPhotographer's companion Pro Android v1.8.4";
            final Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "contact@mail.example" });
            intent.putExtra(Intent.EXTRA_TEXT, subject);
            intent.setData(Uri.parse("mailto:"));
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intent);
            } else {
                Toast.makeText(activity.getApplicationContext(),
                        "There is no application that support this action", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
