/*
 * A base fragment for one news channel page, extended by subclasses that supply loading, paging
 * and clearing through the abstract methods. It inflates a swipe-to-refresh list, a loading
 * animation, an empty-state view and a header stub. It also serves as the list's StatusListener:
 * setLoading, setRefreshing and setEmpty switch those views, and createChannelSelectionCard adds a
 * header card. The loading animation is held back while the page is hidden and shown once it
 * becomes visible. When the view is destroyed, the channel's news is saved to cache on a
 * background task.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.R;
import com.jalrelia.yidian.ui.navibar.NavibarHomeActivity;
import com.jalrelia.yidian.ui.newslist.NewsListView;
import com.jalrelia.yidian.ui.newslist.cardWidgets.ChannelSelectionCardView;
import com.jalrelia.yidian.ui.search.SearchChannelActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * V is the concrete type of the list view inflated from the list stub; subclasses choose it.
 */
public abstract class ChannelPage<V extends View> extends TrackedFragment
        implements NewsListView.StatusListener {

    public NewsListView.SearchHintListener footerCallback;
    private FrameLayout container;
    View emptyView = null;
    ImageView emptyImage = null;
    TextView emptyText = null;
    TextView headerTipsView = null;
    ViewStub headerStub = null;
    Listener listener = null;
    EventReporter.ActionSource eventSink;
    private View loadingView = null;

    protected SwipeRefreshLayout refreshLayout;
    protected V listView;
    protected String channelId;
    /**
     * Starts at -1; the empty view's click handling and text, and setEmpty, compare it against
     * fixed type values.
     */
    int channelType = -1;
    String title = null;
    public NewsListView.KeywordChannelNameListener listCallback;

    protected boolean loading;
    /**
     * Remembers the last requested loading state so setUserVisibleHint can show the animation once
     * the page becomes visible.
     */
    private boolean loadingPending = false;
    protected List<View> extraViews;

    private boolean pendingRefresh = false;
    public boolean refreshEnabled;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assigned before super.onCreateView so the value is already in place during that call.
        pageName = "uiNewsList";
        super.onCreateView(inflater, container, savedInstanceState);

        View ret = inflater.inflate(R.layout.news_list_fragment_layout, container, false);
        this.loadingView = ret.findViewById(R.id.loadingAnimation);
        this.container = (FrameLayout) ret.findViewById(R.id.fragment_container);
        headerTipsView = (TextView) ret.findViewById(R.id.headerTips);
        headerStub = (ViewStub) ret.findViewById(R.id.listheader);
        ViewStub stub = (ViewStub) ret.findViewById(R.id.listStub);
        stub.setLayoutResource(R.layout.news_list_component_listview);
        // The cast is unchecked, so a layout root of the wrong type surfaces only where listView
        // is used as a V.
        listView = (V) stub.inflate();
        refreshLayout = (SwipeRefreshLayout) ret.findViewById(R.id.fragment_swipe_refresh);
        refreshLayout.setColorSchemeResources(R.color.particle_white);
        refreshLayout.setProgressBackgroundColorSchemeColor(HipuApplication.getAccentColor((Context) getActivity()));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing comes first so refreshData fills the list from empty rather than
                // appending to old items.
                clearList();
                refreshData();
                EventReporter.reportEvent(EventReporter.EventName.streamRefresh, null);
                AnalyticsTracker.trackStreamPullRefresh();
            }
        });
        return ret;
    }

    /**
     * Writes a channel's news cache off the main thread; only the first argument is read. Ids
     * "-999" and "-998" go to their own SessionManager save methods, and any other id goes to the
     * current user data's saveChannelCache.
     */
    final class CacheUpdateTask extends AsyncTask<Channel, Void, Void> {
        @Override
        protected Void doInBackground(Channel... params) {
            Channel channel = (params != null) ? params[0] : null;
            if (channel != null && channel.id != null) {
                if (channel.id.equals("-999")) {
                    SessionManager.getInstance().saveBestNews();
                } else if (channel.id.equals("-998")) {
                    SessionManager.getInstance().saveHotNews();
                } else {
                    UserChannelConfig userConfig = SessionManager.getInstance().getCurrentUserData();
                    if (channel != null && userConfig != null) {
                        SessionManager.getInstance().getCurrentUserData().saveChannelCache(channel, null);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    @Override
    public void onResume() {
        // On each resume the empty view is removed and inflated again. It is inserted at index 0
        // so it sits beneath the container's other children, and it stays hidden until
        // setEmpty(true).
        super.onResume();
        if (this.emptyView != null) {
            container.removeView(emptyView);
            this.emptyView = null;
        }
        if (channelId != null) {
            SessionManager.getInstance().getCurrentUserData().findChannelById(channelId);
        }

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        if (emptyView == null) {
            emptyView = inflater.inflate(R.layout.news_list_empty_view, container, false);
        }
        container.addView(emptyView, 0);
        emptyView.setVisibility(View.GONE);

        this.emptyImage = (ImageView) emptyView.findViewById(R.id.imgEmpty);
        this.emptyText = (TextView) emptyView.findViewById(R.id.txtEmpty);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For types 4, 0, 1 and 13, a tap retries the load. Other types open channel
                // search and close the host activity, unless that activity is the home activity.
                if (channelType == 4 || channelType == 0
                        || channelType == 1 || channelType == 13) {
                    refreshData();
                } else {
                    SearchChannelActivity.start(getActivity(), getChannelId());
                    Activity activity = getActivity();
                    if (activity != null && !(activity instanceof NavibarHomeActivity)) {
                        activity.finish();
                    }
                    getActivity();
                    UserActionLogger.logEventWithField("triggleSearch","from","listEmptyTip");
                }
            }
        });

        // Only these types get their text set; other types keep the text from the layout.
        if (channelType == 13) {
            emptyText.setText(R.string.empty_push_message);
        } else if (channelType == 4
                || channelType == 0
                || channelType == 1) {
            emptyText.setText(R.string.empty_news_list);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible only shows a pending animation; hiding is left to setLoading(false).
        if (isVisibleToUser) {
            // if pending loading , show loading
            if (loadingView != null && loadingPending) {
                loadingView.setVisibility(View.VISIBLE);
            }

        }
    }

    final public boolean isLoading() {
        return loading;
    }

    /**
     * Changes only the flag read by isLoading; setLoading never touches it.
     */
    public void setLoading2(boolean loading) {
        this.loading = loading;
    }

    @Override
    final public void setLoading(boolean loading) {
        this.loadingPending = loading;
        if (loadingView != null && (getUserVisibleHint() || !loading)) {
            if (loading) {
                loadingView.setVisibility(View.VISIBLE);
            } else {
                loadingView.setVisibility(View.GONE);
                setRefreshing(false);
            }
        }
    }

    @Override
    public final void setRefreshing(boolean refreshing) {
        // Needs refreshLayout, so it works only after onCreateView has run.
        refreshLayout.setRefreshing(refreshing);
    }

    abstract public void initData();

    abstract public void loadPage(int page);

    public abstract void refreshData();

    public abstract void onLoadMore();

    abstract public void clearList();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only ids "-999" and "-998", or a channel that the user data finds and that is pinned,
        // get cached; a null channelId caches nothing.
        if (channelId != null) {
            if (channelId.equals("-999")) {
                Channel bestChannel = new Channel();
                bestChannel.id = "-999";
                new CacheUpdateTask().execute(bestChannel);
            } else if (channelId.equals("-998")) {
                Channel hotChannel = new Channel();
                hotChannel.id = "-998";
                new CacheUpdateTask().execute(hotChannel);
            } else {
                // update newest news cache.
                Channel channel = SessionManager.getInstance().getCurrentUserData()
                        .findChannelById(channelId);
                // If findChannelById returns null, nothing is saved.
                if (channel != null && channel.pinned) {
                    new CacheUpdateTask().execute(channel);
                }
            }
        }
    }

    @Override
    final public void setEmpty(boolean empty) {
        if (listener != null) {
            Boolean.valueOf(empty);
        }
        // Types 8 and 15 never switch views here. Before the first onResume emptyView is null, so
        // the call does nothing.
        if (channelType != 8
                && channelType != 15
                && emptyView != null) {
            if (empty) {
                emptyView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The list is created on first use, so extraViews stays null until a view is added.
     */
    public final void addExtraView(View view) {
        if (extraViews == null) {
            extraViews = new ArrayList<View>();
        }
        extraViews.add(view);
    }

    final public String getChannelId() {
        return channelId;
    }

    @Override
    public final ChannelSelectionCardView createChannelSelectionCard(ChannelFilterList channelData) {
        // A ViewStub inflates only once, so a second call finds the stub detached from its parent
        // and fails.
        headerStub.setLayoutResource(R.layout.particle_card_channel_selection);
        final ChannelSelectionCardView header = (ChannelSelectionCardView) headerStub.inflate();
        header.setData((NewsListView) listView, channelData);
        int channelSelectionHeight = (int) HipuApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.particle_channel_selection_height);
        int progressViewEndTarget = HipuApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.particle_channel_selection_progress_end);
        // The padding by the card's height starts the list below the card. Clipping is turned off
        // so content can still draw into that padding. The spinner travels from the card height to
        // the card height plus the end dimension; with 48px and 64px it runs from 48 to 112.
        refreshLayout.setPadding(0, channelSelectionHeight, 0, 0);
        refreshLayout.setClipChildren(false);
        refreshLayout.setClipToPadding(false);
        refreshLayout.setProgressViewOffset(false, channelSelectionHeight, channelSelectionHeight + progressViewEndTarget);
        ViewGroup.LayoutParams params = headerTipsView.getLayoutParams();
        if (params instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) params;
            // The tips view moves down by the same height only when it has FrameLayout params.
            // Because the margin is added to, repeated calls keep adding to it.
            lp.topMargin += channelSelectionHeight;
            headerTipsView.setLayoutParams(lp);
        }
        return header;
    }

    /**
     * Has no methods; setEmpty only checks whether a listener is set.
     */
    public interface Listener {
    }

}
