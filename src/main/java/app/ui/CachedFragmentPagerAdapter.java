/*
 * Keeps a map from page position to the fragment shown there, beside the state-saving pager
 * adapter, so callers can reach the fragment of a live page. getItem and instantiateItem fill the
 * map, destroyItem removes entries, and getItemPosition and destroyAll read it. Subclasses build
 * the fragments in createFragment and release them in destroyFragment.
 */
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
     * Keys are boxed positions and values the fragments returned for them; getItem and
     * instantiateItem both write an entry for a position, and the later put wins.
     */
    private final WeakHashMap cachedFragments;

    public CachedFragmentPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
        this.fragmentManager = fragmentManager;
        cachedFragments = new WeakHashMap();
    }

    /**
     * Scans every key and compares values by identity, so an equal but distinct fragment is not
     * found; returns the matching position or -1.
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
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // Drops the cache entry for the position after the superclass call. A position that was
        // never cached is ignored.
        if (cachedFragments.containsKey(Integer.valueOf(position))) {
            cachedFragments.remove(Integer.valueOf(position));
        }
    }

    @Override
    public int getItemPosition(Object object) {
        if ((object instanceof Fragment) && findPosition((Fragment) object) >= 0) {
            // For a cached fragment, one still listed by the manager yields POSITION_NONE so the
            // pager recreates its page, and one not listed yields POSITION_UNCHANGED.
            return !this.fragmentManager.getFragments().contains(object) ? POSITION_UNCHANGED : POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object fragment = super.instantiateItem(container, position);
        // A fragment that the manager restored after a rotation never passed getItem; it is
        // cached too.
        cachedFragments.put(Integer.valueOf(position), fragment);
        return fragment;
    }

    public abstract Fragment createFragment(int position);

    public abstract void destroyFragment(int position);

    @Override
    public Fragment getItem(int position) {
        // Every call creates a fresh fragment and replaces any fragment cached earlier at the
        // position.
        Fragment fragment = createFragment(position);
        cachedFragments.put(Integer.valueOf(position), fragment);
        return fragment;
    }

    public Fragment getCachedFragment(int position) {
        // Returns null for a position never cached or already removed by destroyItem.
        return (Fragment) cachedFragments.get(Integer.valueOf(position));
    }

    public void destroyAll() {
        // Calls destroyFragment for each cached position but leaves the map itself unchanged;
        // entries go only through destroyItem.
        Set keys = cachedFragments.keySet();
        Iterator it = keys.iterator();
        while (it.hasNext()) {
            destroyFragment(((Number) it.next()).intValue());
        }
    }
}
