/*
 * Shows a single-choice list of names, one text row each; the selection is held in the items' own
 * flags through the base adapter, and each bind sets the name and then the row's selection state.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.welrovel.android.photographerscompanion.R;

import java.util.ArrayList;

import app.exposure.NamedItem;
import app.ui.holder.SelectableViewHolder;
import app.ui.holder.TextViewHolder;

/**
 * Single-choice list of names.
 */
public class TextModel extends ItemSelectableAdapter {

    public TextModel(ArrayList<NamedItem> items, ItemClickListener listener) {
        // Mode 1 is single choice in the base adapter.
        super(items, 1, listener);
    }

    @NonNull
    @Override
    public SelectableViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TextViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_text, parent, false), this);
    }

    @Override
    public void onBindViewHolder(@NonNull SelectableViewHolder holder, int position) {
        ((TextViewHolder) holder).textView.setText(((NamedItem) items.get(position)).getName());
        // Setting both states on every bind keeps a recycled row from showing the previous item's
        // highlight.
        bindSelection(holder, position);
    }
}
