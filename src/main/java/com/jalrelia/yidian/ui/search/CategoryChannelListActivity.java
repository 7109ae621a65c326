/*
 * Shows a horizontal gallery of channel categories above a pager of channel lists, where the user
 * can open a channel or subscribe to it. onCreate requests the categories, and requestListener
 * handles every task result: it fills categoryChannels from the first successful response, works
 * out selectedIndex, and stores each returned channel list on its matching category. A tap in the
 * gallery and a swipe in the pager both go through categoryItemClickListener, which updates
 * selectedIndex, categoryId and currentChannels and fetches channels a category lacks. Subscribe
 * buttons start a CreateChannelTask, and its result updates the session's user channel list.
 */
package com.jalrelia.yidian.ui.search;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.R;
import com.jalrelia.yidian.image.YdNetworkImageView;
import com.jalrelia.yidian.ui.HipuBaseFragmentActivity;
import com.jalrelia.yidian.ui.lists.ContentListActivity;
import com.jalrelia.yidian.ui.widgets.SwipableVerticalLinearLayout;
import com.galriren.ui.RoundCornerTextView;

import java.util.Iterator;
import java.util.LinkedList;

import unnamed.ChannelCategoriesRequest;
import unnamed.ChannelCategory;
import unnamed.ChannelSelection;
import unnamed.Channel;
import unnamed.CreateChannelTask;
import unnamed.DeleteChannelTask;
import unnamed.SessionManager;
import unnamed.Task;
import unnamed.TaskListener;
import unnamed.ToastUtil;
import unnamed.TabsBottomSupport;
import unnamed.UserActionLogger;

public class CategoryChannelListActivity extends HipuBaseFragmentActivity implements SwipableVerticalLinearLayout.SwipeListener{

    private static final String TAG = CategoryChannelListActivity.class.getSimpleName();

    /**
     * Each row's tag holds the Channel set in ChannelListAdapter.getView, so a tap opens that
     * channel's content list and logs the click.
     */
    View.OnClickListener channelClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            Channel channel = (Channel) view.getTag();
            ContentListActivity.startContentList(CategoryChannelListActivity.this, channel);
            UserActionLogger.logChannelClick(channel.id, "categoryChannelListView", "categoryChannelListView");
        }
    };

    /**
     * Shared by every task this screen starts; it branches on the concrete task type to route the
     * result.
     */
    TaskListener requestListener = new TaskListener() {

        @Override
        public final void onTaskDone(Task task) {

            if (task instanceof ChannelCategoriesRequest) {

                ChannelCategoriesRequest catsRequest = (ChannelCategoriesRequest) task;
                // Both the task result and the server response must report success; otherwise only
                // the retry check below runs.
                if (catsRequest.getResult().isSuccess() && catsRequest.response.success) {
                    ChannelSelection cs = catsRequest.channelCategories;
                    if (cs == null || cs.categories == null) {
                        return;
                    }
                    // With no id from the intent, the server's selected category becomes the
                    // current one.
                    if (categoryId == null) {
                        categoryId = cs.selected;
                    }

                    // The category list is taken only from the first successful response; later
                    // responses, such as those fetched for another category, only supply channels.
                    if (categoryChannels == null) {
                        categoryChannels = cs.categories;
                        if (channelPagerAdapter != null) {
                            channelPagerAdapter.setCategories(categoryChannels);
                        }
                        // Counts forward from selectedIndex to the matching category. For ids [a,
                        // b, c] and categoryId b, selectedIndex ends at 1. If nothing matches, it
                        // falls back to the first category.
                        Iterator<ChannelCategory> iterator = categoryChannels.iterator();
                        while (iterator.hasNext()) {
                            if (iterator.next().id.equals(categoryId)) {
                                break;
                            }
                            selectedIndex++;
                        }
                        if (selectedIndex >= categoryChannels.size()) {
                            selectedIndex = 0;
                        }
                        // Redrawing makes categoryAdapter.getView enlarge the item at
                        // selectedIndex and show its background image.
                        categoryAdapter.notifyDataSetChanged();
                        categoryGallery.setSelection(selectedIndex);
                    }

                    if (cs.channels != null) {
                        LinkedList<Channel> chanLL = cs.channels;
                        // The visible list switches only when the response is for the current
                        // category; a response for a category the user has already left is still
                        // cached on that category below.
                        if (categoryId == null || categoryId.equals(cs.selected)) {
                            currentChannels = chanLL;
                            channelAdapter.notifyDataSetChanged();
                        }
                        // Caching the channels on the category lets its pager page show them and
                        // lets a later gallery tap reuse them without another request.
                        Iterator<ChannelCategory> iterator = categoryChannels.iterator();
                        while (iterator.hasNext()) {
                            ChannelCategory cat = iterator.next();
                            if (cat.id.equals(cs.selected)) {
                                cat.channels = chanLL;
                                channelPagerAdapter.refreshPages();
                                break;
                            }
                        }
                    }
                }
                // retry a limited number of times while no categories have been loaded
                if ((categoryChannels == null || categoryChannels.size() <= 0) && retryCount > 0) {
                    // retryCount starts at 4, so after the first empty result at most four more
                    // requests are made; taps that load a category's channels do not reset it.
                    retryCount--;
                    loadCategoryChannels(categoryId);
                }

            } else if (task instanceof CreateChannelTask) {
                CreateChannelTask createChannelTask = (CreateChannelTask) task;
                if (createChannelTask.getResult().isSuccess() && createChannelTask.response.success) {
                    // Only the first created channel is added to the user's data and recent
                    // keywords; the success toast still shows when the list is empty.
                    LinkedList<Channel> channels = createChannelTask.createdChannels;
                    if (channels != null && channels.size() > 0) {
                        Channel channel = channels.get(0);
                        SessionManager.getInstance().getCurrentUserData().insertChannel(channel);
                        HipuApplication.getInstance().addRecentKeyword(channel.id);
                        SessionManager.getInstance().loaded = true;
                    }
                    ToastUtil.showToast(R.string.book_channel_suc_tip, true);
                }

            } else if (task instanceof DeleteChannelTask) {
                DeleteChannelTask deleteChannelTask = (DeleteChannelTask) task;
                if (deleteChannelTask.getResult().isSuccess() && deleteChannelTask.response.success) {
                    // Only the first deleted id is removed, and the toast appears only when an id
                    // came back.
                    String[] chanIDs = deleteChannelTask.deletedIds;
                    if (chanIDs != null && chanIDs.length > 0) {
                        SessionManager.getInstance().getCurrentUserData().removeChannelById(chanIDs[0]);
                        SessionManager.getInstance().loaded = true;
                        ToastUtil.showToast(R.string.unbook_channel_suc_tip, true);
                    }
                }
            }
        }

        @Override
        public final void onCancel() {
        }
    };

    /**
     * Id of the selected category: it comes from the intent, then from the server's default, then
     * from the tapped category.
     */
    private String categoryId = null;
    /**
     * Stays null until the first successful category response, and is assigned only at that point.
     */
    public LinkedList<ChannelCategory> categoryChannels = null;
    /**
     * Channels of the selected category; channelAdapter reads them because it was built without a
     * category.
     */
    private LinkedList<Channel> currentChannels = null;

    /**
     * Acts only on a channel that is not yet subscribed. It marks the channel and button as
     * selected right away, before the server replies; requestListener then updates the session
     * data on success.
     */
    View.OnClickListener bookClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            Channel channel = (Channel) view.getTag();
            RoundCornerTextView button = (RoundCornerTextView) view;
            if (!channel.selected) {
                channel.selected = true;
                button.setSelected(true);
                // book channel
                CreateChannelTask task = new CreateChannelTask(requestListener);
                task.setChannels(new String[]{channel.id}, "category_list");
                task.waitForSession();

                String[] array = new String[5];
                if (currentChannels != null && currentChannels.size() > 0) {
                    for (int index = channelListView.getFirstVisiblePosition();
                         index < currentChannels.size() && index < 5;
                         index++) {
                        array[index] = currentChannels.get(index).id;
                    }
                }
                UserActionLogger.logCreateChannel(5, pageName);
            }
        }
    };

    /**
     * Built with a null category, so it lists currentChannels.
     */
    BaseAdapter channelAdapter = new ChannelListAdapter(null);

    /** Rows of a category's channels (each pager page has its own); with no category, of the current one. */
    final class ChannelListAdapter extends BaseAdapter {
        private final ChannelCategory category;

        ChannelListAdapter(ChannelCategory category) {
            this.category = category;
        }

        /**
         * Resolved on every call, so a list that requestListener later assigns to the category
         * appears on the next notifyDataSetChanged.
         */
        private LinkedList<Channel> channels() {
            return category != null ? category.channels : currentChannels;
        }

        @Override
        public final Object getItem(int position) {
            return channelAt(position);
        }

        @Override
        public final int getCount() {
            if (channels() != null) {
                return channels().size();
            }
            return 0;
        }

        /**
         * Returns null when there is no list or the position is past its end.
         */
        private Channel channelAt(int position) {
            if (channels() == null || position >= channels().size()) {
                return null;
            }
            return channels().get(position);
        }

        @Override
        public final long getItemId(int position) {
            return (long) position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            View view;
            if (convertView == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_result_item, parent, false);
            } else {
                view = convertView;
            }

            Channel channel = channelAt(position);
            view.setTag(channel);
            view.setOnClickListener(channelClickListener);

            TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
            txtTitle.setText(channel.name);
            RoundCornerTextView btnBook = (RoundCornerTextView) view.findViewById(R.id.btnBook);
            btnBook.setOnClickListener(bookClickListener);
            btnBook.setTag(channel);
            // The subscribed state is read from the session's user data each time a row is bound,
            // overwriting channel.selected, so rows show subscriptions made elsewhere once they
            // are redrawn.
            if (SessionManager.getInstance().getCurrentUserData().containsChannel(channel)) {
                btnBook.setSelected(true);
                channel.selected = true;
            } else {
                btnBook.setSelected(false);
                channel.selected = false;
            }
            return view;
        }
    }

    private YdNetworkImageView backgroundImage = null;
    private Gallery categoryGallery = null;
    private ViewPager channelPager = null;
    private CategoryPagerAdapter channelPagerAdapter = null;
    ListView channelListView = null;

    private SwipableVerticalLinearLayout swipeLayout = null;
    private ProgressBar progressBar = null;
    private View loadingView = null;
    private View errorView = null;
    private View emptyView = null;

    /**
     * Gallery position of the current category; it drives the highlight in categoryAdapter and
     * stops onPageSelected from repeating a selection already made.
     */
    private int selectedIndex = 0;
    ImageView backButton = null;

    /**
     * The tapped category comes from the view tag set in categoryAdapter.getView. Tapping the
     * category that is already selected does nothing.
     */
    AdapterView.OnItemClickListener categoryItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ChannelCategory category = (ChannelCategory) view.getTag();

            if (category != null && position != selectedIndex) {
                selectedIndex = position;
                if (category.background.size() > 0) {
                    backgroundImage.setImageUrl(category.background.get(0), 9, true);
                }
                categoryId = category.id;
                currentChannels = category.channels;
                channelAdapter.notifyDataSetChanged();
                // Channels are fetched only when the category has none cached; the response fills
                // this list if its selected id matches categoryId.
                if (currentChannels == null || currentChannels.size() <= 0) {
                    loadCategoryChannels(category.id);
                }
                // The pager then reports this position, but onPageSelected finds selectedIndex
                // already equal and does not call back here.
                channelPager.setCurrentItem(position);
                categoryAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Replaced in onCreate by scaledDensity, which also applies the user's font scale.
     */
    private float screenDensity = HipuApplication.getInstance().displayMetrics.density;
    /**
     * Edge length in dp of the selected category icon; at density 2.0 it becomes 102 px.
     */
    private int itemSizeDp = 51;
    private float itemTextSize = 14.0f;

    /**
     * Adapter for the category gallery; each item id is 0.
     */
    BaseAdapter categoryAdapter = new BaseAdapter() {

        @Override
        public final int getCount() {
            if (categoryChannels != null) {
                return categoryChannels.size();
            }
            return 0;
        }

        @Override
        public final Object getItem(int position) {
            if (categoryChannels == null || position >= categoryChannels.size()) {
                return null;
            }
            return categoryChannels.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return 0;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            View view;
            if (convertView == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_item, parent, false);
            } else {
                view = convertView;
            }

            ChannelCategory category = categoryChannels.get(position);

            YdNetworkImageView img = (YdNetworkImageView) view.findViewById(R.id.img);
            img.setDefaultImageResId(0);
            TextView title = (TextView) view.findViewById(R.id.title);
            // The selected item gets a square icon of itemSizeDp times density with 30 dp side
            // margins, for example 153 px and 90 px at density 3, plus white text, the bold image
            // and the category background.
            if (position == selectedIndex) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) img.getLayoutParams();
                layoutParams.width = (int) (itemSizeDp * screenDensity);
                layoutParams.height = layoutParams.width;
                layoutParams.setMargins((int)(30 * screenDensity), 0, (int)(30 * screenDensity), 0);
                img.setLayoutParams(layoutParams);

                title.setTextColor(getResources().getColor(R.color.pure_white));
                img.setImageUrl(category.boldImage, 3, true);
                if (category.background.size() > 0) {
                    backgroundImage.setImageUrl(category.background.get(0), 9, true);
                }
            } else {
                img.setImageUrl(category.image, 3, true);
            }
            title.setText(category.name);
            view.setTag(category);
            return view;
        }
    };

    private int retryCount = 4;

    private final PageChangeListener pageChangeListener = new PageChangeListener();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        pageName = "uiCategoryChnList";
        super.onCreate(savedInstanceState);
        HipuApplication.getInstance().applyTheme(this);
        // Above API 14, when tabs are not at the bottom, the window is laid out over the full
        // screen and the status bar is styled.
        if(Build.VERSION.SDK_INT>14 && !TabsBottomSupport.isTabsBottomSupported()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            HipuApplication.applyStatusBarStyle(this);
        }
        setContentView(R.layout.category_channel_list_layout);

        findViewById(R.id.search_bar).setVisibility(View.VISIBLE);

        screenDensity = HipuApplication.getInstance().displayMetrics.scaledDensity;

        categoryId = getIntent().getStringExtra("categoryId");
        // A null or empty id sends no selection, so the server picks the selected category.
        loadCategoryChannels(categoryId);

        backgroundImage = (YdNetworkImageView) findViewById(R.id.gallery_background);
        backgroundImage.setDefaultImageResId(0);

        categoryGallery = (Gallery) findViewById(R.id.gallery);
        categoryGallery.setAdapter(categoryAdapter);
        categoryGallery.setOnItemClickListener(categoryItemClickListener);

        channelPager = (ViewPager) findViewById(R.id.channel_pager);
        channelPagerAdapter = new CategoryPagerAdapter(getSupportFragmentManager(), this);
        // The list is non-null here only if the response has already arrived; otherwise
        // requestListener passes it to the pager adapter when it does.
        if (categoryChannels != null) {
            channelPagerAdapter.setCategories(categoryChannels);
        }
        channelPager.setOnPageChangeListener(pageChangeListener);
        channelPager.setAdapter(channelPagerAdapter);

        backButton = (ImageView) findViewById(R.id.btnBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CategoryChannelListActivity.this.finish();
                overridePendingTransition(0, R.anim.slide_out_right);
            }
        });

        findViewById(R.id.txtSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SearchChannelActivity.start(CategoryChannelListActivity.this, null);
                UserActionLogger.logEventWithField("triggleSearch", "from", "categoryChnList");
            }
        });

        HipuApplication.getInstance();
        HipuApplication.isDebugBuild();
        UserActionLogger.logEvent("PageCategoryChnList");
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onResume() {
        super.onResume();
        // Redraws the rows so subscribe buttons reflect changes made on other screens, such as a
        // channel opened from this list.
        channelAdapter.notifyDataSetChanged();
        channelPagerAdapter.refreshPages();
    }

    /**
     * The public void method(View) signature fits an onClick handler declared in XML.
     */
    public void onBack(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Uses the same slide-out-right exit as the back button.
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    private void loadCategoryChannels(String categoryId) {
        ChannelCategoriesRequest request = new ChannelCategoriesRequest(requestListener);
        // Only a non-empty id is sent as the selected category.
        if (!TextUtils.isEmpty(categoryId)) {
            request.setSelectedChannel(categoryId);
        }
        addListener(request);
        request.waitForSession();
    }

    /**
     * The swipe gesture works like the back key.
     */
    @Override
    public final void onSwipe() {
        onBackPressed();
    }

    /**
     * Keeps the gallery in step with pager swipes.
     */
    final class PageChangeListener implements ViewPager.OnPageChangeListener {

        private PageChangeListener() {
        }

        @Override
        public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public final void onPageScrollStateChanged(int state) {
        }

        @Override
        public final void onPageSelected(int position) {
            if (selectedIndex != position) {
                // A swipe selects the category as a tap on it in the gallery does, loading its channels.
                categoryItemClickListener.onItemClick(categoryGallery, categoryAdapter.getView(position, null, categoryGallery), position, position);
                // Scrolls the gallery to the swiped category, with animation.
                categoryGallery.setSelection(position, true);
            }
        }
    }
}
