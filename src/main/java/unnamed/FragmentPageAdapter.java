/*
 * Serves fragments as PagerAdapter pages and keeps them in the FragmentManager by detaching
 * instead of removing them. Each page is looked up by a tag built from the container id and
 * position; it is re-attached if found and built with createFragment otherwise. Changes from
 * instantiateItem and destroyItem build up in one pending transaction that finishUpdate commits
 * and runs. Only the primary page has its menu and user-visible hint turned on, and no pager state
 * is saved.
 */
package unnamed;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class FragmentPageAdapter extends PagerAdapter {
    private final FragmentManager fragmentManager;
    private FragmentTransaction transaction = null;
    private Fragment primaryFragment = null;

    /**
     * Called only when the manager holds no fragment with the page's tag.
     */
    public abstract Fragment createFragment(int i);

    public FragmentPageAdapter(FragmentManager fragmentManager2) {
        this.fragmentManager = fragmentManager2;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        // One transaction gathers every add, attach and detach until finishUpdate commits it.
        if (this.transaction == null) {
            this.transaction = this.fragmentManager.beginTransaction();
        }
        long userData = (long) position;
        // For container id 7 and position 2 the tag is "android:switcher:7:2", so the same page
        // maps to the same fragment every time.
        String name = fragmentTag(container.getId(), userData);
        Fragment fragment = this.fragmentManager.findFragmentByTag(name);
        if (fragment != null) {
            this.transaction.attach(fragment);
        } else {
            fragment = createFragment(position);
            this.transaction.add(container.getId(), fragment, fragmentTag(container.getId(), userData));
        }
        // New or re-attached pages start hidden, and setPrimaryItem turns the current one back on.
        if (fragment != this.primaryFragment) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        if (this.transaction == null) {
            this.transaction = this.fragmentManager.beginTransaction();
        }
        // Detaching keeps the fragment in the manager, so instantiateItem can find it again by
        // tag.
        this.transaction.detach((Fragment) object);
    }

    @Override
    public final void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != this.primaryFragment) {
            // The old primary page is hidden before the new one is shown, so at most one page has
            // its hint on.
            if (this.primaryFragment != null) {
                this.primaryFragment.setMenuVisibility(false);
                this.primaryFragment.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            this.primaryFragment = fragment;
        }
    }

    @Override
    public final void finishUpdate(ViewGroup container) {
        if (this.transaction != null) {
            // Commits even after the host's state has been saved, then runs the transaction at
            // once so the fragments' views exist when isViewFromObject compares them.
            this.transaction.commitAllowingStateLoss();
            this.transaction = null;
            this.fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public final Parcelable saveState() {
        // Nothing is saved, and restoreState ignores what it is given.
        return null;
    }

    @Override
    public final void restoreState(Parcelable parcelable, ClassLoader classLoader) {
    }

    private static String fragmentTag(int viewId, long index) {
        return "android:switcher:" + viewId + ":" + index;
    }
}
