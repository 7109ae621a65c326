/*
 * Guide page whose eight topic icons fan out on a circle around a logo icon while header and
 * content views slide in. animationState keeps the direction of the last prepareAnimation call and
 * picks how onViewCreated restores the page: after IN, icons animate out from the centre, the logo
 * shrinks from logoScale and the header slides in; otherwise icons are placed directly and both
 * content views slide in from the other side.
 */
package unnamed;

import com.jalrelia.yidian.R;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

public final class GuideTopicFragment extends BaseSlideFragment {

    private ImageView iconView;
    private View contentView2;
    /**
     * Starts as IN, so a first display runs the full fan-out animation.
     */
    private int animationState = Direction.IN;
    private float logoScale = 1f;

    private View logoHeaderStub;
    private int[] topicIconIds = new int[]{
            R.id.fragment_topic_0,
            R.id.fragment_topic_1,
            R.id.fragment_topic_2,
            R.id.fragment_topic_3,
            R.id.fragment_topic_4,
            R.id.fragment_topic_5,
            R.id.fragment_topic_6,
            R.id.fragment_topic_7,
    };
    private ArrayList<ImageView> topicIcons = new ArrayList<>();

    @Override
    public final View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_topic,
                container, false);
        iconView = (ImageView) view
                .findViewById(R.id.fragment_topic_icon);
        contentView = view
                .findViewById(R.id.fragment_topic_header);
        contentView2 = view
                .findViewById(R.id.fragment_topic_content);
        logoHeaderStub = view.findViewById(R.id.fragment_logo_header_stub);

        // Clearing first keeps a re-created view from appending a second set of icons; order
        // follows topicIconIds, which fixes each icon's angle.
        topicIcons.clear();
        final int count = topicIconIds.length;
        for (int i = 0; i < count; i++) {
            final ImageView imageView = (ImageView) view.findViewById(topicIconIds[i]);
            topicIcons.add(imageView);
        }
        // Ratio of large to small logo size; e.g. 96 px over 48 px gives 2, the factor the logo
        // starts at and shrinks from.
        logoScale = (float) getResources().getDimensionPixelOffset(R.dimen.user_guide_large_logo) /
                (float) getResources().getDimensionPixelOffset(R.dimen.user_guide_small_logo);
        topicRadius = getResources().getDimensionPixelOffset(R.dimen.user_guide_topic_radius);
        return view;
    }

    private int topicRadius;

    @Override
    public final void onViewCreated(final View view,
            final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        logoHeaderStub.setVisibility(View.GONE);
        final int count = topicIcons.size();
        // Spread the topic icons on a circle, 45 degrees apart
        for (int i = 0; i < count; i++) {
            final View topicIcon = topicIcons.get(i);
            // i = 0 sits at (-r, 0), i = 2 at (0, r) below the centre since screen Y grows
            // downward, and i = 4 at (r, 0).
            final double angle = Math.toRadians(45 * i);
            final float x = (float) -(topicRadius * Math.cos(angle));
            final float y = (float) (topicRadius * Math.sin(angle));
            new StringBuilder().append("x:").append(x).append(";y:").append(y);
            if (animationState == Direction.IN) {
                // translationXBy adds to the current translation, so this relies on
                // prepareAnimation having returned the icons to 0.
                topicIcon.animate().translationXBy(x).translationYBy(y)
                        .setDuration(300).start();
            } else {
                topicIcon.setTranslationX(x);
                topicIcon.setTranslationY(y);
            }
        }


        if (animationState == Direction.IN) {
            iconView.setScaleX(logoScale);
            iconView.setScaleY(logoScale);
            iconView.animate().scaleX(1f).scaleY(1f).setDuration(300).start();

            contentView.setTranslationX(slideOffset);
            contentView.animate().translationX(0)
                    .setDuration(300).setStartDelay(300).start();
            // The logo header stub, hidden above, is shown only on this path and slides out to
            // -slideOffset.
            logoHeaderStub.setVisibility(View.VISIBLE);
            logoHeaderStub.animate().translationX(-slideOffset).setDuration(300).start();
        } else {
            contentView2.setTranslationX(-slideOffset);
            contentView2.animate().translationX(0)
                    .setDuration(200).start();

            contentView.setTranslationX(-slideOffset);
            contentView.animate().translationX(0)
                    .setDuration(200).setStartDelay(200).start();
        }
    }

    @Override
    public final boolean prepareAnimation(int direction, AnimatorSet animatorSet) {
        // For IN the icons collapse to the centre, the logo grows to logoScale and the header
        // moves to slideOffset, which the IN branch of onViewCreated later reverses.
        if (direction == Direction.IN) {
            final int count = topicIcons.size();
            for (int i = 0; i < count; i++) {
                final View topicIcon = topicIcons.get(i);
                animatorSet.playTogether(ObjectAnimator.ofFloat(topicIcon, "translationX", 0),
                        ObjectAnimator.ofFloat(topicIcon, "translationY", 0));
            }
            animatorSet.playTogether(ObjectAnimator.ofFloat(iconView, "scaleX", logoScale),
                    ObjectAnimator.ofFloat(iconView, "scaleY", logoScale));
            animatorSet.playTogether(ObjectAnimator.ofFloat(contentView, "translationX", slideOffset));
        } else {

            animatorSet.playTogether(ObjectAnimator.ofFloat(contentView2, "translationX", -slideOffset));
            animatorSet.playTogether(ObjectAnimator.ofFloat(contentView, "translationX", -slideOffset));
            animatorSet.setDuration(200);
        }
        // Stored so the next onViewCreated knows which state the views were left in.
        animationState = direction;
        return true;
    }
}
