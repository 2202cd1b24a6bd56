/*
 * Feeds a wheel from a String array: the item count is the array length and each index shows that
 * entry, so an index must lie in 0 to length − 1.
 */
package wheel;

import android.content.Context;

/** A wheel adapter over an array of labels. */
public class StringWheelAdapter extends TextWheelAdapter {
    private final String[] items;

    public StringWheelAdapter(Context context, String[] items) {
        super(context);
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    protected CharSequence getItemText(int index) {
        return items[index];
    }
}
