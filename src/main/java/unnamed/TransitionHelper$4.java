/*
 * One-shot pre-draw listener that undoes transition setup when the view tree is next about to
 * draw. It unregisters itself and removes the listed targets from whichever of the enter, shared
 * and return transitions are non-null. It then restores each view's transition name from
 * namedViews and lifts the exclusions on excludeTransition for every excluded view and for
 * excludeView.
 */
package unnamed;

import android.transition.Transition;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.Map;

final class TransitionHelper$4 implements ViewTreeObserver.OnPreDrawListener {
    final View rootView;
    final Transition enterTransition;
    final ArrayList enterTargets;
    final Transition sharedTransition;
    final ArrayList sharedTargets;
    final Transition returnTransition;
    final ArrayList returnTargets;
    final Map namedViews;
    final ArrayList excludedViews;
    final Transition excludeTransition;
    final View excludeView;

    TransitionHelper$4(View rootView, Transition enterTransition, ArrayList enterTargets, Transition sharedTransition, ArrayList sharedTargets, Transition returnTransition, ArrayList returnTargets, Map namedViews, ArrayList excludedViews, Transition excludeTransition, View excludeView) {
        this.rootView = rootView;
        this.enterTransition = enterTransition;
        this.enterTargets = enterTargets;
        this.sharedTransition = sharedTransition;
        this.sharedTargets = sharedTargets;
        this.returnTransition = returnTransition;
        this.returnTargets = returnTargets;
        this.namedViews = namedViews;
        this.excludedViews = excludedViews;
        this.excludeTransition = excludeTransition;
        this.excludeView = excludeView;
    }

    @Override
    public final boolean onPreDraw() {
        // Removed first so the cleanup runs only once.
        this.rootView.getViewTreeObserver().removeOnPreDrawListener(this);
        if (this.enterTransition != null) {
            TransitionHelper.removeTargets(this.enterTransition, this.enterTargets);
        }
        if (this.sharedTransition != null) {
            TransitionHelper.removeTargets(this.sharedTransition, this.sharedTargets);
        }
        if (this.returnTransition != null) {
            TransitionHelper.removeTargets(this.returnTransition, this.returnTargets);
        }
        // Keys are the names to restore and values are the views; namedViews and excludedViews
        // must be non-null because they are read without checks.
        java.util.Iterator iterator = this.namedViews.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = ((Map.Entry) iterator.next());
            String name = ((String) entry.getKey());
            ((View) entry.getValue()).setTransitionName(name);
        }
        int count = this.excludedViews.size();
        int index = 0;
        while (index < count) {
            // excludeTarget with false removes an earlier exclusion; excludeTransition must be
            // non-null because it is used unconditionally.
            this.excludeTransition.excludeTarget(((View) this.excludedViews.get(index)), false);
            index++;
        }
        this.excludeTransition.excludeTarget(this.excludeView, false);
        return true;
    }
}
