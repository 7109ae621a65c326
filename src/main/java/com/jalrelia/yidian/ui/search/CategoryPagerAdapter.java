package com.jalrelia.yidian.ui.search;

import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import unnamed.ChannelCategory;

/**
 * One page per category of CategoryChannelListActivity. Each page lists the channels of its own
 * category; the page in front is the activity's channel list.
 */
public final class CategoryPagerAdapter extends PagerAdapter {
    private final CategoryChannelListActivity activity;
    private LinkedList<ChannelCategory> categories = null;
    private final List<BaseAdapter> pageAdapters = new ArrayList<BaseAdapter>();

    public CategoryPagerAdapter(FragmentManager fm, CategoryChannelListActivity activity) {
        this.activity = activity;
    }

    public void setCategories(LinkedList<ChannelCategory> categories) {
        this.categories = categories;
        notifyDataSetChanged();
    }

    /**
     * Redraws the lists, e.g. after channels were followed on another screen.
     */
    public void refreshPages() {
        for (BaseAdapter adapter : pageAdapters) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return categories == null ? 0 : categories.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ListView list = new ListView(container.getContext());
        BaseAdapter adapter = activity.new ChannelListAdapter(categories.get(position));
        pageAdapters.add(adapter);
        list.setAdapter(adapter);
        container.addView(list);
        return list;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        activity.channelListView = (ListView) object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        pageAdapters.remove(((ListView) object).getAdapter());
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
