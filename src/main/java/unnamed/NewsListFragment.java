/*
 * Hosts a NewsListView inside a ChannelPage and relays the page's lifecycle and commands to it.
 * onCreateView wires the listeners and applies the fragment arguments (source type, action source,
 * refresh switch, channel id) before passing them to the list through setParams. Most other
 * methods check listView for null and forward: the first data load, pausing and stopping pending
 * work, scrolling, recording impressions, and showing or dismissing popups. The dislike coach mark
 * copies a visible row into a dialog placed at that row's position in the window.
 */
package unnamed;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.R;
import com.jalrelia.yidian.ui.newslist.NewsListView;

import java.lang.ref.Reference;

public final class NewsListFragment extends ChannelPage<NewsListView> {

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs before the wiring below, which uses listView, refreshLayout and emptyText from the
        // superclass.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        listView.setStatusListener(this);
        listView.setSearchMode(loading);
        listView.setOnkeywordChannelNameListener(listCallback);
        listView.setOnChannelSearchHintChangedListener(footerCallback);
        listView.setOnBeforeRefreshListener(new NewsListView.BeforeRefreshListener() {
        });
        // An illegal search replaces the empty-list text with the search_illegal string.
        listView.setSearchErrorListener(new NewsListView.SearchErrorListener() {
            @Override
            public final void onSearchError() {
                emptyText.setText(R.string.search_illegal);
            }
        });

        // Extra header views are added to the list on each onCreateView, ahead of the rows.
        if (extraViews != null) {
            for (View v : extraViews) {
                listView.addHeaderView(v);
            }
        }
        Bundle args = getArguments();

        // Without arguments, setParams is not called and the list keeps its own settings.
        if (args != null) {
            channelType = args.getInt("source_type");
            eventSink = (EventReporter.ActionSource) args.getSerializable("action_source");
            // Refresh defaults to enabled. The same flag turns pull-to-refresh and the list footer
            // on or off together.
            boolean canRefresh = args.getBoolean("enable_refresh", true);
            refreshLayout.setEnabled(canRefresh);
            listView.showFooter = canRefresh;

            // A source type of -1 is stored as 0, so later code sees 0 for both.
            if (channelType == -1) {
                channelType = 0;
            }
            // Only source type 15 reads the "PT" string, which becomes both the title and the
            // list's tag.
            if (channelType == 15) {
                title = args.getString("PT");
                listView.setPtTag(title);
            }
            channelId = args.getString("channelid");
            // Passes the whole bundle, so the list can read the remaining keys itself.
            listView.setParams(channelType, eventSink, args);
        }
        return view;
    }

    /**
     * init first data load
     */
    @Override
    public final void initData() {
        if (listView != null) {
            NewsListView view = listView;
            // The initialized flag makes this run once per list view: the init listener fires and
            // the adapter redraws only on the first call.
            if (!view.initialized) {
                view.initialized = true;
                if (view.initListener != null) {
                    view.initListener.onInit(view);
                }
                if (view.adapter != null) {
                    view.adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * show coach mark on dislike button
     */
    public final void showDislikeCoach() {
        if (listView != null) {
            NewsListView view = listView;
            // Needs at least two visible rows, because the second row is the default target.
            if (view.getChildCount() > 1) {
                View coachView = LayoutInflater.from(view.getContext()).inflate(R.layout.dialog_dislike_coach, view, false);
                coachView.findViewById(R.id.coach_root).setOnClickListener(view);
                int[] location = new int[2];
                View child = view.getChildAt(1);
                child.getLocationInWindow(location);
                // fall back to the first row when the second is too close to the bottom
                if (HipuApplication.getInstance().screenHeight - location[1] - child.getHeight() < 300) {
                    // For example, with a screen height of 1920, a second row at y 1500 that is
                    // 200 high leaves 220, which is below 300, so the first row is used instead.
                    child = view.getChildAt(0);
                    child.getLocationInWindow(location);
                }
                view.imageView = (ImageView) coachView.findViewById(R.id.coach_image);
                view.coachDialog = new Dialog(view.getContext(), R.style.CoachDialog);
                view.coachDialog.setContentView(coachView);
                // The drawing cache supplies a bitmap of the row. It is copied with createBitmap
                // before the cache is turned off, because turning it off frees the cached bitmap.
                child.setDrawingCacheEnabled(true);
                Bitmap drawingCache = child.getDrawingCache();
                WindowManager.LayoutParams attributes = view.coachDialog.getWindow().getAttributes();
                attributes.gravity = Gravity.TOP;
                // Anchors the dialog to the top, offset by the row's window y minus the status bar
                // height; for example, a row at 400 with a 60-pixel status bar gives y 340.
                attributes.y = location[1] - HipuApplication.getInstance().getStatusBarHeight();
                view.coachDialog.show();
                view.coachDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                view.imageView.setImageBitmap(Bitmap.createBitmap(drawingCache));
                child.setDrawingCacheEnabled(false);
                view.coachDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    /**
     * dismiss coach mark if showing
     */
    public final boolean dismissCoachIfShowing() {
        if (listView != null) {
            NewsListView view = listView;
            // Returns true only when the list's action popup was showing and has been dismissed;
            // otherwise it returns false, including when there is no list.
            if (view.actionPopup != null && view.actionPopup.isShowing()) {
                listView.dismissPopup();
                return true;
            }
        }
        return false;
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Forwards the pause to the list and closes its popup.
        if (listView != null) {
            listView.pauseLoading();
            listView.dismissPopup();
        }
    }

    @Override
    public final void loadPage(int typeCamefrom) {
        if (listView != null) {
            listView.setListViewMovingStatus(typeCamefrom);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        listView.resetAdapter();

    }

    @Override
    public final void onStop() {
        super.onStop();
        NewsListView view = listView;
        // Detaches the listener from pending requests still alive; collected ones are skipped.
        for (Reference<Task> reference : view.pendingRequests) {
            Task itemView = reference.get();
            if (itemView != null) {
                itemView.listener = null;
            }
        }
        view.stopped = true;
    }

    @Override
    public final void setLoading2(boolean loading) {
        // The superclass updates loading first; the list's search mode then copies the new value
        // from the field.
        super.setLoading2(loading);
        if (listView != null) {
            listView.setSearchMode(this.loading);
        }
    }

    @Override
    public final void refreshData() {
        listView.scrollToTop();
    }

    @Override
    public final void onLoadMore() {
        listView.notifyAdapterChanged();
    }

    @Override
    public final void clearList() {
        if (listView != null) {
            listView.recordImpressions(true);
        }
    }

    /**
     * get current sub channel name
     */
    public final String getSubChannelName() {
        // Null when the view has not been created.
        if (listView != null) {
            return listView.getSubChannelName();
        }
        return null;
    }
}
