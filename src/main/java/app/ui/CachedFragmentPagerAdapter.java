package app.ui;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.Iterator;
import java.util.Set;
import java.util.WeakHashMap;

public abstract class CachedFragmentPagerAdapter extends FragmentStatePagerAdapter {
    private final FragmentManager fragmentManager;
    /**
     * Raw WeakHashMap from position (as Integer) to fragment. Keys are weak: Integer.valueOf
     * caches only -128..127, so entries for higher positions can disappear once nothing else holds
     * that Integer.
     */
    private final WeakHashMap cachedFragments;

    public CachedFragmentPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
        this.fragmentManager = fragmentManager;
        cachedFragments = new WeakHashMap();
    }

    /**
     * Linear scan for the position whose cached fragment is this exact instance, compared by
     * identity rather than equals. Returns -1 if no position holds it.
     */
    private int findPosition(Fragment fragment) {
        Set keys = cachedFragments.keySet();
        Iterator it = keys.iterator();
        while (it.hasNext()) {
            Integer key = (Integer) it.next();
            if (key != null && cachedFragments.get(key) != null && cachedFragments.get(key) == fragment) {
                return key.intValue();
            }
        }
        return -1;
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int i, Object obj) {
        super.destroyItem(viewGroup, i, obj);
        // Drops the cache entry for position i after the superclass call. A position that was
        // never cached is ignored.
        if (cachedFragments.containsKey(Integer.valueOf(i))) {
            cachedFragments.remove(Integer.valueOf(i));
        }
    }

    @Override
    public int getItemPosition(Object obj) {
        if ((obj instanceof Fragment) && findPosition((Fragment) obj) >= 0) {
            // -2 is POSITION_NONE, -1 is POSITION_UNCHANGED
            return !this.fragmentManager.getFragments().contains(obj) ? -1 : -2;
        }
        return super.getItemPosition(obj);
    }

    public abstract Fragment createFragment(int i);

    public abstract void destroyFragment(int i);

    @Override
    public Fragment getItem(int i) {
        // Every call creates a fresh fragment and replaces any fragment cached earlier at position
        // i.
        Fragment fragment = createFragment(i);
        cachedFragments.put(Integer.valueOf(i), fragment);
        return fragment;
    }

    /**
     * Returns null for a position that was never cached or has since been removed.
     */
    public Fragment getCachedFragment(int i) {
        return (Fragment) cachedFragments.get(Integer.valueOf(i));
    }

    /**
     * Calls destroyFragment once per cached position, in no defined order. destroyFragment must
     * not add or remove cache entries, or the key iterator throws ConcurrentModificationException.
     */
    public void destroyAll() {
        Set keys = cachedFragments.keySet();
        Iterator it = keys.iterator();
        while (it.hasNext()) {
            destroyFragment(((Number) it.next()).intValue());
        }
    }
}
