package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.R;
import com.jalrelia.yidian.ui.content.HipuWebViewActivity;

public class UserGuideFragment extends Fragment implements GestureDetector.OnGestureListener{

    private static final String TAG = UserGuideFragment.class.getSimpleName();
    private LoginListener loginListener;
    int pageIndex = 0;
    boolean transitioning = false;
    private View buttonsView;

    private BaseSlideFragment firstPage, secondPage, thirdPage;
    private int layoutMode = HipuApplication.getInstance().screenWidth;

    public interface LoginListener {
        void onFacebookLogin();
        void onEmailLogin();
        void onGuestLogin();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getActivity() instanceof LoginListener)
            loginListener = (LoginListener) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_user_guide, container, false);
        buttonsView = root.findViewById(R.id.fragment_user_guide_buttons);
        buttonsView.setAlpha(0f);
        View guestButton = root.findViewById(R.id.fragment_user_guide_guest);
        guestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginListener != null) {
                    loginListener.onGuestLogin();
                    String pageName = null;
                    switch (pageIndex) {
                        case 0:
                            pageName = AnalyticsTracker.loginPageTitle;
                            break;
                        case 1:
                            pageName = AnalyticsTracker.channelOverviewName;
                            break;
                        case 2:
                            pageName = AnalyticsTracker.quickViewOverviewName;
                            break;
                    }
                    AnalyticsTracker.trackLoginButton(AnalyticsTracker.guestName, pageName);
                }
            }
        });
        View fbButton = root.findViewById(R.id.fragment_user_guide_facebook);
        fbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginListener != null) {
                    loginListener.onFacebookLogin();
                    String pageName = null;
                    switch (pageIndex) {
                        case 0:
                            pageName = AnalyticsTracker.loginPageTitle;
                            break;
                        case 1:
                            pageName = AnalyticsTracker.channelOverviewName;
                            break;
                        case 2:
                            pageName = AnalyticsTracker.quickViewOverviewName;
                            break;
                    }
                    AnalyticsTracker.trackLoginButton(AnalyticsTracker.facebookName, pageName);
                }
            }
        });
        View emailButton = root.findViewById(R.id.fragment_user_guide_email);
        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginListener != null){
                    loginListener.onEmailLogin();
                    String pageName = null;
                    switch (pageIndex) {
                        case 0:
                            pageName = AnalyticsTracker.loginPageTitle;
                            break;
                        case 1:
                            pageName = AnalyticsTracker.channelOverviewName;
                            break;
                        case 2:
                            pageName = AnalyticsTracker.quickViewOverviewName;
                            break;
                    }
                    AnalyticsTracker.trackLoginButton(AnalyticsTracker.emailName, pageName);
                }
            }
        });

        firstPage = new LogoFragment();
        BaseSlideFragment.setWidthArgument(firstPage, layoutMode);

        getChildFragmentManager().beginTransaction().add(R.id.fragment_user_guide_holder, firstPage).commitAllowingStateLoss();

        final GestureDetector gestureDetector = new GestureDetector(getContext(), this);

        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });
        final int color = getResources().getColor(R.color.particle_text_secondary);
        ClickableSpan termsOfServiceSpan = new ClickableSpan(){

            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(UserGuideFragment.this.getActivity(), HipuWebViewActivity.class);
                intent.putExtra("url", "file:///android_asset/agreement.html");
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.stay);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.linkColor = color;
                super.updateDrawState(ds);
            }
        };

        ClickableSpan privacyPolicySpan = new ClickableSpan(){

            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(UserGuideFragment.this.getActivity(), HipuWebViewActivity.class);
                intent.putExtra("url", "file:///android_asset/privacy.html");
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.stay);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.linkColor = color;
                super.updateDrawState(ds);
            }
        };

        String text = getString(R.string.user_guide_policy);
        SpannableString spannableString = new SpannableString(text);
        String termsOfService = "Terms";
        int start = text.indexOf(termsOfService);
        spannableString.setSpan(termsOfServiceSpan, start, start + termsOfService.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        String privacyPolicy = "Privacy Policy";
        start = text.indexOf(privacyPolicy);
        spannableString.setSpan(privacyPolicySpan, start, start + privacyPolicy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView privacyView = (TextView) root.findViewById(R.id.fragment_user_guide_privacy);
        privacyView.setText(spannableString);
        privacyView.setMovementMethod(LinkMovementMethod.getInstance());
        privacyView.setHighlightColor(Color.TRANSPARENT);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AnalyticsTracker.trackLoginView();
        AnalyticsTracker.trackTutorialWalkthrough(AnalyticsTracker.loginPageTitle);
        buttonsView.animate().alpha(1f).setDuration(300).setStartDelay(300).start();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        if (e1.getX() < e2.getX() && pageIndex != 0 && !transitioning) {
            final BaseSlideFragment outgoing;
            final BaseSlideFragment incoming;
            if (pageIndex == 1) {
                if (firstPage == null) {
                    firstPage = new LogoFragment();
                    BaseSlideFragment.setWidthArgument(firstPage, layoutMode);
                }
                outgoing = secondPage;
                incoming = firstPage;
                AnalyticsTracker.trackTutorialWalkthrough(AnalyticsTracker.loginPageTitle);
            } else {
                if (secondPage == null) {
                    secondPage = new GuideTopicFragment();
                    BaseSlideFragment.setWidthArgument(secondPage, layoutMode);
                }
                outgoing = thirdPage;
                incoming = secondPage;
                AnalyticsTracker.trackTutorialWalkthrough(AnalyticsTracker.channelOverviewName);
            }
            if (outgoing == null)
                return true;

            transitioning = true;
            outgoing.runAnimation(BaseSlideFragment.Direction.IN, new BaseSlideFragment.AnimationEndCallback() {
                @Override
                public void onAnimationEnd() {
                    transitioning = false;
                    getChildFragmentManager().beginTransaction().replace(R.id.fragment_user_guide_holder, incoming).commitAllowingStateLoss();
                    pageIndex--;
                }
            });
        }

        if (e1.getX() > e2.getX() && pageIndex != 2 && !transitioning) {
            final BaseSlideFragment outgoing;
            final BaseSlideFragment incoming;

            if (pageIndex == 0) {
                if (secondPage == null) {
                    secondPage = new GuideTopicFragment();
                    BaseSlideFragment.setWidthArgument(secondPage, layoutMode);
                }
                AnalyticsTracker.trackTutorialWalkthrough(AnalyticsTracker.channelOverviewName);
                outgoing = firstPage;
                incoming = secondPage;
            } else {
                if (thirdPage == null) {
                    thirdPage = new GuideQuickViewFragment();
                    BaseSlideFragment.setWidthArgument(thirdPage, layoutMode);
                }
                AnalyticsTracker.trackTutorialWalkthrough(AnalyticsTracker.quickViewOverviewName);
                outgoing = secondPage;
                incoming = thirdPage;
            }
            if (outgoing == null)
                return true;

            transitioning = true;
            outgoing.runAnimation(BaseSlideFragment.Direction.OUT, new BaseSlideFragment.AnimationEndCallback() {
                @Override
                public void onAnimationEnd() {
                    transitioning = false;
                    getChildFragmentManager().beginTransaction().replace(R.id.fragment_user_guide_holder, incoming).commitAllowingStateLoss();
                    pageIndex++;
                }
            });
        }

        return true;
    }
}
