/*
 * Shows each LabeledUri's label in a row from list_row_image_label and sets that row's image from
 * the selection state kept by ItemSelectableAdapter.
 */
package app.ui.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.welrovel.android.photographerscompanion.R;

import java.util.ArrayList;

import app.exposure.LabeledUri;
import app.ui.holder.ImageLabelViewHolder;
import app.ui.holder.SelectableViewHolder;

/**
 * Single-choice list of labels (the ringtones); the selected row shows the mark drawable.
 */
public class ImageLabelModel extends ItemSelectableAdapter {

    /**
     * One drawable, shared by whichever rows are selected at bind time.
     */
    private final Drawable mark;

    public ImageLabelModel(ArrayList<LabeledUri> items, Drawable mark, ItemClickListener listener) {
        // Passes 1 where the multiple-choice tables pass 2.
        super(items, 1, listener);
        this.mark = mark;
    }

    @NonNull
    @Override
    public SelectableViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ImageLabelViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_image_label, parent, false), this);
    }

    @Override
    public void onBindViewHolder(@NonNull SelectableViewHolder holder, int position) {
        ImageLabelViewHolder row = (ImageLabelViewHolder) holder;
        row.labelView.setText(((LabeledUri) items.get(position)).getLabel());
        // Rows are recycled, so an unselected row must get null here to clear a mark left from an
        // earlier binding.
        row.imageView.setImageDrawable(isSelected(position) ? mark : null);
        bindSelection(holder, position);
    }
}
