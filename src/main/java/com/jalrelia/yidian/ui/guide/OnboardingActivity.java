/*
 * Shows a full-screen onboarding pager with one page per channel group in the current user's data.
 * The adapter creates an OnboardingFragment for each page lazily and keeps it in fragments. The
 * fragments report next, back and skip clicks back through the listener interface. Finishing the
 * last page or skipping gathers extraId plus each fragment's selections and sends them in a
 * CreateChannelTask. taskListener then opens the home screen on success or retries on failure, and
 * data with an empty page skips onboarding entirely.
 */
package com.jalrelia.yidian.ui.guide;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.R;
import com.jalrelia.yidian.ui.HipuBaseFragmentActivity;
import com.jalrelia.yidian.ui.navibar.NavibarHomeActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import unnamed.AnalyticsTracker;
import unnamed.Channel2;
import unnamed.ChannelGroup2;
import unnamed.CreateChannelTask;
import unnamed.EventReporter;
import unnamed.FragmentPageAdapter;
import unnamed.JsonUtil;
import unnamed.PreferenceUtils;
import unnamed.SessionManager;
import unnamed.Task;
import unnamed.TaskListener;
import unnamed.ToastUtil;

public class OnboardingActivity extends HipuBaseFragmentActivity
		implements OnboardingFragment.OnboardingListener {

	@Bind(R.id.fragment_view_pager)
	ViewPager mViewPager;

	private int[] buttonLabels = new int[] { R.string.onboarding_next, R.string.onboarding_start };

	private List<ChannelGroup2> pages;
	/**
	 * Fragments the adapter has made, stored by page index; collectFollowedChannels reads the
	 * selected ids from each.
	 */
	private List<OnboardingFragment> fragments = new ArrayList<OnboardingFragment>();
	/**
	 * Starts at 0, so the first failed request only shows an error. The failure then sets it to 3,
	 * so the next attempt may resend up to three times, counting 3, 2, 1 down to 0.
	 */
	private int retryCount;
	/**
	 * Set once the pager is ready; start and skip events report milliseconds elapsed since then.
	 */
	private long startTime;

	TaskListener taskListener = new TaskListener() {
		@Override
		public final void onTaskDone(Task task) {

			if (task instanceof CreateChannelTask) {
				CreateChannelTask request = (CreateChannelTask) task;
				// Both the task's own result and the server response must report success before
				// the home screen opens.
				if (request.getResult().isSuccess() && request.response.success) {
					showProgress(false);
					navigateToHome();
				} else {
					if (retryCount > 0) {
						retryCount--;
						// The request is rebuilt from the current selections, not replayed.
						fetchFollowedItems();
					} else {
						showProgress(false);
						retryCount = 3;
						ToastUtil.showToast(R.string.communication_error, false);
					}
				}
			}
		}

		@Override
		public final void onCancel() {

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before any content is set, so this runs ahead of
		// super.onCreate and setContentView.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.onboarding_layout);

		ButterKnife.bind(this);

		pages = SessionManager.getInstance().getCurrentUserData().sections;

		// Invalid data: each page must have at least one channel
		boolean validData = true;
		for (ChannelGroup2 page : pages) {
			// One page with null or no channels invalidates the whole set. An empty page list
			// passes this check and yields a pager with no pages.
			if ((page.channels == null) || (page.channels.size() <= 0)) {
				validData = false;
				break;
			}
		}

		if (!validData) {
			// navigate to NavibarHomeActivity
			navigateToHome();
			// navigateToHome already finishes; returning here stops the adapter setup and the view
			// event from running.
			finish();
			return;
		}

		OnboardingPagerAdapter adapter = new OnboardingPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(adapter);

		startTime = System.currentTimeMillis();
		List<String> data = new ArrayList<String>();
		// Every channel's fromId across all pages goes into the view event. The "channels" key is
		// left out when there are none.
		for (ChannelGroup2 page : pages) {
			for (Channel2 channel2 : page.channels) {
				data.add(channel2.fromId);
			}
		}
		String[] channels = new String[data.size()];
		data.toArray(channels);

		JSONObject json = new JSONObject();
		if (channels.length > 0) {
			JsonUtil.putStringArray(json, "channels", channels);
		}
		EventReporter.reportEvent(EventReporter.EventName.viewOnboarding, json);
	}

	private void fetchFollowedItems() {
		List<String> data = collectFollowedChannels();
		// With no ids to follow, no request is sent and home opens directly.
		if (data.size() > 0) {
			String[] channels = new String[data.size()];
			data.toArray(channels);

			CreateChannelTask mCreateChannelTask = new CreateChannelTask(taskListener);
			mCreateChannelTask.setChannels(channels, "user_guide");
			// The task was built with taskListener, which receives the result in onTaskDone.
			mCreateChannelTask.waitForSession();
			showProgress(true);
		} else {
			navigateToHome();
		}
	}

	private List<String> collectFollowedChannels() {
		List<String> data = new ArrayList<String>();

		// Any extraId goes first, ahead of the selections from the fragments.
		String channelId = HipuApplication.getInstance().extraId;
		if (channelId != null) {
			data.add(channelId);
		}

		for (OnboardingFragment fragment : fragments) {
			data.addAll(fragment.getSelectedIds());
		}

		return data;
	}

	@Override
	public final void onNextClick() {
		int index = mViewPager.getCurrentItem();
		// Only the last page submits; earlier pages advance. With 3 pages, index 1 moves to page
		// 2, and index 2 sends the request.
		if ((index >= 0) && (index < pages.size())) {
			if (index == (pages.size() - 1)) {
				fetchFollowedItems();

				// The ids are gathered again here for the analytics count and the start event.
				List<String> data = collectFollowedChannels();
				AnalyticsTracker.trackOnboardingStart(data.size());

				String[] channels = new String[data.size()];
				data.toArray(channels);
				long duration = System.currentTimeMillis() - startTime;

				JSONObject json = new JSONObject();
				JsonUtil.putLong(json, "duration", duration);
				if (channels.length > 0) {
					JsonUtil.putStringArray(json, "channels", channels);
				}
				EventReporter.reportEvent(EventReporter.EventName.startOnboarding, json);
			} else {
				mViewPager.setCurrentItem(index + 1);
			}
		}
	}

	@Override
	public final void onBackClick() {
		int index = mViewPager.getCurrentItem();
		// On the first page, index 0, back does nothing.
		if ((index > 0) && (index < pages.size())) {
			mViewPager.setCurrentItem(index - 1);
		}
	}

	@Override
	public final void onSkipClick() {
		// Skipping still sends whatever is already gathered: extraId plus the current selections.
		fetchFollowedItems();
		AnalyticsTracker.trackOnboardingSkip();

		long duration = System.currentTimeMillis() - startTime;

		JSONObject json = new JSONObject();
		JsonUtil.putLong(json, "duration", duration);
		EventReporter.reportEvent(EventReporter.EventName.skipOnboarding, json);
	}

	private void navigateToHome() {
		// Set before home opens on every path into it, including the empty-data and no-selection
		// shortcuts.
		PreferenceUtils.putBoolean("login_finished", true);

		Intent intent = new Intent(this, NavibarHomeActivity.class);
		// CLEAR_TOP means an existing home activity in the task is reused, with the activities
		// above it closed.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
		finish();
	}

	private void showProgress(boolean show) {
		// The view is looked up each time rather than bound like the pager.
		ProgressBar progress = (ProgressBar) findViewById(R.id.progress);
		if (show) {
			progress.setVisibility(View.VISIBLE);
		} else {
			progress.setVisibility(View.GONE);
		}
	}

	final class OnboardingPagerAdapter extends FragmentPageAdapter {

		public OnboardingPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public final Fragment createFragment(int index) {
			OnboardingFragment fragment = null;
			// An index past the last page returns null.
			if (index < pages.size()) {
				// An index equal to the list size appends a new fragment; existing fragments are
				// reused but reconfigured on every call.
				if (index >= fragments.size()) {
					fragment = new OnboardingFragment();
					fragments.add(fragment);
				}
				fragment = fragments.get(index);

				int headerLayoutId = R.layout.onboarding_general_header;
				int helloId = R.string.onboarding_hello;
				// With one page it gets the one-page header. With several, only the last gets the
				// last-page header and the almost-done text. For 3 pages, pages 0 and 1 use the
				// general header and hello, and page 2 uses the last-page header.
				if (index == (pages.size() - 1)) {
					if (index == 0) {
						headerLayoutId = R.layout.onboarding_one_page_header;
					} else {
						headerLayoutId = R.layout.onboarding_last_header;
						helloId = R.string.onboarding_almost_done;
					}
				}
				fragment.headerLayoutId = headerLayoutId;
				fragment.emptyTextRes = helloId;
				fragment.listener = OnboardingActivity.this;
				fragment.pageData = pages.get(index);

				// pick the "following" plural text by the kind of list shown on this page
				if (fragment.pageData.cType.equals("onboarding_topics_list")) {
					fragment.pluralRes = R.plurals.onboarding_following_topics;
					AnalyticsTracker.trackOnboardingTopics();
				} else if (fragment.pageData.cType.equals("onboarding_source_list")) {
					fragment.pluralRes = R.plurals.onboarding_following_sites;
					AnalyticsTracker.trackOnboardingSites();
				} else {
					// Any other list type uses the generic text and is tracked as topics.
					fragment.pluralRes = R.plurals.onboarding_following_items;
					AnalyticsTracker.trackOnboardingTopics();
				}
			}
			return fragment;
		}

		@Override
		public final int getCount() {
			// Null pages gives an empty pager.
			return (pages != null) ? pages.size() : 0;
		}
	};
}
