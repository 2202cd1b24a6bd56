package app.ui.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.exposure.FlaggedItem;
import app.ui.holder.SelectableViewHolder;

/**
 * List adapter over flagged items: an item's flag is its selection. The rows are made by the
 * models; clicks reach {@link #itemClickListener} through SelectableViewHolder.
 */
public abstract class ItemSelectableAdapter extends RecyclerView.Adapter<SelectableViewHolder> {

    public interface ItemClickListener {
        boolean onItemClick(View view, int position);
    }

    public ItemClickListener itemClickListener;

    protected final List<? extends FlaggedItem> items;

    /** 0 no selection, 1 single choice, 2 multiple choice. */
    private final int selectionMode;

    protected ItemSelectableAdapter(List<? extends FlaggedItem> items, int selectionMode, ItemClickListener listener) {
        this.items = items;
        this.selectionMode = selectionMode;
        this.itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return isValid(position) ? items.get(position) : null;
    }

    public int getSelectionMode() {
        return selectionMode;
    }

    public boolean isClickable(int position) {
        return isValid(position) && items.get(position).isVisible();
    }

    public boolean isSelectable(int position) {
        return isValid(position) && items.get(position).isSelectable();
    }

    public boolean isSelected(int position) {
        return isValid(position) && items.get(position).isFlagged();
    }

    public int getSelectedCount() {
        int count = 0;
        for (FlaggedItem item : items) {
            if (item.isFlagged()) count++;
        }
        return count;
    }

    /** First selected position, or -1. */
    public int getSelectedPosition() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isFlagged()) return i;
        }
        return -1;
    }

    public void toggleSelection(int position) {
        if (!isSelectable(position)) return;
        FlaggedItem item = items.get(position);
        item.setFlagged(!item.isFlagged());
        notifyItemChanged(position);
    }

    /** Single choice: flags only this position; the caller refreshes the rows. */
    public void selectPosition(int position) {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setFlagged(i == position);
        }
    }

    public void setSelectedPosition(int position) {
        selectPosition(position);
    }

    /** Single choice, refreshing the row that was selected and the new one. */
    public void selectItem(int position) {
        int old = getSelectedPosition();
        selectPosition(position);
        if (old >= 0 && old != position) notifyItemChanged(old);
        if (isValid(position)) notifyItemChanged(position);
    }

    /** Shows the item's flag as the row's activated and selected state. */
    protected void bindSelection(SelectableViewHolder holder, int position) {
        boolean selected = isSelected(position);
        holder.getView().setActivated(selected);
        holder.getView().setSelected(selected);
    }

    private boolean isValid(int position) {
        return position >= 0 && position < items.size();
    }
}
