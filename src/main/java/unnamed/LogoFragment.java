/*
 * Logo screen of a slide sequence. The first time its view is created, it shrinks an oversized
 * background from the screen diagonal down to normal size and then hides it, while the header and
 * indicator fade in after a 300 ms delay. Later recreations hide the background and slide the
 * header back in from the left by slideOffset. prepareAnimation queues an icon shrink and a header
 * slide but returns false, so BaseSlideFragment.runAnimation never starts them and reports
 * completion right away.
 */
package unnamed;

import com.jalrelia.yidian.R;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

public final class LogoFragment extends BaseSlideFragment {

    /**
     * Ratio of small to large logo size, used as the target scale for the icon in
     * prepareAnimation.
     */
    private float scaleRatio;
    /**
     * Kept on the instance across view recreation, so the intro zoom plays only once per fragment.
     */
    private boolean animated = false;
    ImageView backgroundView;
    private ImageView iconView;
    private View indicatorView;

    public LogoFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflated = inflater.inflate(R.layout.fragment_logo, container, false);
        backgroundView = (ImageView) inflated.findViewById(R.id.fragment_logo_bg);
        iconView = (ImageView) inflated.findViewById(R.id.fragment_logo_icon);
        // Assigned here because BaseSlideFragment.onViewCreated reads contentView's x position to
        // compute slideOffset.
        contentView = inflated.findViewById(R.id.fragment_logo_header);
        indicatorView = inflated.findViewById(R.id.fragment_logo_indicator);

        int srcWidth = getResources().getDimensionPixelOffset(R.dimen.user_guide_large_logo);
        int destWidth = getResources().getDimensionPixelOffset(R.dimen.user_guide_small_logo);
        // Example: a 48 px small logo over a 96 px large logo gives 0.5.
        scaleRatio = (float) destWidth / srcWidth;
        return inflated;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!animated) {
            // The background starts large enough to cover the screen diagonal: width 1080 gives
            // 1527 px, and a 500 px wide background then gets scale 3.054.
            int diagonalSize = (int) (width * Math.sqrt(2));
            float scale = (float) diagonalSize / backgroundView.getLayoutParams().width;
            backgroundView.setScaleX(scale);
            backgroundView.setScaleY(scale);
            // Both end and cancel hide the background, so it does not stay on screen after the
            // zoom.
            backgroundView.animate().scaleX(1).scaleY(1).setInterpolator(new DecelerateInterpolator()).setDuration(300).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationCancel(Animator p1) {
                    if (backgroundView != null) {
                        backgroundView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationEnd(Animator p1) {
                    if (backgroundView != null) {
                        backgroundView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationStart(Animator p1) {
                }

                @Override
                public void onAnimationRepeat(Animator p1) {
                }
            }).start();
            contentView.animate().alpha(1).setDuration(300).setStartDelay(300).start();
            indicatorView.animate().alpha(1).setDuration(300).setStartDelay(300).start();
            animated = true;
            contentView.setAlpha(0);
            indicatorView.setAlpha(0);
        } else {
            backgroundView.setVisibility(View.GONE);
            // Starts the header shifted left by slideOffset and animates it back to its resting
            // position.
            contentView.setTranslationX(-slideOffset);
            contentView.animate().translationX(0).setDuration(300).start();
        }
    }

    @Override
    public boolean prepareAnimation(int direction, AnimatorSet set) {
        set.playTogether(
                ObjectAnimator.ofFloat(iconView, "scaleX", scaleRatio),
                ObjectAnimator.ofFloat(iconView, "scaleY", scaleRatio)
        );
        set.playTogether(
                ObjectAnimator.ofFloat(contentView, "translationX", -slideOffset)
        );
        return false;
    }
}
