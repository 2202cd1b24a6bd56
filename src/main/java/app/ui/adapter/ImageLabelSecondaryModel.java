/*
 * Shows each TextItem's text in a row from list_row_image_label, the same layout ImageLabelModel
 * uses, but through ImageLabelItemViewHolder. The image of a row follows the selection state kept
 * by ItemSelectableAdapter.
 */
package app.ui.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.welrovel.android.photographerscompanion.R;

import java.util.ArrayList;

import app.exposure.TextItem;
import app.ui.holder.ImageLabelItemViewHolder;
import app.ui.holder.SelectableViewHolder;

/**
 * Single-choice list of texts (the languages); the selected row shows the mark drawable.
 */
public class ImageLabelSecondaryModel extends ItemSelectableAdapter {

    private final Drawable mark;

    public ImageLabelSecondaryModel(ArrayList<TextItem> items, Drawable mark, ItemClickListener listener) {
        // Passes 1, as ImageLabelModel does.
        super(items, 1, listener);
        this.mark = mark;
    }

    @NonNull
    @Override
    public SelectableViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ImageLabelItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_image_label, parent, false), this);
    }

    @Override
    public void onBindViewHolder(@NonNull SelectableViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder always builds an ImageLabelItemViewHolder.
        ImageLabelItemViewHolder row = (ImageLabelItemViewHolder) holder;
        row.labelView.setText(((TextItem) items.get(position)).getText());
        // Null on an unselected row clears a mark that a recycled row may still show.
        row.imageView.setImageDrawable(isSelected(position) ? mark : null);
        bindSelection(holder, position);
    }
}
