/*
 * Lets the user pick a location from a list that can be shown sorted by population or
 * alphabetically. The current choice starts from the launching intent's "from_id" and "local_name"
 * extras. The activity then registers itself as the selection listener on both fragments'
 * adapters. One LocalChannelListRequest fills both adapters from the same channel list when it
 * completes. Any selection overwrites selectedLocation, and leaving the screen by back, toolbar
 * home or a vertical swipe copies that value into HipuApplication.contactInfo.
 */
package com.jalrelia.yidian.ui.newslist;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.R;
import com.jalrelia.yidian.ui.HipuBaseAppCompatActivity;
import com.jalrelia.yidian.ui.widgets.SwipableVerticalLinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.ContactInfo;
import unnamed.LocalChannelAdapter;
import unnamed.LocalChannelListRequest;
import unnamed.LocationAlphabetFragment;
import unnamed.LocationPopulationFragment;
import unnamed.LocationSelectListener;
import unnamed.Task;
import unnamed.TaskListener;

public class LocationSelectActivity extends HipuBaseAppCompatActivity implements LocationSelectListener {
    private LocationPopulationFragment populationFragment;
    private LocationAlphabetFragment alphabetFragment;
    /**
     * 0 shows the population fragment and 1 the alphabet fragment; the toggle flips between them.
     */
    private int sortMode = 0;
    /**
     * Replaced on each onChannelSelected and published on back press, so if the user picks nothing
     * the intent-supplied location is what gets published.
     */
    private ContactInfo selectedLocation = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HipuApplication.getInstance().applyTheme(this);
        setContentView(R.layout.activity_location_select);
        initToolbar();
        SwipableVerticalLinearLayout rootContainer = (SwipableVerticalLinearLayout)findViewById(R.id.root_container);
        // A swipe exits through the same path as back, so the selection is published the same way.
        rootContainer.setOnSwipingListener(new SwipableVerticalLinearLayout.SwipeListener() {
            @Override
            public final void onSwipe() {
                onBackPressed();
            }
        });
        this.selectedLocation = new ContactInfo();
        Intent intent = getIntent();
        this.selectedLocation.fromId = intent.getStringExtra("from_id");
        this.selectedLocation.localName = intent.getStringExtra("local_name");

        populationFragment = new LocationPopulationFragment();
        // Both adapters report to this activity, so one current selection is kept whichever list
        // is visible.
        populationFragment.adapter.listener = this;
        alphabetFragment = new LocationAlphabetFragment();
        alphabetFragment.adapter.listener = this;
        View listContainer = findViewById(R.id.toggle_list);
        listContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Flips 0 to 1 and 1 to 0.
                sortMode = 1 - sortMode;
                ImageView imageView = (ImageView) view;
                // The icon and the fragment are switched to match the new mode;
                // commitAllowingStateLoss lets the swap run even after state has been saved.
                if (sortMode == 0) {
                    imageView.setImageResource(R.drawable.bu_sorting_population);
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.list_fragment, populationFragment)
                            .commitAllowingStateLoss();
                } else {
                    imageView.setImageResource(R.drawable.bu_sorting_alphabet);
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.list_fragment, alphabetFragment)
                            .commitAllowingStateLoss();
                }
            }
        });
        // The population list is shown first, matching the initial sortMode of 0.
        getSupportFragmentManager().beginTransaction().replace(R.id.list_fragment, populationFragment).commitAllowingStateLoss();
        // The request reports to taskListener, which is already assigned because field
        // initializers run at construction, before onCreate.
        LocalChannelListRequest req = new LocalChannelListRequest(taskListener);
        addListener(req);
        req.waitForSession();
    }

    /**
     * Fills both lists from one finished request; a null channel list leaves both adapters
     * unchanged.
     */
    TaskListener taskListener = new TaskListener() {
        @Override
        public final void onTaskDone(Task task) {
            if (task instanceof LocalChannelListRequest) {
                LocalChannelListRequest request = (LocalChannelListRequest) task;
                List<ContactInfo> channels = request.channels;
                if (channels != null) {
                    if (populationFragment.adapter != null) {
                        // The population adapter takes the list in the order the request returned
                        // it.
                        populationFragment.adapter.channels = channels;
                        populationFragment.adapter.notifyDataSetChanged();
                    }
                    if (alphabetFragment.adapter != null) {
                        LocalChannelAdapter adapter = alphabetFragment.adapter;
                        adapter.items = new ArrayList<>();
                        // Sorting a copy keeps the population adapter's list in its original
                        // order.
                        List<ContactInfo> sorted = new ArrayList<>(channels);
                        Collections.sort(sorted, adapter.new ChannelNameComparator());
                        // Insert a section row before each new initial letter
                        char lastInitial = '.';
                        for (ContactInfo channel : sorted) {
                            // Takes the first character, so every localName must be non-empty or
                            // charAt throws.
                            char initial = channel.localName.charAt(0);
                            if (initial != lastInitial) {
                                adapter.sections.add(String.valueOf(initial));
                                LocalChannelAdapter.ChannelItem section = new LocalChannelAdapter.ChannelItem();
                                section.type = adapter.sectionType;
                                section.name = String.valueOf(initial);
                                section.channel = null;
                                adapter.items.add(section);
                            }
                            LocalChannelAdapter.ChannelItem item = new LocalChannelAdapter.ChannelItem();
                            item.type = adapter.channelType;
                            item.name = channel.localName;
                            item.channel = channel;
                            adapter.items.add(item);
                            lastInitial = initial;
                        }
                        alphabetFragment.adapter.notifyDataSetChanged();
                    }
                }
            }
        }

        // A cancelled request leaves both lists as they were.
        @Override
        public final void onCancel() {
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is consumed here and returns true; every other item id is passed to the superclass.
        boolean r = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                r = super.onOptionsItemSelected(item);
        }

        return r;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed in the same call, so the choice is published as the
        // activity finishes; the slide-out-right animation replaces the default exit.
        HipuApplication.getInstance().contactInfo = selectedLocation;
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    @Override
    public final void onChannelSelected(ContactInfo contactInfo) {
        // Stored without a check, so a null from an adapter clears the choice.
        this.selectedLocation = contactInfo;
    }

    @Override
    public final ContactInfo getSelectedChannel() {
        // Returns the same value that back press will publish.
        return this.selectedLocation;
    }
}
