/*
 * Abstract named, URI-backed content source with an optional parent; fromUri builds a root
 * UriContentSource that has no parent.
 */
package app.content;

import android.content.Context;
import android.net.Uri;

public abstract class ContentSource {
  private final ContentSource parent;

  ContentSource(ContentSource parent) {
    this.parent = parent;
  }

  public abstract String getName();

  public abstract Uri getUri();

  public static ContentSource fromUri(Context context, Uri uri) {
    return new UriContentSource(null, context, uri);
  }
}
