/*
 * Holds the image and label views of one row, found by id in the item view, with clicks and
 * selection handled by SelectableViewHolder through an ImageLabelSecondaryModel tracker.
 */
package app.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.ResourceIds2;
import app.ui.adapter.ImageLabelSecondaryModel;

public class ImageLabelItemViewHolder extends SelectableViewHolder {

    public final ImageView imageView;
    public final TextView labelView;

    public ImageLabelItemViewHolder(View view, ImageLabelSecondaryModel tracker) {
        super(view, tracker);
        imageView = view.findViewById(ResourceIds2.image);
        labelView = view.findViewById(ResourceIds2.label);
    }

}
