/*
 * Supplies the channel tabs and their news list pages to the view pager. The channel list always
 * starts with a main channel built here, followed by the channels ChannelManager holds. The
 * adapter registers with ChannelManager when it is built and rebuilds that list on each change.
 * createItem turns a channel into a NewsListFragment whose arguments carry the channel's id, name
 * and type. syncFragments and getItemPosition keep pages that already exist tied to their channel
 * id as channels move, appear or vanish, and tab bubbles come from the application's recent
 * keyword set.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.R;
import com.jalrelia.yidian.ui.navibar.PagerSlidingTabStrip;
import com.jalrelia.yidian.ui.newslist.NewsListView;

import java.util.ArrayList;
import java.util.List;

public final class ChannelPagerAdapter extends StatefulFragmentPagerAdapter implements PagerSlidingTabStrip.TabBubbleProvider {
    /**
     * Index 0 holds the main channel and the rest follow ChannelManager.getChannels() in order. A
     * page position is an index into this list.
     */
    private List<Channel> channels = new ArrayList<Channel>();
    Activity activity;
    OnChannelsChangedListener changeListener;
    /**
     * Registered in the constructor. NaviChannelFragment.onDestroyView removes it, so a discarded
     * adapter stops rebuilding.
     */
    ChannelManager.ChangeListener channelChangeListener = new ChannelManager.ChangeListener() {
        @Override
        public void onChannelsChanged() {
            reloadChannels();
        }
    };
    NaviChannelFragment channelFragment;
    /**
     * Private preferences file that maps a channel id to the last search hint its list reported.
     */
    SharedPreferences searchHintPrefs;

    public ChannelPagerAdapter(FragmentManager fm,Activity act, NaviChannelFragment channelFragment) {
        super(fm);
        this.activity = act;
        // Channels are filled before the listener is added, so getCount is valid as soon as the
        // adapter exists.
        loadChannels();
        ChannelManager.getInstance().addListener(channelChangeListener);
        this.channelFragment = channelFragment;
        searchHintPrefs = HipuApplication.getInstance().getSharedPreferences("channel_search_hint", Context.MODE_PRIVATE);
    }

    @Override
    public int getItemType(int position) {
        Channel channel = getChannel(position);
        // Type 0 marks a current-location channel. Type 1 covers every other channel, including
        // the null returned for an out-of-range position.
        if (channel!= null &&"curloc".equals(channel.type)) {
            return 0;
        }
        return 1;
    }

    @Override
    public Fragment createItem(int position) {
        // An out-of-range position or a null entry yields no page.
        if (position >= 0 && position < getCount()) {
            final Channel info = channels.get(position);
            if (info == null) {
                return null;
            }
            final NewsListFragment page = new NewsListFragment();
            Bundle args = new Bundle();
            // The main channel from loadChannels has id -999 and gets source type 1. Id -998 gets
            // 4 and every other channel gets 0.
            if (info.id.equals("-999")) {
                args.putInt("source_type", 1);
            } else if (info.id.equals("-998")) {
                args.putInt("source_type", 4);
            } else {
                args.putInt("source_type", 0);
            }
            args.putSerializable("action_source", EventReporter.ActionSource.STREAM);
            args.putString("channelid", info.id);
            args.putString("channelname", info.name);
            args.putString("channeltype", info.type);
            args.putString("actionBarTitle", info.name);
            page.setArguments(args);
            // Stores each non-empty hint under the page's channel id, read when the hint arrives.
            // A hint with empty text or no id is dropped, and commit writes synchronously.
            NewsListView.SearchHintListener listener = new NewsListView.SearchHintListener() {
                @Override
                public void onSearchHintChanged(String hint) {
                    String channelId = page.getChannelId();
                    if (!TextUtils.isEmpty(hint) && !TextUtils.isEmpty(channelId)) {
                        searchHintPrefs.edit().putString(channelId, hint).commit();
                    }
                }
            };
            page.footerCallback = listener;
            return page;
        } else {
            return null;
        }
    }

    @Override
    public void syncFragments() {
        // Rebuilds the fragment and saved-state lists at the new channel count, moving each
        // existing ChannelPage to the index of its channel id. Example: pages for ids [-999, a, b]
        // with channels now [-999, b, c] give [page -999, page b, null]. The page for a is
        // dropped, and position 2 is filled later. Fragments that are not ChannelPage, and pages
        // whose id is gone, are dropped. When ids repeat, the first match wins.
        final ArrayList<Fragment> newFragments = new ArrayList<Fragment>();
        final ArrayList newSavedStates = new ArrayList();
        for (int i = 0; i < getCount(); i++) {
            newFragments.add(null);
            newSavedStates.add(null);
        }
        // Pads savedStates to the length of fragments so that savedStates.get(i) below stays in
        // bounds.
        while (savedStates.size() < fragments.size()) {
            savedStates.add(null);
        }
        for (int i = 0; i < fragments.size(); i++) {
            Fragment f = fragments.get(i);
            if (f instanceof ChannelPage) {
                String channelid = ((ChannelPage) f).getChannelId();
                if (channels != null) {
                    for (int j = 0; j < channels.size(); j++) {
                        if (channels.get(j).id.equals(channelid)) {
                            newFragments.set(j, f);
                            newSavedStates.set(j, savedStates.get(i));
                            break;
                        }
                    }
                }
            }
        }
        this.fragments = newFragments;
        this.savedStates = newSavedStates;
        super.syncFragments();
    }

    @Override
    public int getItemPosition(Object object) {
        // Returns -1 (PagerAdapter.POSITION_UNCHANGED) for null and the current index for a known
        // ChannelPage. Anything else gets -2 (POSITION_NONE), so the pager removes it.
        if (object == null) {
            return -1;
        }
        if (object instanceof ChannelPage) {
            String channelid = ((ChannelPage) object).getChannelId();
            if (channels != null) {
                for (int j = 0; j < channels.size(); j++) {
                    if (channels.get(j).id.equals(channelid)) {
                        return j;
                    }
                }
            }
        }
        return -2;
    }

    /**
     * Returns only a page already held in fragments and never creates one, so a position not yet
     * built gives null.
     */
    public ChannelPage getChannelFragment(int position) {
        if (position >= 0 && position < getCount()) {
            Object obj = fragments.get(position);
            if (obj instanceof ChannelPage) {
                return (ChannelPage) obj;
            }else{
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    public int indexOfChannel(String channelId) {
        // Linear search by id. An unknown id, or an empty list, resolves to position 0 rather than
        // a negative value.
        int index = 0;
        if (channels != null) {
            for (Channel chn : channels) {
                if (chn.id.equals(channelId)) {
                    break;
                }
                index++;
            }
            if (index >= channels.size()) {
                index = 0;
            }
        }
        return index;
    }

    public Channel getChannel(int position) {
        if (position >= 0 && position < channels.size()) {
            return channels.get(position);
        }
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return channels.get(position).name;
    }

    private void loadChannels() {
        // Requests a sync first, but getChannels below returns whatever ChannelManager holds at
        // this moment.
        ChannelManager.getInstance().requestSync();
        channels.clear();

        Channel mainChannel = new Channel();
        mainChannel.id = "-999";
        mainChannel.name = HipuApplication.getInstance().getString(R.string.main_page_channel);
        mainChannel.title = HipuApplication.getInstance().getString(R.string.main_page_channel);
        channels.add(mainChannel);

        channels.addAll(ChannelManager.getInstance().getChannels());
    }

    public void reloadChannels() {
        // When the list is not empty, the existing entry at 0 is kept, which reuses the main
        // channel object and skips another sync request.
        if (channels.isEmpty()) {
            loadChannels();
        } else {
            Channel mainChannel = channels.get(0);
            channels.clear();

            channels.add(mainChannel);
            channels.addAll(ChannelManager.getInstance().getChannels());
        }
        // The listener hears of the change before syncFragments regroups the pages.
        if (changeListener != null) {
            changeListener.onChannelsChanged();
        }
        syncFragments();
    }

    @Override
    public int[] getBubbleColors(int position) {
        Channel channelInfo = getChannel(position);
        // A channel in the recent keyword set gets the themed new-bubble resource for both colors.
        // Once NaviChannelFragment.clearChannelBadge removes the id, this returns null.
        if (channelInfo != null && HipuApplication.getInstance().containsRecentKeyword(channelInfo.id)) {
            int dynamic = HipuApplication.getResourceIdFromAttr(activity, R.attr.newBubbleIcon);
            return new int[]{dynamic, dynamic};
        }
        return null;
    }

    public static interface OnChannelsChangedListener {
        void onChannelsChanged();
    }
}
