/*
 * Hosts the channel tab strip and the pager of news lists, reacting to tab clicks, swipes and
 * lifecycle events. onCreateView wires a ChannelPagerAdapter to the pager and tab strip. onResume
 * reloads channels, selects a pending or current channel, and uses the shared Handler to schedule
 * one-time prompts: the current-location dialog, the dislike coach and the Facebook like dialog.
 * The page listener drives page loading as the user drags and settles, and keeps currentPosition,
 * which the like dialog and analytics read. Tab clicks and drags set actionSource, and a page
 * selection reads it once.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.share.widget.LikeView;
import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.R;
import com.jalrelia.yidian.image.YdNetworkImageView;
import com.jalrelia.yidian.ui.navibar.ChannelListActivity;
import com.jalrelia.yidian.ui.navibar.LocationDialog;
import com.jalrelia.yidian.ui.navibar.NavibarHomeActivity;
import com.jalrelia.yidian.ui.navibar.PagerSlidingTabStrip;

import java.util.List;

public class NaviChannelFragment extends TrackedFragment implements ChannelManager.ChangeListener {

    private static final String TAG = NaviChannelFragment.class.getSimpleName();
    /**
     * Every delayed task here fires later, so most of them re-check the pager or isAdded before
     * acting.
     */
    private Handler handler = new Handler();
    private LocationDialog locationDialog = null;

    private Channel curLocChannel = null;

    /**
     * Set by a tab click or a drag, then reported and cleared by onPageSelected. onResume reports
     * a stream open only while it is null.
     */
    public String actionSource = null;

    /**
     * Index of the page this fragment treats as current. onPageSelected reads the old value to
     * clear the page being left, then updates it.
     */
    public int currentPosition = 0;
    public ChannelPagerAdapter channelAdapter;
    public ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    /**
     * Channel id to select on the next onResume, where it is consumed and reset to null.
     */
    public String pendingChannelId;
    private View expandView;
    /**
     * Time of the last accepted expand click, for the 1000 ms debounce.
     */
    private long lastExpandClickTime;
    private PopupWindow channelPopup;
    private PopupWindow coachPopup;
    public NewsListFragment newsFragment;
    /**
     * Package-private so that LikeCancelClickListener can close it.
     */
    Dialog facebookDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pageName = "uiNaviChn";
	}

    /**
     * Only channels with id -999 or -998 are refreshed, each behind its own feature flag that
     * defaults to off. The refresh runs 200 ms later, and only if that channel still sits at the
     * pager's current item, so a user who switched away meanwhile does not get the wrong page
     * refreshed.
     */
    private void refreshChannelIfCurrent(final Channel channel) {
        if (channel != null) {
            boolean shouldRefresh = false;
            if (channel.id.equals("-999")) {
                shouldRefresh = FeatureFlags.isEnabled(FeatureFlags.FeatureFlag.MAIN_CHANNEL, false);
            } else if (channel.id.equals("-998")) {
                shouldRefresh = FeatureFlags.isEnabled(FeatureFlags.FeatureFlag.LOCAL_CHANNEL, false);
            }
            if (shouldRefresh) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (channelAdapter != null && viewPager != null &&
                            channelAdapter.indexOfChannel(channel.id) == viewPager.getCurrentItem()) {
                            refreshCurrentFragment();
                        }
                    }
                }, 200);
            }
        }
    }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.navi_channel, container, false);

        viewPager = (ViewPager) view.findViewById(R.id.navi_pager);

        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.navi_tabs);
        tabStrip.setOnTabClickListener(tabClickListener);
        tabStrip.setOnPageChangeListener(pageChangeListener);

        // A new adapter is made for each view. Its constructor registers a ChannelManager
        // listener, which onDestroyView removes.
        channelAdapter = new ChannelPagerAdapter(getChildFragmentManager(),getActivity(), this);
        viewPager.setAdapter(channelAdapter);
        tabStrip.setViewPager(viewPager);
        // Redraws the tabs whenever the adapter rebuilds its channel list.
        channelAdapter.changeListener = new ChannelPagerAdapter.OnChannelsChangedListener() {
            @Override
            public void onChannelsChanged() {
                tabStrip.notifyDataSetChanged();
            }
        };

        expandView = view.findViewById(R.id.imv_channel_expand);
        expandView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isAdded()) {
                    long now = System.currentTimeMillis();
                    // Debounce: a click less than 1000 ms after the last accepted one is ignored.
                    // For example, clicks at 0 and 600 ms open one screen, and a click at 1000 ms
                    // opens another.
                    if (now - lastExpandClickTime < 1000) {
                        return;
                    }
                    lastExpandClickTime = now;
                    Intent intent = new Intent(getActivity(), ChannelListActivity.class);
                    intent.putExtra("actionSrc", EventReporter.ActionSource.STREAM);
                    intent.putExtra("channel_id", channelAdapter.getChannel(viewPager.getCurrentItem()).id);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.stay);
                    UserActionLogger.logAppEvent("channel_edit_click");
                }
            }
        });

        UserActionLogger.logAppEvent("NaviChannelFragment");
        return view;
    }

	@Override
	public void onResume() {
		super.onResume();
		ChannelManager.getInstance().addListener(this);
		if (channelAdapter != null) {
			channelAdapter.reloadChannels();
		}
		FtueManager.getInstance();
		FtueManager.isFeatureEnabled();
		
		// With no pending id, the channel now at the pager's current item is reselected after the
		// reload.
		if (pendingChannelId == null) {
            pendingChannelId = (viewPager != null && channelAdapter != null)
                    ? channelAdapter.getChannel(viewPager.getCurrentItem()).id
                    : null;
		}
        if (pendingChannelId != null) {
            // An unknown id resolves to position 0 through indexOfChannel.
            currentPosition = channelAdapter.indexOfChannel(pendingChannelId);
            Channel channel = channelAdapter.getChannel(currentPosition);
            // A stream open is reported only when no tab click or swipe has set a source.
            if (actionSource == null) {
                NewsListFragment cnf = (NewsListFragment) channelAdapter.getChannelFragment(currentPosition);
                final String subChannelName = cnf == null ? null : cnf.getSubChannelName();
                AnalyticsTracker.trackStreamOpen(null, channel.name, subChannelName);
            }
            viewPager.setCurrentItem(currentPosition);
            pendingChannelId = null;
            refreshChannelIfCurrent(channel);
        }
		
		// After 1000 ms, the page current at that moment gets refreshEnabled set.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
                if (viewPager != null && channelAdapter != null) {
                    int position = viewPager.getCurrentItem();
                    ChannelPage cpf = channelAdapter.getChannelFragment(position);
					if (cpf != null) {
                        cpf.refreshEnabled = true;
					}
				}
			}
		}, 1000);

        FtueManager pref = FtueManager.getInstance();
        boolean curLocChannelShown = false;
        // The location prompt shows at most once. It needs both flags, and cur_loc_chn_added is
        // removed as soon as both are found.
        if (pref.prefs.getBoolean("cur_loc_chn_added", false)
            && pref.prefs.getBoolean("has_read_article", false)) {
            SharedPreferences.Editor editor = pref.prefs.edit();
            editor.remove("cur_loc_chn_added");
            editor.commit();
            curLocChannelShown = true;
        }
        if (curLocChannelShown) {
            List<Channel> allChannels = ChannelManager.getInstance().getChannels();
            curLocChannel = null;
            // Takes the first channel of type curloc; with none, no prompt is shown.
            for (Channel channel : allChannels) {
                if ("curloc".equals(channel.type)) {
                    curLocChannel = channel;
                    break;
                }
            }
            if (curLocChannel != null) {
                // The dialog appears after 300 ms, cannot be cancelled by back press, and its
                // right button opens the location channel.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            LocationDialog.Builder builder = new LocationDialog.Builder();
                        builder.leftText = getString(R.string.cur_loc_tip_left_button);
                            builder.rightText = getString(R.string.cur_loc_tip_right_button);
                        builder.message = getString(R.string.cur_loc_tip);
                        builder.title = getString(R.string.cur_loc_title);

                            builder.listener = new LocationDialog.ButtonClickListener() {
                                @Override
                                public void onLeftClick() {
                                dismissLocationDialog();
                            }

                            @Override
                            public void onRightClick() {
                                    dismissLocationDialog();
                                    if (curLocChannel != null) {
                                        NavibarHomeActivity.startToChannel((Activity) getContext(), curLocChannel.id, false);
                                    }
                            }
                        };
                            locationDialog = builder.create(getActivity());
                            locationDialog.setCancelable(false);
                            locationDialog.show();
                        }
                    }
                }, 300);
            }
        }

		FtueManager.getInstance();
		FtueManager.isFeatureEnabled();
		// Removes the shown channel from the recent keyword set, if present, and redraws the tabs.
		clearChannelBadge(getCurrentPosition());

        pref = FtueManager.getInstance();
        boolean shouldShowDislikeGesture = pref.prefs.getBoolean("has_read_article_for_dislike", false);
        boolean hasShownGestureUserCoach = pref.prefs.getBoolean("has_shown_coach", false);
        boolean shouldShowDislikeCoach = false;
        // The dislike coach needs has_read_article_for_dislike. has_shown_coach is saved before
        // the coach is shown, so later resumes skip it even when no page fragment exists yet.
        if (shouldShowDislikeGesture && !hasShownGestureUserCoach) {
            shouldShowDislikeCoach = true;
            SharedPreferences.Editor editor = pref.prefs.edit();
            editor.putBoolean("has_shown_coach", true);
            editor.commit();
        }
        if (shouldShowDislikeCoach) {
            // The coach shows only if the current page's fragment already exists.
            newsFragment = (NewsListFragment) channelAdapter.getChannelFragment(currentPosition);
            if (newsFragment != null) {

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        newsFragment.showDislikeCoach();
                    }
                }, 300);
            }
        }
        showLikeDialog();
	}

    /**
     * Shows the Facebook page like dialog after 1000 ms. It needs the user settings to carry a
     * non-empty imageUrl, which becomes the LikeView page id. currentPosition must also equal the
     * settings' sort, so the dialog appears only on that channel index. It runs from onResume,
     * every page selection and each channel change, and the has_show_facebook_local flag limits it
     * to the first time all conditions hold.
     */
    public final void showLikeDialog() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                ShareInfo localFacebookPage = SessionManager.getInstance().getCurrentUserData().settings;
                if (localFacebookPage != null && !TextUtils.isEmpty(localFacebookPage.imageUrl)) {
                    if (currentPosition == localFacebookPage.sort) {
                        FtueManager pref = FtueManager.getInstance();
                        pref.prefs.getBoolean("has_read_article_for_dislike", false);
                        // The flag is written before the dialog is built, so it is offered once
                        // even if showing it fails.
                        boolean hasReadArticles = pref.prefs.getBoolean("has_show_facebook_local", false);
                        boolean shouldShowLikeFacebook = false;
                        if (!hasReadArticles) {
                            shouldShowLikeFacebook = true;
                            SharedPreferences.Editor editor = pref.prefs.edit();
                            editor.putBoolean("has_show_facebook_local", true);
                            editor.commit();
                        }
                        if (shouldShowLikeFacebook) {
                            // Replaces any dialog still open from an earlier call.
                            if (facebookDialog != null) {
                                facebookDialog.dismiss();
                            }
                            facebookDialog = new Dialog(getContext(), R.style.CoachDialog);

                            facebookDialog.setContentView(R.layout.dialog_like_facebook);
                            YdNetworkImageView bg = (YdNetworkImageView) facebookDialog.findViewById(R.id.image_view);
                            // The settings object feeds the dialog: author gives the background
                            // image URL and url the title text. date, when non-null, is the body;
                            // otherwise the body is a string resource formatted with url.
                            bg.setImageUrl(localFacebookPage.author, 0, true);
                            TextView title = (TextView) facebookDialog.findViewById(R.id.title_view);
                            title.setText(localFacebookPage.url);
                            YdNetworkImageView icon = (YdNetworkImageView) facebookDialog.findViewById(R.id.icon_view);
                            icon.setDefaultImageResId(R.drawable.logo);
                            TextView content = (TextView) facebookDialog.findViewById(R.id.content_view);
                            String thanksMessage = localFacebookPage.date != null ? localFacebookPage.date : getResources().getString(R.string.facebook_like_content, localFacebookPage.url);
                            content.setText(thanksMessage);
                            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, and height
                            // fitted to the content.
                            facebookDialog.getWindow().setLayout(-1, -2);

                            LikeView likeView = (LikeView) facebookDialog.findViewById(R.id.like_view);
                            likeView.setObjectIdAndType(localFacebookPage.imageUrl, LikeView.ObjectType.PAGE);
                            likeView.setOnErrorListener(new LikeErrorListener(NaviChannelFragment.this));
                            Channel currentChannelInfo = channelAdapter.getChannel(currentPosition);
                            String channelTitle = null;
                            if (currentChannelInfo != null) {
                                channelTitle = currentChannelInfo.title;
                            }
                            facebookDialog.findViewById(R.id.btnCancel).setOnClickListener(new LikeCancelClickListener(NaviChannelFragment.this, channelTitle, localFacebookPage));
                            facebookDialog.setOnCancelListener(new LikeCancelListener(NaviChannelFragment.this, channelTitle, localFacebookPage));
                            // Ties the LikeView to this fragment, so the like result comes back
                            // through onActivityResult.
                            likeView.setFragment(NaviChannelFragment.this);
                            facebookDialog.show();
                            AnalyticsTracker.trackShowFacebookPopup(channelTitle, localFacebookPage.url);
                        }
                    }
                }
            }
        }, 1000);
    }

    /**
     * Dismisses and drops the location dialog, and does nothing when none is open.
     */
    private void dismissLocationDialog() {
        if (locationDialog != null) {
            locationDialog.dismiss();
            locationDialog = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
		// Pairs with addListener in onResume, so onChannelsChanged runs only while the fragment is
		// resumed.
		ChannelManager.getInstance().removeListener(this);
    }

	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
		super.onDestroyView();
        // Undoes the registration made in the adapter's constructor, so ChannelManager stops
        // calling an adapter whose view is gone.
        ChannelManager.getInstance().removeListener(channelAdapter.channelChangeListener);
        if (channelPopup != null) {
            channelPopup.dismiss();
            channelPopup = null;
        }
		if (coachPopup != null) {
			coachPopup.dismiss();
			coachPopup = null;
		}
        // Dialogs are closed here so they do not outlive the view that showed them.
        dismissLocationDialog();
        if (facebookDialog != null) {
            facebookDialog.dismiss();
            facebookDialog = null;
        }
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles a Facebook like result: when it carries the protocol result bundle, reads
		// object_is_liked and reports it with the current channel title and the page url from the
		// user settings.
		if (resultCode == Activity.RESULT_OK && data.hasExtra("com.facebook.platform.protocol.RESULT_ARGS")) {
			Bundle result = data.getExtras().getBundle("com.facebook.platform.protocol.RESULT_ARGS");
			if (result != null) {
				boolean isLiked = result.getBoolean("object_is_liked");
				new StringBuilder("onActivityResult: ").append(requestCode).append("; isLiked: ").append(isLiked);
				Channel currentChannelInfo = channelAdapter.getChannel(currentPosition);
				String title = null;
				if (currentChannelInfo != null) {
					title = currentChannelInfo.title;
				}
				AnalyticsTracker.trackLikeFacebookPage(title, SessionManager.getInstance().getCurrentUserData().settings.url,isLiked);
			}
		}
		// The like dialog closes after any result, liked or not.
		if (facebookDialog != null) {
			facebookDialog.dismiss();
		}
	}

    /**
     * Clicking the tab already selected refreshes that page. Any click on a valid channel also
     * sets actionSource, so the next page selection is reported as coming from the nav bar.
     */
    private PagerSlidingTabStrip.TabClickListener tabClickListener = new PagerSlidingTabStrip.TabClickListener() {
        @Override
        public void onTabClick(final int position) {
            final Channel channel = channelAdapter.getChannel(position);
            if (channel != null) {
                HipuApplication.getInstance();
                UserActionLogger.logEventWithField("navi_click_channel", "channel_id", channel.id);
                actionSource = AnalyticsTracker.naviBarName;
                if (position == viewPager.getCurrentItem()) {
                    refreshCurrentFragment();
                }
            }
        }
    };
    
    public final int getCurrentPosition(){
        // Returns 0 before the view is built.
        return viewPager != null && channelAdapter != null ? viewPager.getCurrentItem() : 0;
    }
    
    /**
     * Reloads the current page's data if its fragment exists; no page is created.
     */
    public final void refreshCurrentFragment(){
        if(viewPager != null && channelAdapter != null){
            int position = viewPager.getCurrentItem();
            ChannelPage cpf = channelAdapter.getChannelFragment(position);
            if(cpf != null){
                cpf.refreshData();
            }
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        // the page being scrolled towards, next to the current one
        private int adjacentPage;

        @Override
        public void onPageSelected(final int position) {
            UserActionLogger.logAppEvent("navi_switch_channel");
            ChannelPage cpf = channelAdapter.getChannelFragment(position);
            // The newly selected page gets initData, unless it is position 0.
            if (cpf != null && position > 0) {
                cpf.initData();
            }
            // currentPosition still holds the page being left, so that page's list is cleared
            // before the field moves to the new position.
            NewsListFragment cnf = (NewsListFragment) channelAdapter.getChannelFragment(currentPosition);
            if (cnf != null) {
                cnf.clearList();
            }
            currentPosition = position;
            // After 3000 ms, refreshEnabled is set only if the user is still on this page; a quick
            // swipe onward skips it.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (viewPager != null && position == viewPager.getCurrentItem()) {
                        if (viewPager != null && channelAdapter != null) {
                            int position = viewPager.getCurrentItem();
                            ChannelPage cpf = channelAdapter.getChannelFragment(position);
                            if(cpf != null){
                                cpf.refreshEnabled = true;
                            }
                        }
                    }
                }
            }, 3000);

            Channel channel = channelAdapter.getChannel(position);

            if (channel != null) {
                // Analytics only: ids g0 and g1 log one event, and a picture channel whose name
                // matches the beauty string logs another.
                if ("g0".equals(channel.id) || "g1".equals(channel.id)) {
                    UserActionLogger.logAppEvent("switchToEmptyGroup");
                } else if (channel != null && "picture".equals(channel.type)) {
                    String beautyName = getString(R.string.beauty);
                    if (!TextUtils.isEmpty(beautyName) && beautyName.equals(channel.name)) {
                        UserActionLogger.logAppEvent("switchToBeautyChannel");
                    }
                } else if (position != 0) {
                    FtueManager.getInstance();
                    FtueManager.isFeatureEnabled();
                }

                // actionSource is reported once and cleared, so a later selection without a tab
                // click or drag reports nothing.
                if (actionSource != null) {
                    AnalyticsTracker.trackStreamView(actionSource, channel.name);
                    actionSource = null;
                }
            }

            // Selecting a page removes its badge, may refresh it when it is the -999 or -998
            // channel, and re-checks the like dialog for the new currentPosition.
            clearChannelBadge(position);
            refreshChannelIfCurrent(channel);
            showLikeDialog();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // ViewPager reports position as the left page of the visible pair. A position left of
            // the current page means a leftward swipe whose target is position; otherwise the
            // target is position + 1. Example: with current page 3, a right swipe gives position 3
            // and adjacentPage 4, and a left swipe gives position 2 and adjacentPage 2.
            if (position < getCurrentPosition()) {
                adjacentPage = position;
            } else {
                adjacentPage = position + 1;
            }
            if (adjacentPage >= channelAdapter.getCount() || adjacentPage < 0) {
                return;
            }

            boolean shouldLoadNew = false;
            // Loads the target once about 10% of it is visible. Moving right, that happens when
            // the offset passes 0.1; moving left, when it drops below 0.9. For example, a left
            // swipe at offset 0.85 shows 15% of page 2 and calls initData on it.
            if (adjacentPage > position) {
                if (positionOffset > 0.1) {
                    shouldLoadNew = true;
                }
            } else {
                if (positionOffset < 0.9) {
                    shouldLoadNew = true;
                }
            }
            if (shouldLoadNew) {
                ChannelPage cpf = channelAdapter.getChannelFragment(adjacentPage);
                if(cpf != null){
                    cpf.initData();
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(final int state) {
            // At rest, the current page gets loadPage(0) and the pages two away get loadPage(-1).
            // getChannelFragment returns null for out-of-range or unbuilt pages, so the edges need
            // no extra check.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                if (viewPager != null && channelAdapter != null) {
                    int position = viewPager.getCurrentItem();
                    ChannelPage cpf = channelAdapter.getChannelFragment(position);
                    if (cpf != null) {
                        cpf.loadPage(0);
                    }
                    cpf = channelAdapter.getChannelFragment(position + 2);
                    if(cpf != null){
                        cpf.loadPage(-1);
                    }
                    cpf = channelAdapter.getChannelFragment(position - 2);
                    if(cpf != null){
                        cpf.loadPage(-1);
                    }
                }
            } else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                if(channelAdapter != null){
                    ChannelPage cpf = channelAdapter.getChannelFragment(adjacentPage);
                    if(cpf != null){
                        cpf.loadPage(0);
                    }
                    actionSource = AnalyticsTracker.swipeName;
                }
            } else if (state == ViewPager.SCROLL_STATE_SETTLING) {
                if(channelAdapter != null){
                    ChannelPage cpf = channelAdapter.getChannelFragment(adjacentPage);
                    if(cpf != null){
                        cpf.loadPage(1);
                    }
                }
            }
        }
    };

    /**
     * Toasts the result of booking a channel: operation 0 with at least one channel counts as
     * success, and anything else shows the failure toast. The String overload does nothing.
     */
    ChannelManager.ChannelOpCallback channelListener = new ChannelManager.ChannelOpCallback() {
        @Override
        public void onResult(int code, String... bookOrUnbookChannel) {

        }

        @Override
        public void onResult(int operation, Channel... channel) {
            if (operation == 0 && channel.length > 0) {
                ToastUtil.showToast(R.string.book_channel_suc_tip, true);
            } else {
                ToastUtil.showToast(R.string.operation_fail, false);
            }
        }
    };

    /**
     * Acts only when the channel has a recent keyword: it removes the keyword and redraws the
     * tabs, after which getBubbleColors returns null for that channel.
     */
    private void clearChannelBadge(int position) {
        Channel channelInfo = channelAdapter.getChannel(position);
        if (channelInfo != null) {
            if (HipuApplication.getInstance().containsRecentKeyword(channelInfo.id)) {
                HipuApplication.getInstance().removeRecentKeyword(channelInfo.id);
                if (tabStrip != null) {
                    tabStrip.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * A channel change while resumed re-checks whether the like dialog should appear.
     */
    @Override
    public final void onChannelsChanged() {
        showLikeDialog();
    }
}
