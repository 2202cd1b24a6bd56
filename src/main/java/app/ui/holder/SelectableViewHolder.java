/*
 * Base row holder that sends clicks on the item view to the tracker and copies the tracker's
 * selection into the view's activated and selected flags. A click first asks whether the position
 * is clickable, then calls the item listener, and redraws the selection only when that listener
 * returns true.
 */
package app.ui.holder;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.ItemSelectableAdapter;

public abstract class SelectableViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

	public final View view;

	protected final ItemSelectableAdapter tracker;

	public SelectableViewHolder(View v, ItemSelectableAdapter tracker) {
		super(v);
		this.view = v;
		this.tracker = tracker;

		// Registering here gives every subclass click routing without extra wiring.
		getView().setOnClickListener(this);
	}

	/**
	 * Elevation applied while the item is activated; 0 disables elevation changes.
	 */
	public float getElevation() {
		return 0;
	}

	public final View getView() {
		return view != null ? view : this.itemView;
	}

	public final int getItemPosition() {
		return this.getAdapterPosition();
	}

	public void refreshSelection() {
		final int position = this.getItemPosition();
		// Positions the tracker rejects keep whatever activated state the view already has.
		if (!tracker.isSelectable(position)) return;
		boolean isActivated = tracker.isSelected(position);
		// Work happens only on a mismatch: an activated view that is no longer selected is
		// deactivated and, if getElevation returns 4, drops to elevation 0.
		if ((getView().isActivated() && !isActivated) || (!getView().isActivated() && isActivated)) {
			getView().setActivated(isActivated);
			getView().setSelected(isActivated);

			if (getView().isActivated() && getElevation() > 0) {
				ViewCompat.setElevation(itemView, (float)getElevation());
			} else if (getElevation() > 0){
				ViewCompat.setElevation(itemView, (float)0);
			}
		}
	}

	@Override
	public void onClick(View v) {

		final int position = this.getItemPosition();
		if (!tracker.isClickable(position)) return;

		final ItemSelectableAdapter.ItemClickListener itemClickListener = tracker.itemClickListener;
		// A missing listener or a false return leaves the view unchanged.
		if (itemClickListener != null && itemClickListener.onItemClick(v, position)) {
			refreshSelection();
		}

	}

	@Override
	public boolean onLongClick(View v) {
		return false;
	}

}
