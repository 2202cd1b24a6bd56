/*
 * Holds the single text view of a plain text row, with clicks and selection inherited from
 * SelectableViewHolder through its TextModel tracker.
 */
package app.ui.holder;

import android.view.View;
import android.widget.TextView;

import app.ui.ResourceIds2;
import app.ui.adapter.TextModel;

public class TextViewHolder extends SelectableViewHolder {

    public final TextView textView;

    public TextViewHolder(View view, TextModel tracker) {
        super(view, tracker);
        textView = view.findViewById(ResourceIds2.text);
    }
}
