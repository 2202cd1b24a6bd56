/*
 * Caches the four text views of an info row, looked up by id once at construction. It relies on
 * SelectableViewHolder, given the InfoModel tracker, for click handling and activated state.
 */
package app.ui.holder;

import android.view.View;
import android.widget.TextView;

import app.ui.ResourceIds2;
import app.ui.adapter.InfoModel;

public class InfoViewHolder extends SelectableViewHolder {

    public final TextView titleView;
    public final TextView subtitleView;
    public final TextView detailView;
    public final TextView footerView;

    public InfoViewHolder(View view, InfoModel tracker) {
        super(view, tracker);
        titleView = view.findViewById(ResourceIds2.infoTitle);
        subtitleView = view.findViewById(ResourceIds2.infoSubtitle);
        detailView = view.findViewById(ResourceIds2.infoDetail);
        footerView = view.findViewById(ResourceIds2.infoFooter);
    }
}
