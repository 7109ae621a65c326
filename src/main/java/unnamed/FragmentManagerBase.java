/*
 * Declares an abstract set of twelve fragment-manager operations: transactions, back-stack
 * popping, lookups by id, who-string or bundle key, saving fragment state and dumping diagnostics.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.List;

public abstract class FragmentManagerBase {

    /**
     * Every concrete subclass must implement all twelve methods, because the class supplies no
     * defaults.
     */
    public abstract void popBackStackImmediate(int i);

    public abstract FragmentTransactionBase beginTransaction();

    public abstract void putFragment(Bundle bundle, String s, Fragment fragment);

    public abstract boolean isStateSaved();

    public abstract Fragment findFragmentById(int fileviewer_browser);

    public abstract void dump(String s, FileDescriptor fileDescriptor, PrintWriter printWriter, String[] args);

    public abstract Fragment.SavedState saveFragmentState(Fragment browser);

    public abstract List<Fragment> getFragments();

    /**
     * Takes the saved-state bundle and the key under which putFragment stored the fragment.
     */
    public abstract Fragment getFragmentFromBundle(Bundle savedInstanceState, String fragment_key);

    public abstract boolean executePendingTransactions();

    public abstract Fragment findFragmentByWho(String who);

    public abstract boolean hasPendingTransactions();

}
