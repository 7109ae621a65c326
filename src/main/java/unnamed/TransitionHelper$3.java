/*
 * Supplies a transition's epicenter as the on-screen bounds of the holder's epicenter view.
 */
package unnamed;

import android.graphics.Rect;
import android.transition.Transition;

final class TransitionHelper$3 extends Transition.EpicenterCallback {
    private Rect epicenter;
    final TransitionHelper.EpicenterHolder holder;

    TransitionHelper$3(TransitionHelper.EpicenterHolder holder) {
        super();
        this.holder = holder;
    }

    @Override
    public final Rect onGetEpicenter(Transition transition) {
        // Bounds are computed on the first call at which the view is set, then cached, so later
        // moves of the view are not reflected; until the view is set, null is returned.
        if ((this.epicenter == null) && (this.holder.epicenterView != null)) {
            this.epicenter = TransitionHelper.getBoundsOnScreen(this.holder.epicenterView);
        }
        return this.epicenter;
    }
}
