package app.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import app.exposure.NamedItem;
import app.ui.holder.TextViewHolder;

/**
 * Select in a list: a tap on a row goes through the row's holder to the list's listener, which
 * selects the row as the camera search does; the old row loses the mark.
 */
@RunWith(RobolectricTestRunner.class)
public class ListSelectionTest {

    private TextModel model;

    @Test
    public void tapSelectsOneRowAtATime() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<NamedItem> items = new ArrayList<>();
        items.add(new NamedItem(false, "CANON EOS 700D"));
        items.add(new NamedItem(false, "NIKON D750"));
        items.add(new NamedItem(false, "SONY A7 III"));
        model = new TextModel(items, (view, position) -> {
            model.selectItem(position);
            return true;
        });
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(model);
        activity.setContentView(list);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        ShadowLooper.idleMainLooper();

        TextViewHolder second = (TextViewHolder) list.findViewHolderForAdapterPosition(1);
        assertEquals("NIKON D750", second.textView.getText().toString());
        second.itemView.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, model.getSelectedPosition());
        assertTrue(list.findViewHolderForAdapterPosition(1).itemView.isActivated());

        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        ShadowLooper.idleMainLooper();
        list.layout(0, 0, 480, 800);
        assertEquals(2, model.getSelectedPosition());
        assertEquals(1, model.getSelectedCount());
        assertTrue(list.findViewHolderForAdapterPosition(2).itemView.isActivated());
        assertFalse(list.findViewHolderForAdapterPosition(1).itemView.isActivated());
    }
}
