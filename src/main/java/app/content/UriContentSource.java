/*
 * Content source backed by a single Uri, resolved through the Context it keeps.
 */
package app.content;

import android.content.Context;
import android.net.Uri;

class UriContentSource extends ContentSource {
  private Context context;
  private Uri uri;

  UriContentSource(ContentSource parent, Context context, Uri uri) {
    super(parent);
    this.context = context;
    this.uri = uri;
  }

  @Override
  public String getName() {
    // The name is looked up through DocumentQueries on every call; nothing is cached.
    return DocumentQueries.queryName(context, uri);
  }

  @Override
  public Uri getUri() {
    return uri;
  }
}
