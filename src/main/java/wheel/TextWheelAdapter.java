package wheel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import antistatic.spinnerwheel.adapters.WheelViewAdapter;

/**
 * A wheel adapter whose items are labels. Each item is inflated from the text layout when one is
 * set, else from the item layout, else it is a plain TextView; the label goes into the view with
 * the item text id when that is set, else into the root when it is a TextView.
 */
public abstract class TextWheelAdapter implements WheelViewAdapter {
    protected final Context context;
    private int itemResource;
    private int itemTextResource;
    private int textResource;

    protected TextWheelAdapter(Context context) {
        this.context = context;
    }

    /** The layout of each item, used when no text layout is set. */
    public void setItemResource(int itemResource) {
        this.itemResource = itemResource;
    }

    /** The id of the TextView inside the item layout that takes the label. */
    public void setItemTextResource(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    /** The layout of each item; it wins over the item layout. */
    public void setTextResource(int textResource) {
        this.textResource = textResource;
    }

    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        int layout = textResource != 0 ? textResource : itemResource;
        View view = convertView != null ? convertView
                : layout != 0 ? LayoutInflater.from(context).inflate(layout, parent, false)
                : new TextView(context);
        View label = itemTextResource != 0 ? view.findViewById(itemTextResource) : view;
        if (label instanceof TextView) {
            ((TextView) label).setText(getItemText(index));
        }
        return view;
    }
}
