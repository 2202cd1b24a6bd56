/*
 * Holds the five text views of a detail row, found by id once at construction so that binding code
 * can set them directly. Clicks and selection come from SelectableViewHolder through the
 * DetailModel tracker.
 */
package app.ui.holder;

import android.view.View;
import android.widget.TextView;

import app.ui.ResourceIds2;
import app.ui.adapter.DetailModel;

public class DetailViewHolder extends SelectableViewHolder {

    public final TextView titleView;
    public final TextView subtitleView;
    public final TextView detailView;
    public final TextView footerView;
    public final TextView badgeView;

    public DetailViewHolder(View view, DetailModel tracker) {
        super(view, tracker);
        // Each lookup yields null if the inflated layout lacks that id.
        titleView = view.findViewById(ResourceIds2.detailTitle);
        subtitleView = view.findViewById(ResourceIds2.detailSubtitle);
        detailView = view.findViewById(ResourceIds2.detailText);
        footerView = view.findViewById(ResourceIds2.detailFooter);
        badgeView = view.findViewById(ResourceIds2.detailBadge);
    }
}
