/*
 * Supplies ViewPager pages as fragments created by a subclass, and keeps each destroyed page's
 * saved state so a fragment recreated at that position starts from it. instantiateItem and
 * destroyItem only queue adds and removes on one shared transaction, which finishUpdate commits.
 * Both lists are indexed by page position and padded with nulls as needed. setPrimaryItem moves
 * menu visibility and the user-visible hint to the current page, and saveState and restoreState
 * carry the saved states and live fragments across recreation.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class StatefulFragmentPagerAdapter extends PagerAdapter {
  private final FragmentManager fragmentManager;
  private FragmentTransaction currentTransaction = null;
  /**
   * Saved state per position; null where a page was never destroyed.
   */
  protected ArrayList<Fragment.SavedState> savedStates = new ArrayList<Fragment.SavedState>();
  /**
   * Live fragment per position; set to null by destroyItem.
   */
  protected ArrayList<Fragment> fragments = new ArrayList<Fragment>();
  private Fragment currentPrimary = null;

  public StatefulFragmentPagerAdapter(FragmentManager fm) {
    fragmentManager = fm;
  }

  public abstract Fragment createItem(int position);

  // the kind of page at a position; subclasses with several kinds of page override it
  public int getItemType(int position) {
    return 0;
  }

  // called once fragments and savedStates were reordered to match the data
  public void syncFragments() {
    notifyDataSetChanged();
  }

  // instantiates the page at the given position
  @Override
  public final Object instantiateItem(ViewGroup container, int position) {
    // A fragment still alive at this position is reused without touching the transaction.
    if (fragments.size() > position) {
      Fragment f = fragments.get(position);
      if (f != null) {
        return f;
      }
    }

    // All pages instantiated or destroyed during one update share this transaction until
    // finishUpdate.
    if (currentTransaction == null) {
      // begin a new transaction
      currentTransaction = fragmentManager.beginTransaction();
    }

    Fragment fragment = createItem(position);
    if (savedStates.size() > position) {
      Fragment.SavedState sv = savedStates.get(position);
      if (sv != null) {
        // The saved state has to be set before the fragment is added.
        fragment.setInitialSavedState(sv);
      }
    }

    while (fragments.size() <= position) {
      fragments.add(null);
    }
    // New pages start hidden; setPrimaryItem turns on the one being shown.
    fragment.setMenuVisibility(false);
    fragment.setUserVisibleHint(false);
    fragments.set(position, fragment);
    // add the fragment to the container
    currentTransaction.add(container.getId(), fragment);
    return fragment;
  }

  // destroys the page at the given position and keeps its saved state
  @Override
  public final void destroyItem(ViewGroup container, int position, Object object) {
    Fragment fragment = (Fragment) object;
    if (currentTransaction == null) {
      currentTransaction = fragmentManager.beginTransaction();
    }
    while (savedStates.size() <= position) {
      savedStates.add(null);
    }
    while (fragments.size() <= position) {
      fragments.add(null);
    }

    // The state is saved before the remove is queued, so the next instantiateItem at this position
    // can restore it.
    savedStates.set(position, fragmentManager.saveFragmentInstanceState(fragment));
    fragments.set(position, null);

    // remove the fragment
    currentTransaction.remove(fragment);
  }

  // marks the given fragment as the primary page
  @Override
  public final void setPrimaryItem(ViewGroup container, int position, Object object) {
    Fragment fragment = (Fragment) object;
    if (fragment != currentPrimary) {
      if (currentPrimary != null) {
        currentPrimary.setMenuVisibility(false);
        currentPrimary.setUserVisibleHint(false);
      }
      if (fragment != null) {
        fragment.setMenuVisibility(true);
        fragment.setUserVisibleHint(true);
      }
      currentPrimary = fragment;
    }
  }

  // commits the pending transaction
  @Override
  public final void finishUpdate(ViewGroup container) {
    if (currentTransaction != null) {
      // commitAllowingStateLoss lets the commit go through even after the activity has saved its
      // state. executePendingTransactions then runs it at once, so the fragments' views exist when
      // the pager calls isViewFromObject.
      currentTransaction.commitAllowingStateLoss();
      currentTransaction = null;
      fragmentManager.executePendingTransactions();
    }
  }

  @Override
  public final boolean isViewFromObject(View view, Object object) {
    // A page's view is its fragment's root view.
    return ((Fragment) object).getView() == view;
  }

  // saves the page states and the live fragments
  @Override
  public final Parcelable saveState() {
    Bundle bundle = null;
    // Returns null when there are neither saved states nor live fragments.
    if (savedStates.size() > 0) {
      bundle = new Bundle();
      Fragment.SavedState[] savedStateArray = new Fragment.SavedState[savedStates.size()];
      savedStates.toArray(savedStateArray);
      bundle.putParcelableArray("states", savedStateArray);

    }
    for (int i = 0; i < fragments.size(); i++) {
      Fragment f = fragments.get(i);
      if (f != null) {
        if (bundle == null) {
          bundle = new Bundle();
        }
        // Keys are "f" plus the position, e.g. "f2" for the third page; restoreState parses the
        // number back out.
        String key = "f" + i;
        fragmentManager.putFragment(bundle, key, f);
      }
    }
    return bundle;
  }

  // restores the page states and the live fragments
  @Override
  public final void restoreState(Parcelable state, ClassLoader loader) {
    if (state != null) {

      Bundle bundle = (Bundle) state;
      bundle.setClassLoader(loader);
      Parcelable[] statesArray = bundle.getParcelableArray("states");
      savedStates.clear();
      fragments.clear();

      if (statesArray != null) {
        for (int i = 0; i < statesArray.length; i++) {
          savedStates.add((Fragment.SavedState) statesArray[i]);
        }
      }

      Iterable<String> iterable = bundle.keySet();
      for (String key : iterable) {
        // Any key starting with "f" is parsed as a position; "states" does not match.
        if (key.startsWith("f")) {
          int index = Integer.parseInt(key.substring(1));

          Fragment f = fragmentManager.getFragment(bundle, key);
          if (f != null) {
            while (fragments.size() <= index) {
              fragments.add(null);
            }
            // Restored fragments start with their menus hidden until setPrimaryItem picks one.
            f.setMenuVisibility(false);
            fragments.set(index, f);
          }
        }
      }

    }
  }

}
