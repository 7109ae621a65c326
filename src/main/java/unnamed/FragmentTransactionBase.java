/*
 * Declares an abstract fragment transaction over support-library Fragments in which every add,
 * remove, show, replace, detach and attach method returns the transaction itself so calls can be
 * chained, and both commit methods return an int.
 */
package unnamed;

import android.support.v4.app.Fragment;

public abstract class FragmentTransactionBase {
	public abstract FragmentTransactionBase add(
			int containerViewId, Fragment fragment);

	public abstract FragmentTransactionBase addWithTag(
			int containerViewId, Fragment fragment, String tag);

	public abstract int commit();

	public abstract int commitAllowingStateLoss();

	public abstract FragmentTransactionBase detach(Fragment fragment);

	public abstract FragmentTransactionBase remove(Fragment fragment);

	public abstract FragmentTransactionBase replace(
			int containerViewId, Fragment fragment);

	public abstract FragmentTransactionBase show(Fragment fragment);

	public abstract FragmentTransactionBase attachWithTag(Fragment fragment,
			String tag);
};
