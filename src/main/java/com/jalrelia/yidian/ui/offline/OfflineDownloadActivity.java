/*
 * Lets the user choose which channels to save for offline reading, start or stop that download,
 * and set whether images are included and whether a daily automatic download runs at a chosen
 * time. The channel rows come from the session's channel list, or from a user-info fetch when that
 * list is empty, and are merged with the selections saved in the offline cache; selection changes
 * are written back to that cache. The activity binds to the download service in onResume and
 * unbinds in onPause, and a request made before the binding completes waits in downloadRequest
 * until the connection arrives. While bound, the service reports through the ProgressListener
 * methods, which update the rows, the Start/Stop menu title and the local downloading flag. The
 * automatic download is a daily repeating AlarmManager alarm that starts the service with an
 * autoDownload extra.
 */
package com.jalrelia.yidian.ui.offline;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.R;
import com.jalrelia.yidian.ui.HipuBaseAppCompatActivity;
import com.jalrelia.yidian.ui.widgets.SwipableVerticalLinearLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import unnamed.GetUserInfoTask;
import unnamed.Channel;
import unnamed.SessionManager;
import unnamed.UserActionLogger;
import unnamed.Task;
import unnamed.TaskListener;
import unnamed.OfflineCache;
import unnamed.ToastUtil;
import unnamed.NetworkUtil;
import unnamed.PreferenceUtils;
import unnamed.TimeFormatUtil;

/**
 * Serves as the service's progress listener while bound and as the layout's swipe listener, where
 * a swipe acts like Back.
 */
public class OfflineDownloadActivity extends HipuBaseAppCompatActivity implements OfflineDownloadService.ProgressListener,
        SwipableVerticalLinearLayout.SwipeListener {
    ListView channelList = null;
    /**
     * Rows shown by channelAdapter, in list order; index 0 is the main-page entry with id "-999"
     * that reloadChannelList adds first, and row views carry their index here as their tag.
     */
    LinkedList<OfflineCache.OfflineChannel> channelItems = null;
    /**
     * Channels from the session or, once the user-info task succeeds, from its response; null or
     * empty leaves only the main-page row.
     */
    LinkedList<Channel> channels = null;
    /**
     * Receives the user-info task started in onCreate when the session had no channels.
     */
    TaskListener taskListener = new TaskListener() {
        @Override
        public final void onCancel() {}

        @Override
        public final void onTaskDone(Task task) {
            removeListener(task);
            if (task instanceof GetUserInfoTask) {
                GetUserInfoTask getUserInfoTask = (GetUserInfoTask) task;
                // Both the task result and the response flag must report success; otherwise the
                // rows built in onCreate stay as they are.
                if (getUserInfoTask.getResult().isSuccess() && getUserInfoTask.response.success) {
                    OfflineDownloadActivity.this.channels = getUserInfoTask.channels;
                    // The session is updated only with a non-empty list, but the rows are rebuilt
                    // either way from whatever the response held.
                    if (OfflineDownloadActivity.this.channels != null && OfflineDownloadActivity.this.channels.size() > 0) {
                        SessionManager sessionManager = SessionManager.getInstance();
                        sessionManager.getCurrentUserData().setChannels(OfflineDownloadActivity.this.channels);
                    }
                    OfflineDownloadActivity.this.reloadChannelList();
                    OfflineDownloadActivity.this.channelAdapter.notifyDataSetChanged();
                }
            }
        }
    };
    private Menu optionsMenu;
    /**
     * The OfflineCache singleton; its channels list is the persisted copy of the rows and their
     * selection.
     */
    OfflineCache channelManager = null;

    View headerView = null;

    /**
     * Tracks only this screen's select-all toggle; it starts false each time and is not derived
     * from the saved per-channel selections.
     */
    boolean allSelected = false;
    /**
     * True when the launching intent had the "init" extra; Back then also requests a download.
     */
    boolean startedFromInit = false;
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        public final void onClick(View v) {
            // Selection is frozen while a download runs; the bound service's own running flag
            // decides, and isDownloading is used only while unbound.
            if (!(OfflineDownloadActivity.this.downloadService != null
                    ? OfflineDownloadActivity.this.downloadService.running
                    : OfflineDownloadActivity.this.isDownloading)) {
                // The tag is the row index set in getView, so it indexes channelItems directly.
                int n = (Integer)v.getTag();
                OfflineCache.OfflineChannel offlineChannel =
                        OfflineDownloadActivity.this.channelItems.get(n);
                // Either way the previous progress is cleared, so a toggled row hides its progress
                // bar.
                if (offlineChannel.fixed) {
                    offlineChannel.fixed = false;
                    offlineChannel.progress = 0;
                } else {
                    offlineChannel.fixed = true;
                    offlineChannel.progress = 0;
                }
                OfflineDownloadActivity.this.channelAdapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * Renders each channelItems entry with a check icon for its fixed flag and a progress bar
     * shown only for progress above zero.
     */
    BaseAdapter channelAdapter = new BaseAdapter() {
        public final int getCount() {
            return OfflineDownloadActivity.this.channelItems.size();
        }

        public final Object getItem(int n) {
            return null;
        }

        public final long getItemId(int n) {
            return 0;
        }

        // Recycles view2 when given; the index tag on both the check icon and the row lets the
        // click handler and onProgress map a view back to its channel.
        public final View getView(int n, View view2, ViewGroup viewGroup) {
            if (view2 == null) {
                LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
                view2 = layoutInflater.inflate(R.layout.offline_channel_item, viewGroup, false);
            }
            TextView textView = (TextView) view2.findViewById(R.id.txtTitle);
            ImageView imageView = (ImageView) view2.findViewById(R.id.btnChoose);
            TextView textView2 = (TextView) view2.findViewById(R.id.txtProgress);
            ProgressBar progressBar = (ProgressBar) view2.findViewById(R.id.progressbar);
            OfflineCache.OfflineChannel offlineChannel = OfflineDownloadActivity.this.channelItems.get(n);
            textView.setText(offlineChannel.channelName);
            if (offlineChannel.fixed) {
                imageView.setImageResource(R.drawable.checked);
            } else {
                imageView.setImageResource(R.drawable.check);
            }
            // Zero means not started or just reset, so the bar is hidden but keeps its layout
            // space, since INVISIBLE is used rather than GONE.
            if (offlineChannel.progress > 0) {
                textView2.setText(String.valueOf(offlineChannel.progress) + "%");
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(offlineChannel.progress);
            } else {
                textView2.setText("");
                progressBar.setVisibility(View.INVISIBLE);
            }
            imageView.setTag(n);
            imageView.setOnClickListener(OfflineDownloadActivity.this.itemClickListener);
            view2.setTag(n);
            return view2;
        }
    };
    AlertDialog timeDialog = null;
    TimePicker timePicker = null;
    /**
     * Time picked in the dialog as "H:M"; scheduleAutoDownload uses the same "7:30" when no start
     * time is stored.
     */
    String selectedTime = "7:30";
    /**
     * Request built while unbound, kept until onServiceConnected hands it to the service; cleared
     * once started or when the download is stopped.
     */
    private OfflineDownloadService.DownloadRequest downloadRequest;
    private OfflineDownloadService downloadService = null;
    ServiceConnection serviceConnection = new ServiceConnection() {
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            OfflineDownloadService.ServiceBinder serviceBinder = (OfflineDownloadService.ServiceBinder) iBinder;
            OfflineDownloadActivity.this.downloadService = serviceBinder.service;
            // A download requested before the connection arrived is started now.
            if (OfflineDownloadActivity.this.downloadRequest != null) {
                OfflineDownloadActivity.this.downloadService.start(OfflineDownloadActivity.this.downloadRequest);
                OfflineDownloadActivity.this.downloadRequest = null;
            }
            // Takes over the service's state, so returning to the screen while a download runs
            // shows Stop.
            OfflineDownloadActivity.this.isDownloading = OfflineDownloadActivity.this.downloadService.running;
            OfflineDownloadActivity.this.refreshEditMenuTitle();
            // Re-registered on every bind because onPause swaps in a listener that leaves this
            // activity untouched.
            OfflineDownloadActivity.this.downloadService.setProgressListener(OfflineDownloadActivity.this);
            // Makes the bound service reachable through the offline cache singleton as well.
            OfflineCache.getInstance().downloadService = OfflineDownloadActivity.this.downloadService;
        }

        public final void onServiceDisconnected(ComponentName componentName) {
            // Android calls this only when the connection is lost unexpectedly, not after
            // unbindService; the running checks then fall back to isDownloading.
            OfflineDownloadActivity.this.downloadService = null;
        }
    };
    /**
     * Local view of whether a download runs: set on start, cleared on stop, error or completion,
     * and refreshed from the service on each bind.
     */
    private boolean isDownloading = false;
    /**
     * Set only by onBackPressed, so the confirmation dialog's dismiss listener finishes the screen
     * afterwards.
     */
    private boolean leaveAfterConfirm = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        pageName = "uiOffline";
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offline_download_layout);
        initToolbar();
        this.startedFromInit = getIntent().getBooleanExtra("init", false);
        ((SwipableVerticalLinearLayout) findViewById(R.id.swipper)).setOnSwipingListener(this);
        channelManager = OfflineCache.getInstance();
        channels = SessionManager.getInstance().getCurrentUserData().getChannels();
        // With no stored channels the task fetches them; meanwhile the list holds only the
        // main-page row, and taskListener rebuilds it from the result.
        if (channels == null || channels.size() <= 0) {
            GetUserInfoTask getUserInfoTask = new GetUserInfoTask(taskListener, (byte) 0);
            addListener(getUserInfoTask);
            getUserInfoTask.waitForSession();
        }
        // reloadChannelList needs channelManager, set above, and touches no views, so it can run
        // before the list view is looked up.
        reloadChannelList();
        channelList = (ListView) findViewById(R.id.list);
        headerView = LayoutInflater.from(this).inflate(R.layout.offline_setting_header,
                channelList, false);
        // The header is added before setAdapter, which older ListView versions require; its view
        // carries no tag, which is how onProgress skips it.
        channelList.addHeaderView(headerView);
        setToggleIcon((ImageView) headerView.findViewById(R.id.toggleImage), HipuApplication.getInstance().offlineWithImage);
        setToggleIcon((ImageView) headerView.findViewById(R.id.toggleAutoDownload), HipuApplication.getInstance().offlineAutoDownload);
        // Wires the start-time text to the picker dialog only when auto download is on.
        refreshAutoTimeView();
        channelList.setAdapter(channelAdapter);
        refreshSelectAllIcon();
        UserActionLogger.logEvent("PageOffDownload");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.channel_menu, menu);
        // Kept so refreshEditMenuTitle can relabel the item whenever the download state changes.
        this.optionsMenu = menu;
        refreshEditMenuTitle();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.edit) {
            // The edit item acts as Start/Stop: startDownloadWithConfirm starts a download,
            // possibly after a dialog, or stops a running one.
            startDownloadWithConfirm();
            // When a dialog is shown nothing has started yet, so the title stays Start until the
            // user confirms.
            refreshEditMenuTitle();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void refreshEditMenuTitle() {
        // The service can connect before the menu is created; onCreateOptionsMenu then sets the title.
        MenuItem editMenuItem = this.optionsMenu == null ? null : this.optionsMenu.findItem(R.id.edit);
        if (editMenuItem != null) {
            if (isDownloading) {
                editMenuItem.setTitle(getResources().getString(R.string.stop));
            } else {
                editMenuItem.setTitle(getResources().getString(R.string.start));
            }
        }
    }

    /**
     * Shows the stored start time; in auto mode the text is highlighted and opens a time picker,
     * otherwise it takes the secondary text colour and ignores taps.
     */
    @TargetApi(11)
    private void refreshAutoTimeView() {
        if (headerView != null) {
            final TextView autoTimeHeader = (TextView) headerView.findViewById(R.id.txtAutoTime);
            autoTimeHeader.setText(HipuApplication.getInstance().offlineStartTime);
            if (HipuApplication.getInstance().offlineAutoDownload) {
                autoTimeHeader.setTextColor(getResources().getColor(R.color.content_text_hl));
                autoTimeHeader.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        View dialogView = LayoutInflater.from(OfflineDownloadActivity.this).inflate(R.layout.offline_time_picker, null);
                        // The picker and dialog are re-created on every tap, and selectedTime is
                        // reset to the stored time so a previously cancelled choice does not carry
                        // over.
                        timePicker = (TimePicker) dialogView.findViewById(R.id.timePicker1);
                        String timeString = HipuApplication.getInstance().offlineStartTime;
                        selectedTime = timeString;
                        // Initial values are set before the change listener is attached, so
                        // setting them does not overwrite selectedTime.
                        timePicker.setCurrentHour(TimeFormatUtil.parseHour(timeString));
                        timePicker.setCurrentMinute(TimeFormatUtil.parseMinute(timeString));
                        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                            @Override
                            public final void onTimeChanged(TimePicker timePicker, int n, int n2) {
                                // timeDialog is assigned below before show, so changes made by the
                                // user find it; minutes are not zero-padded, e.g. hour 7 and
                                // minute 5 give "7:5".
                                if (timeDialog != null) {
                                    selectedTime = String.format("%d:%d", timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                                    timeDialog.setTitle(selectedTime);
                                }
                            }
                        });
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(OfflineDownloadActivity.this);
                        dialogBuilder.setTitle(HipuApplication.getInstance().offlineStartTime);
                        dialogBuilder.setPositiveButton(R.string.set_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialogInterface, int n) {
                                // Compared before the stored time is overwritten, so a real change
                                // can still be detected.
                                boolean bl = !HipuApplication.getInstance().offlineStartTime.equals(selectedTime);
                                HipuApplication.getInstance().offlineStartTime = selectedTime;
                                PreferenceUtils.putString("offline_start_time", selectedTime);
                                if (headerView != null) {
                                    TextView autoTimeHeader = (TextView) headerView.findViewById(R.id.txtAutoTime);
                                    autoTimeHeader.setText(selectedTime);
                                }
                                // reschedule the alarm only when the start time really changed
                                if (bl) {
                                    // Removes the current alarm, then sets a new one from now to
                                    // the next occurrence of the new time.
                                    cancelAutoDownload();
                                    scheduleAutoDownload();
                                }
                            }
                        });
                        dialogBuilder.setNegativeButton(R.string.cancel, null);
                        dialogBuilder.setView(dialogView);
                        timeDialog = dialogBuilder.create();
                        timeDialog.show();
                    }
                });
            } else {
                autoTimeHeader.setTextColor(getResources().getColor(HipuApplication.getResourceIdFromAttr(this, R.attr.card_text_secondary)));
                autoTimeHeader.setOnClickListener(null);
            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Flag 1 is Context.BIND_AUTO_CREATE, so binding creates the service if needed; the
        // connection arrives later through serviceConnection.
        bindService(new Intent(this, OfflineDownloadService.class), this.serviceConnection, 1);
        if (this.channelAdapter != null) {
            // Redraws the rows on every return to the screen.
            this.channelAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The rows, with their fixed flags and progress, are handed to the offline cache and saved
        // each time the screen pauses.
        channelManager.channels = channelItems;
        channelManager.save();
        if (this.downloadService != null) {
            // Swaps in a listener whose methods leave this activity's views and flags untouched
            // while it is paused.
            this.downloadService.setProgressListener(new OfflineDownloadService.ProgressListener(){
                @Override
                public final void onProgress(String s, int n) {
                    StringBuilder stringBuilder = new StringBuilder("Progress ");
                    stringBuilder.append(s).append(" : ").append(String.valueOf(n));
                }

                @Override
                public final void onError(String string) {
                }

                @Override
                public final void onComplete() {
                }
            });
        }
        // A download begun with startService keeps its service running after this unbind.
        unbindService(this.serviceConnection);
    }

    /**
     * Sets every row to the new select-all state and clears its progress; ignored while a download
     * runs.
     */
    public void onSelectAll(View view) {
        if (!(downloadService != null ? downloadService.running : isDownloading)) {
            this.allSelected = !this.allSelected;
            if (this.allSelected) {
                for (OfflineCache.OfflineChannel channel : this.channelItems) {
                    channel.fixed = true;
                    channel.progress = 0;
                }
            } else {
                for (OfflineCache.OfflineChannel channel : this.channelItems) {
                    channel.fixed = false;
                    channel.progress = 0;
                }
            }
            this.refreshSelectAllIcon();
            this.channelAdapter.notifyDataSetChanged();
        }
    }

    private void refreshSelectAllIcon() {
        if (this.headerView != null) {
            ImageView imageSelectAll = (ImageView)this.headerView.findViewById(R.id.imgSelectAll);
            if (this.allSelected) {
                imageSelectAll.setImageResource(R.drawable.setting_download_allselect_on);
            } else {
                imageSelectAll.setImageResource(R.drawable.setting_download_allselect_off);
            }
        }
    }

    /**
     * Rebuilds channelItems and saves them: the main-page row goes first, channels of type
     * "picture" are skipped, and fixed and progress are copied by channel id from the previously
     * saved rows.
     */
    private void reloadChannelList() {
        channelItems = new LinkedList<OfflineCache.OfflineChannel>();
        OfflineCache.OfflineChannel mainPageChannel = new OfflineCache.OfflineChannel("-999",
                getString(R.string.main_page_channel));
        channelItems.add(mainPageChannel);
        if (channels != null) {
            Iterator<Channel> channelIterator = this.channels.iterator();
            while (channelIterator.hasNext()) {
                Channel channel = channelIterator.next();
                // Picture channels never get a row, so they cannot be selected for offline
                // download.
                if ("picture".equalsIgnoreCase(channel.type)) continue;
                OfflineCache.OfflineChannel offlineChannel = new OfflineCache.OfflineChannel(channel.id, channel.name);
                this.channelItems.add(offlineChannel);
            }
        }
        // Copying happens before the cache's list is replaced below; a channel with no saved row
        // keeps the defaults of a new OfflineChannel.
        if (OfflineCache.getInstance().channels != null) {
            for (OfflineCache.OfflineChannel ofc : channelItems) {
                OfflineCache.OfflineChannel exists = channelManager.findChannel(ofc.channelId);
                if (exists != null) {
                    ofc.fixed = exists.fixed;
                    ofc.progress = exists.progress;
                }
            }
        }
        // From here on the cache holds the same list object as the adapter, so later toggles
        // change the cached rows too, and save persists them.
        channelManager.channels = channelItems;
        channelManager.save();
    }

    public void onBack(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // With a confirmation to show, the screen is left once that dialog is dismissed.
        if (startedFromInit && !isDownloading &&
                !"wifi".equalsIgnoreCase(NetworkUtil.getNetworkName(HipuApplication.getInstance().getApplicationContext()))) {
            // These are the same conditions under which startDownloadWithConfirm shows its dialog,
            // so the dialog is shown and leaving waits for its dismissal.
            leaveAfterConfirm = true;
            startDownloadWithConfirm();
            return;
        }
        // Otherwise the screen finishes first; for an "init" launch this point is reached only on
        // Wi-Fi or while downloading, so the call below shows no dialog.
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_out_right);
        if (startedFromInit) startDownloadWithConfirm();
    }

    /**
     * Asks for confirmation before a download over a non-Wi-Fi network; on Wi-Fi or while
     * downloading it calls startDownload directly, which then starts or stops.
     */
    private void startDownloadWithConfirm() {
        if (!isDownloading &&
                !"wifi".equalsIgnoreCase(NetworkUtil.getNetworkName(HipuApplication.getInstance().getApplicationContext()))) {
            AlertDialog confirmDialog = new AlertDialog.Builder(this).setTitle(R.string.offline_download_title)
                    .setMessage(R.string.offline_no_wifi_confirm)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialogInterface, int n) {
                            dialogInterface.dismiss();
                        }
                    })
                    .setPositiveButton(R.string.offline_download_started, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialogInterface, int n) {
                            startDownload();
                            dialogInterface.dismiss();
                        }
                    }).create();
            // The dismiss listener runs after either button and after back or outside taps, so a
            // pending leave happens whether or not the download was confirmed.
            confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public final void onDismiss(DialogInterface dialogInterface) {
                    if (leaveAfterConfirm) {
                        leaveAfterConfirm = false;
                        OfflineDownloadActivity.super.onBackPressed();
                        overridePendingTransition(0, R.anim.slide_out_right);
                    }
                }
            });
            confirmDialog.show();
        } else {
            startDownload();
        }
    }

    /**
     * Toggles the download: when idle it collects the ids of checked rows and asks the service to
     * fetch them, otherwise it cancels the running download.
     */
    public final void startDownload() {
        if (!isDownloading) {
            List<String> idList = new ArrayList<String>();
            for (OfflineCache.OfflineChannel offlineChannel : channelItems) {
                if (offlineChannel.fixed) {
                    idList.add(offlineChannel.channelId);
                }
                // Every row's progress is cleared before starting, checked or not, so old
                // percentages disappear.
                offlineChannel.progress = 0;
            }
            // No selection: nothing starts, the user is told to pick one, and the main-page row
            // ("-999") plus any row with id "-998" is checked for the next attempt.
            if (idList.size() == 0) {
                ToastUtil.showToast(getString(R.string.offline_select_one_channel), false);
                for (OfflineCache.OfflineChannel offlineChannel : channelItems) {
                    if (!"-999".equals(offlineChannel.channelId) && !"-998".equals(offlineChannel.channelId)) continue;
                    offlineChannel.fixed = true;
                }
                channelAdapter.notifyDataSetChanged();
            } else {
                channelManager.channels = channelItems;
                channelManager.save();
                channelAdapter.notifyDataSetChanged();
                // Read from the preference onDownloadImage writes, defaulting to true.
                boolean withImages = PreferenceUtils.getBoolean("offline_with_image2", Boolean.valueOf(true));
                this.downloadRequest = new OfflineDownloadService.DownloadRequest(withImages, idList, false);
                // startService keeps the service alive beyond the binding, so the download
                // outlasts onPause's unbind.
                startService(new Intent(this, OfflineDownloadService.class));
                this.isDownloading = true;
                // While unbound the request waits in downloadRequest for onServiceConnected;
                // isDownloading is already true either way.
                if (downloadService != null) {
                    downloadService.start(downloadRequest);
                    this.downloadRequest = null;
                }
                this.refreshEditMenuTitle();
                ToastUtil.showToast(R.string.offline_download_started, false);
                // Example: three checked rows with select-all on log channelCount "3" and
                // allChannels "true".
                int fixedChannelCount = 0;
                for (OfflineCache.OfflineChannel offlineChannel : channelItems) {
                    if (offlineChannel.fixed) {
                        ++fixedChannelCount;
                    }
                }
                ContentValues contentValues = new ContentValues();
                contentValues.put("channelCount", String.valueOf(fixedChannelCount));
                contentValues.put("allChannels", this.allSelected ? "true" : "false");
                UserActionLogger.logEventWithValues("offlineDownload", "offlineDownload", contentValues);
            }
        } else {
            if (downloadService != null) {
                downloadService.cancel();
            }
            // A request still waiting for the binding is dropped too, so it does not start on
            // connection.
            this.downloadRequest = null;
            isDownloading = false;
            this.refreshEditMenuTitle();
            UserActionLogger.logEventWithSource("offlineDownload", "offlineDownloadCancel");
        }
    }

    public void onDownloadImage(View view) {
        // Ignored while a download runs, because the running request was built with the earlier
        // image setting.
        if (!(downloadService != null ? downloadService.running : isDownloading)) {
            boolean offlineImage = !HipuApplication.getInstance().offlineWithImage;
            HipuApplication.getInstance().offlineWithImage = offlineImage;
            PreferenceUtils.putBoolean("offline_with_image2", offlineImage);
            setToggleIcon((ImageView)view, offlineImage);
        }
    }

    /**
     * Works even during a download; the header is refreshed first so the time text becomes
     * tappable or not, then the alarm is set or cancelled and the choice persisted.
     */
    public void onAutoDownload(View view) {
        boolean autoDownload = !HipuApplication.getInstance().offlineAutoDownload;
        HipuApplication.getInstance().offlineAutoDownload = autoDownload;
        setToggleIcon((ImageView)view, autoDownload);
        this.refreshAutoTimeView();
        if (HipuApplication.getInstance().offlineAutoDownload) {
            this.scheduleAutoDownload();
        } else {
            this.cancelAutoDownload();
        }
        PreferenceUtils.putBoolean("offline_auto_download", autoDownload);
    }

    /**
     * Shared by both header toggles: the on icon for true, the off icon for false.
     */
    private static void setToggleIcon(ImageView imageView, boolean flag) {
        if (flag) {
            imageView.setImageResource(R.drawable.sync_on);
        } else {
            imageView.setImageResource(R.drawable.sync_off);
        }
    }

    @Override
    public final void onSwipe() {
        onBackPressed();
    }

    /**
     * Sets a daily repeating wakeup alarm that starts the service with the autoDownload extra at
     * the next occurrence of the stored start time.
     */
    final void scheduleAutoDownload() {
        String startTime;
        // An empty stored time falls back to "7:30".
        if (TextUtils.isEmpty(startTime = HipuApplication.getInstance().offlineStartTime)) {
            startTime = "7:30";
        }
        int hour = TimeFormatUtil.parseHour(startTime);
        int minute = TimeFormatUtil.parseMinute(startTime);
        Calendar calendar = Calendar.getInstance();
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        int currentMinute = calendar.get(Calendar.MINUTE);
        // delay until the next occurrence of the start time, moving to tomorrow if it has already passed today
        long waitMillis = ((hour >= currentHour && (hour != currentHour || currentMinute <= minute) ? hour : hour + 24) - currentHour) * 60 + minute - currentMinute;
        // The expression above yields minutes, turned into milliseconds here. Example: start 7:30
        // at 8:15 gives (31-8)*60+30-15 = 1395 minutes, 83,700,000 ms; at 7:10 it gives 20
        // minutes; at exactly 7:30 it gives 0, so the alarm is due at once.
        waitMillis *= 60 * 1000;
        AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        Intent alarmServiceIntent = new Intent(this, OfflineDownloadService.class);
        alarmServiceIntent.putExtra("autoDownload", true);
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, alarmServiceIntent, 0);
        // ELAPSED_REALTIME_WAKEUP counts time since boot and wakes the device; after the first
        // trigger the alarm repeats every INTERVAL_DAY.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, waitMillis + SystemClock.elapsedRealtime(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    /**
     * Builds the same service intent and request code 0 as scheduleAutoDownload, so the
     * PendingIntent matches the alarm being cancelled.
     */
    final void cancelAutoDownload() {
        Intent intent = new Intent(this, OfflineDownloadService.class);
        intent.putExtra("autoDownload", true);
        PendingIntent pedingIntent = PendingIntent.getService(this, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager)this.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pedingIntent);
    }

    @Override
    public final void onProgress(String channelId, int percent) {
        // Any progress report marks the screen as downloading and relabels the menu, even when
        // isDownloading was not set by this screen.
        if (!this.isDownloading) {
            this.isDownloading = true;
            this.refreshEditMenuTitle();
        }
        if (!TextUtils.isEmpty(channelId)) {
            if (this.channelAdapter != null) {
                // Only visible rows are scanned; the child index is i minus firstPos, and the
                // channel index comes from the row's tag rather than the list position, which
                // counts the header.
                int firstPos = channelList.getFirstVisiblePosition();
                int lastPos = channelList.getLastVisiblePosition();
                for (int i = firstPos; i <= lastPos; ++i) {
                    View child = channelList.getChildAt(i - firstPos);
                    if (child == null) break;
                    Object tag = child.getTag();
                    // The header row has no tag and is skipped.
                    if (tag == null) continue;
                    int pos = (Integer)tag;
                    OfflineCache.OfflineChannel ofc = channelItems.get(pos);
                    if (!ofc.channelId.equals(channelId)) continue;
                    TextView textProgress = (TextView)child.findViewById(R.id.txtProgress);
                    if (textProgress == null) break;
                    // Progress is stored only for a channel whose row is visible at the time of
                    // the report.
                    ofc.progress = percent;
                    textProgress.setText(String.valueOf(percent) + "%");
                    ProgressBar progress = (ProgressBar)child.findViewById(R.id.progressbar);
                    progress.setVisibility(View.VISIBLE);
                    progress.setProgress(percent);
                    break;
                }
            }
        }
    }

    @Override
    public final void onError(String string) {
        // Clears the flag so the menu shows Start again and the rows become selectable while
        // unbound; the message from the service is shown as is.
        this.isDownloading = false;
        ToastUtil.showToast(string, false);
        this.refreshEditMenuTitle();
    }

    @Override
    public final void onComplete() {
        // Resets the state the same way as onError, then announces completion.
        this.isDownloading = false;
        this.refreshEditMenuTitle();
        ToastUtil.showToast(this.getString(R.string.offline_download_complete), false);
    }
}
