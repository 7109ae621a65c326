/*
 * Slides a guide page's photo, icon and header in and out. On view creation all three start
 * shifted by the inherited slideOffset and move back into place, the photo first and the icon and
 * header after a 200 ms delay. prepareAnimation fills the caller's AnimatorSet with the reverse
 * movement.
 */
package unnamed;

import com.jalrelia.yidian.R;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class GuideQuickViewFragment extends BaseSlideFragment {

    private View photoView;
    private View iconView;

    @Override
    public final View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_guide_quick_view, container, false);
        contentView = view.findViewById(R.id.fragment_guide_quick_view_header);
        photoView = view.findViewById(R.id.fragment_guide_quick_view_photo);
        iconView = view.findViewById(R.id.fragment_guide_quick_view_icon);
        return view;
    }

    @Override
    public final void onViewCreated(final View view,
            final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Setting the offset before animating makes each view start off position instead of
        // jumping.
        photoView.setTranslationX(slideOffset);
        photoView.animate().translationX(0).setDuration(200).start();

        iconView.setTranslationX(slideOffset);
        iconView.animate().translationX(0).setDuration(200).setStartDelay(200).start();

        contentView.setTranslationX(slideOffset);
        contentView.animate().translationX(0).setDuration(200).setStartDelay(200).start();
    }

    @Override
    public final boolean prepareAnimation(final int direction, final AnimatorSet animatorSet) {
        // The direction is not consulted, so either exit slides all three views back out to
        // slideOffset over 200 ms.
        animatorSet.playTogether(ObjectAnimator.ofFloat(photoView, "translationX", slideOffset));
        animatorSet.playTogether(ObjectAnimator.ofFloat(iconView, "translationX", slideOffset));
        animatorSet.playTogether(ObjectAnimator.ofFloat(contentView, "translationX", slideOffset));
        animatorSet.setDuration(200);
        return true;
    }
}
