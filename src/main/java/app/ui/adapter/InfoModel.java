/*
 * Binds a list of AngleValues to rows inflated from list_row_info through InfoViewHolder, with the
 * selection state applied by ItemSelectableAdapter through bindSelection.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.welrovel.android.photographerscompanion.R;

import java.util.List;

import app.exposure.AngleValues;
import app.ui.holder.InfoViewHolder;
import app.ui.holder.SelectableViewHolder;

/**
 * Multiple-choice table of sensitivity rows.
 */
public class InfoModel extends ItemSelectableAdapter {

    public InfoModel(List<AngleValues> items, ItemClickListener listener) {
        // Passes 2, as DetailModel does.
        super(items, 2, listener);
    }

    @NonNull
    @Override
    public SelectableViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new InfoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_info, parent, false), this);
    }

    @Override
    public void onBindViewHolder(@NonNull SelectableViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder always builds an InfoViewHolder.
        InfoViewHolder row = (InfoViewHolder) holder;
        AngleValues item = (AngleValues) items.get(position);
        // Plain setText, unlike DetailModel, so any markup in these labels shows as literal text.
        row.titleView.setText(item.getWholeLabel());
        row.subtitleView.setText(item.getDegreeLabel());
        row.detailView.setText(item.getAngleLabel());
        row.footerView.setText(item.getCountLabel());
        bindSelection(holder, position);
    }
}
