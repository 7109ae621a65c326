/*
 * Runs the settings screen, where most controls flip a value on the HipuApplication singleton,
 * persist it through PreferenceUtils and then redraw their toggle icon or hint text. Font size and
 * image loading open a list dialog; onClick sets selectMode before showing it, and the shared
 * onItemClick reads selectMode to decide which setting the tapped position changes. CacheClearTask
 * measures or clears local storage in the background and shares its result with onResume through
 * cacheSizeMb. Signing in goes to a login screen whose result comes back to onActivityResult, and
 * signing off runs from a confirmation dialog that clears session state and closes the screen.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.R;
import com.jalrelia.yidian.test.MainTestActivity;
import com.jalrelia.yidian.ui.HipuBaseFragmentActivity;
import com.jalrelia.yidian.ui.guide.NormalLoginActivity;
import com.jalrelia.yidian.ui.offline.OfflineDownloadActivity;
import com.jalrelia.yidian.ui.settings.AboutActivity;
import com.jalrelia.yidian.ui.widgets.FontSizeSelectListView;
import com.jalrelia.yidian.ui.widgets.ImageLoadSelectListView;
import com.jalrelia.yidian.ui.widgets.SwipableVerticalLinearLayout;
import com.jalrelia.yidian.ui.widgets.SwipableVerticalLinearLayout.SwipeListener;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

public class SettingsFragment extends TrackedFragment implements View.OnClickListener, AdapterView.OnItemClickListener, SwipeListener {
	private static final String TAG = SettingsFragment.class.getSimpleName();

	private AccountLoginBase accountTask;

	/**
	 * Popup dialog modes.
	 */
	static final class DialogMode {
		/**
		 * Values for selectMode, telling onItemClick which dialog list was tapped.
		 */
		public static final int FONT_SIZE_MODE = 1;
		public static final int IMAGE_LOAD_MODE = 2;
		@SuppressWarnings("unused")
		private static final int[] modeValues = new int []{FONT_SIZE_MODE, IMAGE_LOAD_MODE};

		protected DialogMode() {
		}
	}

	/**
	 * The list dialog now open; onItemClick dismisses it and sets it back to null before acting on
	 * the choice.
	 */
	AlertDialog dialog = null;
	HipuBaseFragmentActivity activity = null;
	View rootView = null;
	long cacheSizeMb = -1; // -1 until measured, otherwise the size in megabytes.
	/**
	 * Set by onClick just before a dialog is shown and read by onItemClick to tell the font list
	 * from the image list.
	 */
	int selectMode = DialogMode.FONT_SIZE_MODE;
	private ProgressBar progressBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Assigned before the superclass call, so the value is already in place while that call
		// runs.
		pageName = "uiSettigs";
		super.onCreateView(inflater, container, savedInstanceState);

		activity = (HipuBaseFragmentActivity) getActivity();
		rootView = inflater.inflate(R.layout.settings_layout, container, false);
		((SwipableVerticalLinearLayout) rootView.findViewById(R.id.settingsContainer)).setOnSwipingListener(this);

		rootView.findViewById(R.id.btnBack).setOnClickListener(this);
		rootView.findViewById(R.id.clear_cache_container).setOnClickListener(this);
		rootView.findViewById(R.id.fontSettingLine).setOnClickListener(this);
		rootView.findViewById(R.id.about).setOnClickListener(this);
		rootView.findViewById(R.id.imageSettingLine).setOnClickListener(this);
		rootView.findViewById(R.id.togglePush).setOnClickListener(this);
		rootView.findViewById(R.id.toggleLocalNews).setOnClickListener(this);
		rootView.findViewById(R.id.offline_download).setOnClickListener(this);
		rootView.findViewById(R.id.login_out).setOnClickListener(this);
		if (HipuApplication.getInstance().testUiEnabled) {
			View view = rootView.findViewById(R.id.test);
			view.setVisibility(View.VISIBLE);
			view.setOnClickListener(this);
		}
		rootView.findViewById(R.id.togglePushSound).setOnClickListener(this);

		// The three refresh calls read the inflated rootView, so they must come after inflation.
		refreshAccountInfo();
		refreshPushSoundToggle();
		refreshLocalNewsToggle();

		progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

		getActivity();
		UserActionLogger.logEvent("PageSettings");
		return rootView;
	}

	private void refreshAccountInfo() {
		TextView loginout = (TextView)rootView.findViewById(R.id.txv_login_out);
		TextView part = (TextView)rootView.findViewById(R.id.txv_my_account);
		UserAccount user = SessionManager.getInstance().getAccount();
		// A user name starting with "HG_" gets the login label and the generic account title; any
		// other account, including an empty name, gets the sign-off label and its nickname.
		if (!TextUtils.isEmpty(user.userName) && user.userName.startsWith("HG_")) {
			loginout.setText(getString(R.string.login));
			part.setText(R.string.my_account);
		} else {
			loginout.setText(getString(R.string.signoff_account));
			part.setText(user.nickname);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		refreshFontSizeHint();
		final TextView sizeText = (TextView) rootView.findViewById(R.id.cache_size);
		// The cache is measured again when no positive size is known or the dirty-images flag is
		// set; otherwise the stored value is shown, for example 5 as "5M".
		if (cacheSizeMb <= 0 || FeatureFlags.getFlag(FeatureFlags.Flag.FEATURE_DIRTY_IMAGES, false)) {
			rootView.findViewById(R.id.clear_progress_bar).setVisibility(View.VISIBLE);
			sizeText.setVisibility(View.GONE);
			new CacheClearTask().execute(CacheClearTask.LOAD);
		} else {
			sizeText.setText(String.format("%dM", cacheSizeMb));
		}
		refreshImageSettingHint();
		refreshPushToggle();
		refreshAccountInfo();
	}

	private void refreshPushToggle() {
		ImageView pushToggle = (ImageView) rootView.findViewById(R.id.togglePush);
		if (HipuApplication.getInstance().pushEnabled) {
			pushToggle.setImageResource(R.drawable.sync_on);
		} else {
			pushToggle.setImageResource(R.drawable.sync_off);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}

		// Font positions 0 to 3 become the stored size; tapping the size already set or position 4
		// changes nothing.
		if (selectMode == DialogMode.FONT_SIZE_MODE) {
			if (HipuApplication.getInstance().fontSize != position && position != 4) {
				HipuApplication.getInstance().fontSize = position;
				PreferenceUtils.putInt("font_size", position);
				refreshFontSizeHint();
				// An open article screen re-renders on this broadcast (GalriRenActivity.NewsItemReceiver).
				activity.sendBroadcast(new Intent("com.jalrelia.yidian.news_activity.font_size_changed"));

				getActivity();
				JSONObject obj = new JSONObject();
				JsonUtil.putInt(obj, "fontSize", position);
				LogEvent log = new LogEvent();
				log.setSubTypeWithContext("fontSize", obj);
				ReportLogWriter.write(log.toString());

				HashMap<String, String> para = new HashMap<String, String> ();
				String fontSize = "normal";
				switch (position) {
				case 0:
					fontSize = "small";
					break;
				case 1:
					fontSize = "middle";
					break;
				case 2:
					fontSize = "large";
					break;
				case 3:
					fontSize = "xlarge";
					break;
				default:
					break;
				}
				para.put("size", fontSize);
			}
		} else if (position != 3) {
			// The first two list entries are stored swapped.
			int imageSetting = position;
			switch (position) {
			case 0:
				imageSetting = 1;
				break;
			case 1:
				imageSetting = 0;
				break;
			default:
				break;
			}
			if (HipuApplication.getInstance().imageSetting != imageSetting) {
				HipuApplication.getInstance().imageSetting = imageSetting;
				PreferenceUtils.putInt("loading_image", imageSetting);
				refreshImageSettingHint();

				getActivity();
				// The logged option is the list position, not the stored value, so the two differ
				// for the first two entries.
				UserActionLogger.logEventWithField("showImage", "option", String.valueOf(position));
			}
		}
	}

	private void refreshFontSizeHint() {
		TextView sizeText = (TextView) rootView.findViewById(R.id.text_size_hint);
		// Values outside 0 to 3 leave the hint text as it was.
		switch (HipuApplication.getInstance().fontSize) {
		case 0:
			sizeText.setText(R.string.font_small);
			break;
		case 1:
			sizeText.setText(R.string.font_middle);
			break;
		case 2:
			sizeText.setText(R.string.font_large);
			break;
		case 3:
			sizeText.setText(R.string.font_super_large);
			break;
		default:
			break;
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.clear_cache_container) {
			// Clears the cache; onPreExecute shows the spinner and onPostExecute shows the new
			// size.
			new CacheClearTask().execute(CacheClearTask.DELETE);

		} else if (id == R.id.fontSettingLine) {
			selectMode = DialogMode.FONT_SIZE_MODE;
			FontSizeSelectListView view = new FontSizeSelectListView(activity);
			view.setOnItemClickListener(this);
			// selectMode is set before the dialog appears so the item click that follows goes to
			// the font branch.
			dialog = new AlertDialog.Builder(activity).setView(view).create();
			dialog.show();

		} else if (id == R.id.about) {
			startActivity(new Intent(activity, AboutActivity.class));
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.stay);

		} else if (id == R.id.test) {
			startActivity(new Intent(activity, MainTestActivity.class));
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.stay);

		} else if (id == R.id.imageSettingLine) {
			selectMode = DialogMode.IMAGE_LOAD_MODE;
			ImageLoadSelectListView view = new ImageLoadSelectListView(activity);
			view.setOnItemClickListener(this);
			dialog = new AlertDialog.Builder(activity).setView(view).create();
			dialog.show();

		} else if (id == R.id.togglePush) {
			// The new state is stored on the singleton and in preferences, then sent with the
			// saved push token as an enable value of 1 or 0.
			boolean enablePush = !HipuApplication.getInstance().pushEnabled;
			HipuApplication.getInstance().pushEnabled = enablePush;
			PreferenceUtils.putBoolean("enable_push", enablePush);
			refreshPushToggle();

			getActivity();
			UserActionLogger.logEventWithField("enablePush", "on", enablePush ? "true" : "false");

			String gcmRegId = PreferenceUtils.getString("push_token_gcm");
			BindGcmPushTokenRequest bindRequest = new BindGcmPushTokenRequest(gcmRegId);
			bindRequest.setEnable(enablePush ? 1 : 0);
			bindRequest.waitForSession();

		} else if (id == R.id.toggleLocalNews) {
			Channel local = SessionManager.getInstance().getCurrentUserData().getCurrentLocationChannel();
			// Whether a current location channel exists decides the direction; settingsListener
			// redraws the toggle once the channel operation reports status 0.
			if (local != null) {
				// Turn off.
				ChannelManager.getInstance().removeChannels(settingsListener, local);
			} else {
				// Turn on.
				ChannelManager.getInstance().addCurrentLocation("settings", settingsListener);
				AnalyticsTracker.trackFollowButtonDetail(AnalyticsTracker.settingsPageName, null, -1);
			}

		} else if (id == R.id.offline_download) {
			Intent intent = new Intent(activity, OfflineDownloadActivity.class);
			activity.startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.stay);

		} else if (id == R.id.btnBack) {
			getActivity().finish();
		} else if (id == R.id.login_out) {
			UserAccount user = SessionManager.getInstance().getAccount();
			// Same "HG_" test as refreshAccountInfo; such accounts go to login with request code
			// 1234, which onActivityResult matches.
			if (!TextUtils.isEmpty(user.userName) && user.userName.startsWith("HG_")) {
				startActivityForResult(new Intent(getActivity(), NormalLoginActivity.class), 1234);
			} else {
				onSignOff();
			}
		} else if (id == R.id.togglePushSound) {
			// toggle
			HipuApplication.getInstance().mutePushSound = !HipuApplication.getInstance().mutePushSound;
			PreferenceUtils.putBoolean("mute_push_sound", HipuApplication.getInstance()
					.mutePushSound);
			refreshPushSoundToggle();
		}
	}

	private void refreshImageSettingHint() {
		TextView text = (TextView) rootView.findViewById(R.id.image_setting);
		// Values other than 0, 1 and 2 fall back to the always-load text, the same as 1.
		switch (HipuApplication.getInstance().imageSetting) {
		case 0:
			text.setText(R.string.load_no_image_notip);
			break;
		case 1:
			text.setText(R.string.load_image_always_notip);
			break;
		case 2:
			text.setText(R.string.load_image_wifi_notip);
			break;
		default:
			text.setText(R.string.load_image_always_notip);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1234) {
			// The account labels are redrawn only after a successful login; a cancelled login
			// leaves them as they were.
			if (resultCode == Activity.RESULT_OK) {
				refreshAccountInfo();
			}
		}
	}

	/**
	 * Measures the cache size or clears the cache in the background.
	 */
	final class CacheClearTask extends AsyncTask<Integer, Integer, Long> {
		public static final int LOAD = 1;
		public static final int DELETE = 2;

		@Override
		protected Long doInBackground(Integer ... params) {
			// The task's single argument chooses the phase, LOAD or DELETE.
			int phase = params[0];
			if (phase == LOAD) {
				// Load. Show a waiting icon; meanwhile load as background task.
				FileStorageUtil.getFilesDirPath();
				String extDir = FileStorageUtil.getExternalDirPath();
				long size = FileStorageUtil.getDirSize(new File(extDir));
				// Integer division gives whole megabytes, so 1,500,000 bytes becomes 1 and
				// anything under 1,048,576 bytes becomes 0, which makes onResume measure again
				// each time.
				cacheSizeMb = size / (1024 * 1024);
				// Resetting the flag lets later onResume calls reuse cacheSizeMb instead of
				// measuring again.
				FeatureFlags.resetFlag(FeatureFlags.Flag.FEATURE_DIRTY_IMAGES);
				return cacheSizeMb;

			} else if (phase == DELETE) {
				try {
					// Each of the three directories is deleted and then recreated empty, so later
					// writes still find the folder.
					String dirPath = FileStorageUtil.getFilesDirPath() + "/users";
					File dir = new File(dirPath);
					FileStorageUtil.deleteRecursively(dir);
					dir.mkdirs();

					dirPath = FileStorageUtil.getImageDir();
					dir = new File(dirPath);
					FileStorageUtil.deleteRecursively(dir);
					dir.mkdirs();

					dirPath = FileStorageUtil.getExternalDirPath() + "/logs";
					dir = new File(dirPath);
					FileStorageUtil.deleteRecursively(dir);
					dir.mkdirs();

					ImageDatabase.clearImages();
					FileStorageUtil.clearCache();

				} catch (Exception e) {
				}
				// Reached even when a deletion throws and ends the remaining steps, so the flag is
				// reset and the size shows as 0 either way.
				FeatureFlags.resetFlag(FeatureFlags.Flag.FEATURE_DIRTY_IMAGES);

				cacheSizeMb = 0;
			}
			return 0L;
		}

		@Override
		protected void onPostExecute(Long result) {
			// Shows cacheSizeMb as set in doInBackground; the views are null-checked because the
			// task can finish after the layout changed.
			TextView clearText = (TextView) rootView.findViewById(R.id.cache_size);
			ProgressBar progressbar = (ProgressBar) rootView.findViewById(R.id.clear_progress_bar);
			if (progressbar != null) {
				progressbar.setVisibility(View.GONE);
			}
			if (clearText != null) {
				clearText.setVisibility(View.VISIBLE);
				clearText.setText(String.format("%dM", cacheSizeMb));
			}
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, swapping the size text for the spinner.
			TextView clearText = (TextView) rootView.findViewById(R.id.cache_size);
			ProgressBar progressbar = (ProgressBar) rootView.findViewById(R.id.clear_progress_bar);
			clearText.setVisibility(View.GONE);
			progressbar.setVisibility(View.VISIBLE);
		}
	}



	@Override
	public final void onSwipe() {
		getActivity().finish();
		// Enter animation 0 means only the slide-out to the right plays.
		getActivity().overridePendingTransition(0, R.anim.slide_out_right);
	}

	public void onSignOff() {
		new AlertDialog.Builder(getActivity()).setTitle(R.string.signoff).setMessage(R.string.signoff_confirm)
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setPositiveButton(R.string.signoff, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Push is turned off for the stored token with enable 0 before the session is
				// cleared and reset.
				String gcmRegId = PreferenceUtils.getString("push_token_gcm");
				BindGcmPushTokenRequest bindRequest = new BindGcmPushTokenRequest(gcmRegId);
				bindRequest.setEnable(0);
				bindRequest.waitForSession();

				SessionManager.getInstance().clearAll();
				SessionManager.reset();
				PreferenceUtils.putBoolean("login_finished", false);
				GuestIdentity.clearGuestName();
				HipuApplication.getInstance().signedOff = true;
				TaskDispatcher.getInstance().cancelAll();
				// Sign-off is marked in the application state and in preferences, so later
				// launches can see it.
				PreferenceUtils.putBoolean("skipped_login_signoff", true);

				FeatureFlags.clearFlags();
				OfflineCache.getInstance().stopDownloads();

				getActivity();
				UserActionLogger.logSignOff();

				OfflineCache.getInstance().resetAndSave();

				dialog.dismiss();

				// Closing the activity ends the settings screen once all state has been cleared.
				getActivity().finish();
			}
		}).create().show();
	}

	ChannelManager.ChannelOpCallback settingsListener = new ChannelManager.ChannelOpCallback() {
		@Override
		public void onResult(int status, Channel... channels) {
			// Only status 0 redraws the toggle; any other status leaves it showing the previous
			// state.
			if (status == 0) {
				refreshLocalNewsToggle();
			}
		}

		@Override
		public void onResult(int status, String... channelKeys) {
			if (status == 0) {
				refreshLocalNewsToggle();
			}
		}
	};

	TaskListener unbindCallback = new TaskListener() {
		@Override
		public void onTaskDone(Task t) {
			if (t instanceof NoOpTask) {
				NoOpTask taskWithResult = (NoOpTask) t;
				// Both the task result and the response must report success before the account is
				// changed.
				if (taskWithResult.getResult().isSuccess() && taskWithResult.response.success) {
					ToastUtil.showToast(R.string.operation_succ, true);
					UserAccount account = SessionManager.getInstance().getAccount();
					if (null != account.tokens) {
						// Only the first token with tokenFrom 0 is removed, and the loop stops
						// right away so it never reads past the shifted index.
						for (int i = 0; i < account.tokens.size(); i++) {
							if (account.tokens.get(i).tokenFrom == 0) {
								account.tokens.remove(i);
								break;
							}
						}
					}
					account.saveAccount();
				} else {
					ToastUtil.showToast(R.string.operation_fail, false);
				}

				getActivity();
				UserActionLogger.logEventWithField("unbind3rdParty", "src", "sina");
			}
		}

		@Override
		public void onCancel() {
		}
	};

	private AccountLoginBase.Callback signOffListener = new AccountLoginBase.Callback() {

        @Override
        public void onResult(int status) {
        	// The spinner is hidden and the account labels redrawn whatever the status.
        	progressBar.setVisibility(View.GONE);
            // Status 0 clears app data only when accountTask is set; status -2 ends silently and
            // any other status shows the failure toast.
            if (accountTask != null
                    && status == 0) {
                UserAccount.clearAppData();
            } else if (status != -2) {
                ToastUtil.showToast(
                        R.string.operation_fail,
                        false);
            }
            refreshAccountInfo();
        }
    };

	private void refreshLocalNewsToggle() {
		Channel local = SessionManager.getInstance().getCurrentUserData().getCurrentLocationChannel();
		ImageView localToggle = (ImageView) rootView.findViewById(R.id.toggleLocalNews);
		// The toggle shows on while a current location channel exists and off otherwise.
		if (local != null) {
			localToggle.setImageResource(R.drawable.sync_on);
		} else {
			localToggle.setImageResource(R.drawable.sync_off);
		}
	}

	private void refreshPushSoundToggle() {
		rootView.findViewById(R.id.pushNotifySound);
		ImageView togglePushSoundView = (ImageView) rootView.findViewById(R.id.togglePushSound);
		if (HipuApplication.getInstance().mutePushSound) {
			togglePushSoundView.setImageResource(R.drawable.sync_off);
		} else {
			togglePushSoundView.setImageResource(R.drawable.sync_on);
		}
	}

}
