/*
 * One-shot pre-draw listener that prepares shared-element naming and exit-transition targets once
 * the view tree is about to draw. It removes itself first, so it acts on a single frame, then
 * works on the view supplied by provider. Views recorded in viewsByName are renamed to the key
 * that nameMap pairs with their current name. When an exit transition is given, the views captured
 * under the shared view, minus the renamed ones and plus excludedView, become that transition's
 * targets.
 */
package unnamed;

import android.transition.Transition;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.Map;

final class TransitionHelper$2 implements ViewTreeObserver.OnPreDrawListener {
    final View rootView;
    final Transition exitTransition;
    final View excludedView;
    final TransitionHelper.SharedViewProvider provider;
    final Map nameMap;
    final Map viewsByName;
    final ArrayList viewList;

    TransitionHelper$2(View rootView, Transition exitTransition, View excludedView, TransitionHelper.SharedViewProvider provider, Map nameMap, Map viewsByName, ArrayList viewList) {
        this.rootView = rootView;
        this.exitTransition = exitTransition;
        this.excludedView = excludedView;
        this.provider = provider;
        this.nameMap = nameMap;
        this.viewsByName = viewsByName;
        this.viewList = viewList;
    }

    @Override
    public final boolean onPreDraw() {
        this.rootView.getViewTreeObserver().removeOnPreDrawListener(this);
        if (this.exitTransition != null) {
            this.exitTransition.removeTarget(this.excludedView);
        }
        View sharedView = this.provider.getView();
        if (sharedView != null) {
            if (!this.nameMap.isEmpty()) {
                TransitionHelper.findNamedViews(this.viewsByName, sharedView);
                // Keeps only views whose names appear as values in nameMap, so the rename loop and
                // the later removeAll touch just the mapped views.
                this.viewsByName.keySet().retainAll(this.nameMap.values());
                java.util.Iterator iterator = this.nameMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry entry = ((Map.Entry) iterator.next());
                    String targetName = ((String) entry.getValue());
                    View namedView = ((View) this.viewsByName.get(targetName));
                    if (namedView != null) {
                        // Example: an entry mapping "hero" to "photo_1" renames the view currently
                        // called photo_1 to hero.
                        namedView.setTransitionName(((String) entry.getKey()));
                    }
                }
            }
            if (this.exitTransition != null) {
                TransitionHelper.captureTransitioningViews(this.viewList, sharedView);
                this.viewList.removeAll(this.viewsByName.values());
                // excludedView, taken off the targets at the start, is added back so it is
                // targeted along with the captured views.
                this.viewList.add(this.excludedView);
                TransitionHelper.addTargets(this.exitTransition, this.viewList);
            }
        }
        // Returning true lets the pending draw go ahead.
        return true;
    }
}
