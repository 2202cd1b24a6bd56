/*
 * Binds a list of ExposureValues to rows inflated from list_row_detail, one DetailViewHolder per
 * row. Each of the five texts of a row goes through ViewHelper.setHtmlText, and the selection
 * state is left to ItemSelectableAdapter through bindSelection.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.welrovel.android.photographerscompanion.R;

import java.util.List;

import app.exposure.ExposureValues;
import app.ui.ViewHelper;
import app.ui.holder.DetailViewHolder;
import app.ui.holder.SelectableViewHolder;

/**
 * Multiple-choice table of ND filter rows; the labels carry HTML (whole stops in bold).
 */
public class DetailModel extends ItemSelectableAdapter {

    public DetailModel(List<ExposureValues> items, ItemClickListener listener) {
        // Passes 2 where the single-choice lists pass 1; the base class keeps the list as items.
        super(items, 2, listener);
    }

    @NonNull
    @Override
    public SelectableViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DetailViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_detail, parent, false), this);
    }

    @Override
    public void onBindViewHolder(@NonNull SelectableViewHolder holder, int position) {
        // Both casts hold only because onCreateViewHolder always builds a DetailViewHolder and the
        // list holds ExposureValues; another holder or item type would throw ClassCastException
        // here.
        DetailViewHolder row = (DetailViewHolder) holder;
        ExposureValues item = (ExposureValues) items.get(position);
        ViewHelper.setHtmlText(row.titleView, item.getStopLabel());
        ViewHelper.setHtmlText(row.subtitleView, item.getNdLabel());
        ViewHelper.setHtmlText(row.detailView, item.getDensityLabel());
        ViewHelper.setHtmlText(row.footerView, item.getLowTime());
        ViewHelper.setHtmlText(row.badgeView, item.getHighTime());
        bindSelection(holder, position);
    }
}
