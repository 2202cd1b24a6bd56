/*
 * Keeps a row's image and label views, found once by id, while the ImageLabelModel tracker given
 * to SelectableViewHolder decides clicks and selection state.
 */
package app.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.ResourceIds2;
import app.ui.adapter.ImageLabelModel;

public class ImageLabelViewHolder extends SelectableViewHolder {

    public final ImageView imageView;
    public final TextView labelView;

    public ImageLabelViewHolder(View view, ImageLabelModel tracker) {
        super(view, tracker);
        imageView = view.findViewById(ResourceIds2.image);
        labelView = view.findViewById(ResourceIds2.label);
    }

}
