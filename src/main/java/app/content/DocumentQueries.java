package app.content;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

final class DocumentQueries {

  private DocumentQueries() {}

  /**
   * The display name of a document, or null when the provider has none or the query fails.
   */
  static String queryName(Context context, Uri uri) {
    try (Cursor cursor = context.getContentResolver().query(uri, new String[] {OpenableColumns.DISPLAY_NAME}, null, null, null)) {
      if (cursor != null && cursor.moveToFirst()) {
        return cursor.getString(0);
      }
    } catch (Exception e) {
      return null;
    }
    return null;
  }
}
