/*
 * Shows the explore page as a ListView whose rows are rebuilt from an ExploreData snapshot.
 * onCreateView wires the search and reload controls and takes the cached snapshot from
 * SessionManager. It calls loadData when that cache has no categories or when the EXPLORE_DATA
 * flag is set. dataCallback stores each successful reply back into the session and rebuilds rows
 * through refreshList, which flattens the snapshot into typed ListItem entries that the adapter
 * maps to one layout per type. The paused flag keeps late callbacks from touching rows or
 * visibility while the page is stopped.
 */
package unnamed;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.R;
import com.jalrelia.yidian.ui.explore.card.ExploreCardCategoryItem;
import com.jalrelia.yidian.ui.explore.card.ExploreCardHeader;
import com.jalrelia.yidian.ui.explore.card.ExploreCardRecChnHeader;
import com.jalrelia.yidian.ui.explore.card.ExploreCardRecChnItem;
import com.jalrelia.yidian.ui.search.SearchChannelActivity;

import java.util.LinkedList;

public class ExploreV3Fragment extends TrackedFragment {
    private static final String TAG = ExploreV3Fragment.class.getSimpleName();
    View rootView = null;
    ListView listView = null;
    ExploreData exploreData = null;
    /**
     * Rows rebuilt by refreshList. SessionManager.callbacks refers to this same instance, so it is
     * cleared and refilled in place rather than replaced.
     */
    LinkedList<ListItem> items = new LinkedList<ListItem>();
    /**
     * loading blocks a second exploration request while one is outstanding; only dataCallback
     * clears it. paused is set from onStop, not onPause, so results arriving between those two
     * calls still update the views.
     */
    boolean paused = false, loading = false;
    View progressView = null;
    View emptyView = null;
    View reloadButton = null;
    LayoutInflater inflater = null;
    /**
     * Taken from the currentChnId argument and may be null.
     */
    String channelId = null;

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // Rebuilds rows on each resume. Data stored by dataCallback while paused, which skipped
        // refreshList, shows up here.
        refreshList();
    }

    @Override
    public void onStop() {
        super.onStop();
        paused = true;
    }

    @Override
    public void onDestroy() {
        // Marked paused before the superclass teardown so a late dataCallback leaves the views
        // alone.
        paused = true;
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageName = "uiExploreV3";
        if (Build.VERSION.SDK_INT > 14 && HipuApplication.applyStatusBarStyle(getActivity()))
            getActivity().getWindow().getDecorView().findViewById(android.R.id.content).setBackgroundColor(getResources().getColor(R.color.top_search_bg));
        // Without bottom-tab support, the content view is pushed down by the status bar height
        // through top padding.
        if (!TabsBottomSupport.isTabsBottomSupported()) {
            int statusBarHeight = HipuApplication.getInstance().getStatusBarHeight();
            getActivity().getWindow().getDecorView().findViewById(android.R.id.content).setPadding(0, statusBarHeight, 0, 0);
        }
        Bundle args = getArguments();
        // Requires the fragment to have an arguments Bundle; a missing currentChnId entry leaves
        // channelId null.
        channelId = args.getString("currentChnId");
        rootView = inflater.inflate(R.layout.explore_v3_layout, container, false);

        View searchBox = rootView.findViewById(R.id.search_box_container);
        View searchBar = searchBox.findViewById(R.id.txtSearch);
        listView = (ListView) rootView.findViewById(R.id.listView);
        progressView = rootView.findViewById(R.id.progress);
        emptyView = rootView.findViewById(R.id.emptyTip);
        // The reload button sits inside emptyView, so retrying is offered through the empty tip.
        reloadButton = emptyView.findViewById(R.id.reload);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData();
            }
        });

        // Tapping the search bar opens the channel search screen with a fade transition and logs
        // that search was triggered from this page.
        searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SearchChannelActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.fade, R.anim.stay);

                getActivity();
                UserActionLogger.logEventWithField("triggleSearch", "from", "exploreV3");
                AnalyticsTracker.trackSearch(AnalyticsTracker.explorePageName);
            }
        });

        // this. is needed because the parameter of the same name shadows the field that the
        // adapter inflates rows with.
        this.inflater = LayoutInflater.from(getActivity());
        listView.setAdapter(adapter);
        // Starts from the snapshot that an earlier load cached in SessionManager, if any.
        exploreData = SessionManager.getInstance().userProfile;
        // No snapshot, or one without categories, counts as no data: the spinner shows and a load
        // starts. Otherwise cached rows appear at once, and a background refresh runs only when
        // EXPLORE_DATA is enabled.
        if (exploreData == null || exploreData.categories == null || exploreData.categories.size() <= 0) {
            progressView.setVisibility(View.VISIBLE);
            loadData();
        } else {
            if (FeatureFlags.isEnabled(FeatureFlags.FeatureFlag.EXPLORE_DATA, false))
                loadData();
            refreshList();
        }

        UserActionLogger.logAppEvent("PageExploreV3");
        return rootView;
    }

    /**
     * Starts at most one exploration request at a time. channel_id is sent only for a non-null id
     * that does not start with '-', while region always gets the raw id, even null. Example: "-5"
     * gives region "-5" and no channel_id; "12" gives both.
     */
    public final void loadData() {
        if (!loading) {
            ChannelExplorationRequest task = new ChannelExplorationRequest(dataCallback);
            if ( channelId != null && !channelId.startsWith("-") ) {
                task.request.putParam("channel_id", channelId);
            }
            task.region = channelId;
            task.waitForSession();
            loading = true;
        }
    }

    /**
     * Handles only ChannelExplorationRequest results; other task types are ignored.
     */
    TaskListener dataCallback = new TaskListener() {
        @Override
        public final void onCancel() {
        }

        @Override
        public final void onTaskDone(Task task) {
            if (task instanceof ChannelExplorationRequest) {
                // Cleared first, so even a failed reply lets the reload button start a new
                // request.
                loading = false;
                if (progressView != null)
                    progressView.setVisibility(View.GONE);
                ChannelExplorationRequest explorationTask = (ChannelExplorationRequest) task;
                TaskResult taskResult = explorationTask.getResult();
                // Success needs both a successful task result and a successful response. Otherwise
                // the empty tip appears only when nothing was ever loaded, so cached rows stay
                // visible after a failed refresh.
                if (taskResult.isSuccess() && explorationTask.response.success) {
                    // The empty tip shows only when the first load also yields no data. A null
                    // reply after earlier data keeps the earlier data, its rows and the session copy.
                    boolean firstTime = exploreData == null;
                    if (explorationTask.explorationData != null)
                        exploreData = explorationTask.explorationData;
                    if (exploreData == null && firstTime) {
                        if (!paused)
                            emptyView.setVisibility(View.VISIBLE);
                    }
                    // Overwritten even when exploreData is still null, so a later onCreateView
                    // without data starts a fresh load.
                    SessionManager.getInstance().userProfile = exploreData;
                    if (!paused)
                        refreshList();
                    // Records that exploration data was fetched; later onCreateView calls with
                    // cached data then refresh it.
                    FeatureFlags.setFlag(FeatureFlags.FeatureFlag.EXPLORE_DATA);
                } else if (exploreData == null) {
                    if (emptyView != null && !paused)
                        emptyView.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Does nothing without a snapshot; otherwise rebuilds items from scratch in a fixed order. The
     * order is a header row if headers exist, a section row if recChannelGroups exist, then a
     * rec-channel header and one row per channel across all recGroups. Example: non-empty headers,
     * no recChannelGroups, and recGroups holding 2 and 3 channels give seven rows: HEADER,
     * REC_CHN_HEADER and five REC_CHN_ITEM.
     */
    private void refreshList() {
        if (exploreData != null) {
            items.clear();
            if (exploreData.headers != null && exploreData.headers.size() > 0) {
                ListItem headerItem = new ListItem(ItemType.TYPE_HEADER);
                items.add(headerItem);
            }
            if (exploreData.recChannelGroups != null && exploreData.recChannelGroups.size() > 0) {
                ListItem sectionItem = new ListItem(ItemType.TYPE_SECTION);
                items.add(sectionItem);
            }
            if (exploreData.recGroups != null && exploreData.recGroups.size() > 0) {
                ListItem headerItem = new ListItem(ItemType.TYPE_REC_CHN_HEADER);
                items.add(headerItem);

                for (ExploreChannelGroup group : exploreData.recGroups) {
                    LinkedList<ExploreChannel> channels = group.channels;
                    if (channels != null && channels.size() > 0) {
                        for (int i = 0; i < channels.size(); i++) {
                            ListItem channelItem = new ListItem(ItemType.TYPE_REC_CHN_ITEM);
                            channelItem.channel = channels.get(i);
                            items.add(channelItem);
                        }
                    }
                }
            }

            // Publishes the same list instance, so later clears and additions here are visible
            // through SessionManager too.
            SessionManager.getInstance().callbacks = items;
            // Only hides the empty tip once rows exist; showing it is left to dataCallback.
            if (items.size() > 0)
                emptyView.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * getItem returns null and getItemId returns 0, so rows are identified only by position in
     * items.
     */
    BaseAdapter adapter = new BaseAdapter() {
        @Override
        public final int getCount() {
            return items.size();
        }

        @Override
        public final Object getItem(int position) {
            return null;
        }

        @Override
        public final long getItemId(int position) {
            return 0;
        }

        @Override
        public final int getViewTypeCount() {
            // One view type per ItemType constant, seven in all.
            return ItemType.getTypes().length;
        }

        @Override
        public final int getItemViewType(int position) {
            // Type constants start at 1, so subtracting 1 maps them onto 0 to 6, the range
            // getViewTypeCount allows. Example: TYPE_REC_CHN_ITEM (5) becomes view type 4.
            return items.get(position).type - 1;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            View retView = null;

            // Out-of-range positions return null. The section marker shares the category header's row.
            if (position < items.size()) {
                ListItem item = items.get(position);

                if (item.type == ItemType.TYPE_HEADER) {
                    // A recycled convertView is reused as is, relying on getItemViewType to hand
                    // back only rows of the same type. The cast needs the layout's root to be that
                    // card class.
                    retView = (convertView == null ? inflater.inflate(R.layout.explore_v3_header_item, parent, false) : convertView);
                    ((ExploreCardHeader) retView).setData(exploreData.headers);
                } else if (item.type == ItemType.TYPE_REC_CHN_HEADER) {
                    retView = (convertView == null ? inflater.inflate(R.layout.explore_v3_particle_rec_chn_header, parent, false) : convertView);
                    ((ExploreCardRecChnHeader) retView).setData(ExploreV3Fragment.this, item.title, exploreData.recGroups.size() > 1);
                } else if (item.type == ItemType.TYPE_REC_CHN_ITEM) {
                    retView = (convertView == null ? inflater.inflate(R.layout.explore_v3_particle_recommend_chn_item, parent, false) : convertView);
                    ((ExploreCardRecChnItem) retView).setData(inflater, item.channel, position);
                } else if (item.type == ItemType.TYPE_CATEGORY_HEADER || item.type == ItemType.TYPE_SECTION) {
                    retView = (convertView == null ? inflater.inflate(R.layout.explore_v3_category_header, parent, false) : convertView);
                } else if (item.type == ItemType.TYPE_CATEGORY_ITEM) {
                    retView = (convertView == null ? inflater.inflate(R.layout.explore_v3_category_item, parent, false) : convertView);
                    ((ExploreCardCategoryItem) retView).setData(item.category);
                }
            }

            return retView;
        }
    };

    /**
     * Row type constants are 1-based and contiguous, which getItemViewType depends on. A new type
     * needs the next number and an entry in types.
     */
    public static final class ItemType {
        public static final int TYPE_TOP = 1;
        public static final int TYPE_HEADER = 2;
        public static final int TYPE_SECTION = 3;
        public static final int TYPE_REC_CHN_HEADER = 4;
        public static final int TYPE_REC_CHN_ITEM = 5;
        public static final int TYPE_CATEGORY_HEADER = 6;
        public static final int TYPE_CATEGORY_ITEM = 7;

        private static final int[] types = new int[] {
            TYPE_TOP, TYPE_HEADER, TYPE_SECTION, TYPE_REC_CHN_HEADER, TYPE_REC_CHN_ITEM, TYPE_CATEGORY_HEADER, TYPE_CATEGORY_ITEM
        };

        public static int[] getTypes() {
            // Returns a copy, so callers cannot change the shared array.
            return types.clone();
        }

        protected ItemType() {}
    }

    /**
     * One list row: type picks the layout, and channel or category is filled only for the row
     * types that display one.
     */
    public static final class ListItem {
        public int type;
        public String title;
        public ExploreChannel channel = null;
        public ExploreCategory category = null;

        public ListItem(int type) {
            this.type = type;
        }
    }
}
