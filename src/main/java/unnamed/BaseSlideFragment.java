/*
 * Base fragment for screens that slide in or out. onViewCreated reads a width that
 * setWidthArgument placed in the arguments and derives slideOffset from it. runAnimation asks a
 * subclass, through prepareAnimation, to fill an AnimatorSet. Subclasses must assign contentView
 * before onViewCreated runs, because the offset is measured from its x position. A non-null
 * callback passed to runAnimation is notified whether the set ends, is cancelled or is never
 * started.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

public class BaseSlideFragment extends Fragment {

    /**
     * Values passed as the int direction argument to runAnimation and prepareAnimation.
     */
    public static final class Direction {
        public static final int IN = 1;
        public static final int OUT = 2;

        private static final int[] VALUES = new int[] { IN, OUT };

        protected Direction() {}
    }

    public static interface AnimationEndCallback {
        public void onAnimationEnd();
    }

    protected int width = 0;
    protected int slideOffset;
    protected int initialOffset = 0;
    protected View contentView;

    /**
     * Replaces any argument bundle already set on the fragment with one that holds only the width.
     */
    public static void setWidthArgument(Fragment fragment, int width) {
        Bundle args = new Bundle();
        args.putInt("extra_width", width);
        fragment.setArguments(args);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            width = args.getInt("extra_width");
            // Distance from contentView's left edge to the right edge of the given width; width
            // 1080 with contentView at x 40 gives 1040. contentView must already be non-null here.
            slideOffset = (int) (width - contentView.getX());
        } else {
            // Without arguments, width stays 0 and a fixed 1000-pixel offset is used.
            slideOffset = 1000;
        }
    }

    public final void runAnimation(int direction, final AnimationEndCallback callback) {
        AnimatorSet set = new AnimatorSet();
        set.setDuration(300);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator p1) {
                if (callback != null) {
                    callback.onAnimationEnd();
                }
            }

            @Override
            public void onAnimationEnd(Animator p1) {
                if (callback != null) {
                    callback.onAnimationEnd();
                }
            }

            @Override
            public void onAnimationStart(Animator p1) {
            }

            @Override
            public void onAnimationRepeat(Animator p1) {
            }

        });

        // A false result skips starting the set and invokes the callback at once, so callers are
        // notified either way.
        if (prepareAnimation(direction, set)) {
            set.start();
        } else if (callback != null) {
            callback.onAnimationEnd();
        }
    }

    /**
     * Subclasses override this to add animators for the given direction and return true to have
     * them played with the 300 ms duration; the default adds nothing and declines.
     */
    public boolean prepareAnimation(int direction, AnimatorSet set) {
        return false;
    }

}
