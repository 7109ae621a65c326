/*
 * Shows the user's channels in a draggable grid where they can reorder them, enter and leave an
 * edit mode, tap a channel to open it, or leave by back, a back view or a downward swipe. The grid
 * listeners, the edit menu item and back handling share the editMode and exiting flags, and the
 * grid's own editMode decides whether leaving must first close edit mode. Every way out except a
 * disabled channel click ends in saveChannelOrder, which gives the stored channel list and the
 * adapter's current list to a ChannelEditor. The public returnToChannel and
 * finishWithCurrentChannel wait for the list animation, then open the home screen on a channel and
 * finish.
 */
package com.jalrelia.yidian.ui.navibar;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.R;
import com.jalrelia.yidian.ui.HipuBaseAppCompatActivity;
import com.jalrelia.yidian.ui.widgets.SwipableVerticalLinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.askerov.dynamicgrid.DynamicGridView;
import org.askerov.dynamicgrid.LockableScrollView;

import unnamed.EventReporter.ActionSource;
import unnamed.UserActionLogger;
import unnamed.ChannelEditor;
import unnamed.ChannelGridAdapter;
import unnamed.Channel;
import unnamed.ChannelManager;
import unnamed.AnalyticsTracker;

public class ChannelListActivity extends HipuBaseAppCompatActivity implements ChannelGridAdapter.ItemListener {
    private DynamicGridView gridView;
    ChannelGridAdapter adapter;
    private LockableScrollView scrollView;
    private Menu menu;
    /**
     * Read from the "channel_id" extra and passed to the adapter as its selected id; it may be
     * null when the extra is absent.
     */
    private String channelId;
    ActionSource actionSource;
    static final String TAG = ChannelListActivity.class.getSimpleName();

    /**
     * The activity's own edit flag, toggled by long press and the menu item; it is kept apart from
     * gridView.editMode, which onBackPressed checks instead.
     */
    boolean editMode = false;
    /**
     * Set by the first channel tap or back press so the order is saved only once; returnToChannel
     * clears it again when its delayed task runs.
     */
    private boolean exiting = false;
    /**
     * Filled only from a result for request 6718, and later ORed into the flag passed to the home
     * screen.
     */
    private boolean groupChanged = false;
    /**
     * When false, no item click listener is installed, so tapping a channel does nothing.
     */
    private boolean channelClickEnabled = true;

    SwipableVerticalLinearLayout swipeLayout = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        pageName = "uiChnList";
        super.onCreate(savedInstanceState);
        setContentView(R.layout.particle_channel_edit);
        initToolbar();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Stays null when the intent has no extras; it is still passed to the adapter and to
            // every analytics call.
            actionSource = (ActionSource) extras.getSerializable("actionSrc");
        }
        // Defaults to true when the extra is missing.
        channelClickEnabled = getIntent().getBooleanExtra("enableChannelClick", true);
        scrollView = findViewById(R.id.scrollView);
        swipeLayout = findViewById(R.id.channelEditContainer);
        // Swiping the container behaves exactly like back, so the channel order is saved as well.
        swipeLayout.setOnSwipingListener(new SwipableVerticalLinearLayout.SwipeListener() {
            @Override
            public void onSwipe() {
                onBackPressed();
            }
        });
        gridView = findViewById(R.id.channels_grid);
        adapter = new ChannelGridAdapter(gridView, actionSource);
        // The activity implements the adapter's ItemListener and registers itself here.
        adapter.listener = this;
        gridView.setWobbleInEditMode(false);
        gridView.setAdapter(adapter);
        gridView.setScrollViewIntegation(scrollView);

        gridView.setOnDropListener(new DynamicGridView.OnDropListener() {
            @Override
            public void onActionDrop() {
                // Re-enables the swipe that onDragStarted turned off, so pull to dismiss works
                // again once an item is dropped.
                if (swipeLayout != null)
                    swipeLayout.setEnabled(true);
            }
        });

        // We don't want pull to dismiss work when the user is reordering items
        gridView.setOnDragListener(new DynamicGridView.OnDragListener() {
            @Override
            public void onDragStarted() {
                if (swipeLayout != null)
                    swipeLayout.setEnabled(false);
                AnalyticsTracker.trackChannelManagement(AnalyticsTracker.moveName, actionSource);
            }

            @Override
            public void onDragPositionsChanged(int oldPosition, int newPosition) {
                // Only an item that really moved is changed; the item now at newPosition gets
                // position 32767, and a drop back onto its old slot leaves the value alone.
                if (oldPosition != newPosition) {
                    ((Channel) adapter.getItem(newPosition)).position = 32767;
                }

                String.format("drag item position changed from %d to %d", oldPosition, newPosition);
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // don't reorder current channel
                if (position == 0)
                    return false;
                // A long press while already editing is left unconsumed instead of starting a
                // second drag.
                if (editMode) {
                    return false;
                }

                UserActionLogger.logEventWithSource("chnEdtReorderLong", "chnEdit");
                startDragAt(position);
                // editMode is always false here because of the check above, so this sets it to
                // true.
                editMode = !editMode;
                return true;
            }
        });
        if (channelClickEnabled) {
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A second tap during the delayed exit is ignored, so the order is not saved
                    // twice.
                    if (exiting)
                        return;
                    exiting = true;
                    Channel info = (Channel) adapter.getItem(position);

                    UserActionLogger.logEventWithField("chnEdtClick", "chnEdit", info.name);

                    // The tapped channel's name goes to the editor, whereas back passes null.
                    saveChannelOrder(info.name);
                    AnalyticsTracker.trackChannelManagement(AnalyticsTracker.streamOpenName, actionSource);
                }
            });
        }

        gridView.setOnSelectedItemBitmapCreationListener(new DynamicGridView.OnSelectedItemBitmapCreationListener() {
            @Override
            public void onPreSelectedItemBitmapCreation(View v) {
                setCloseVisibility(v, false);
            }

            @Override
            public void onPostSelectedItemBitmapCreation(View v) {
                setCloseVisibility(v, true);
            }

            // Hides the close button while the dragged item's floating bitmap is drawn and shows
            // it again afterwards, so the image carries no close button; a view without one is
            // left alone.
            private void setCloseVisibility(View v, boolean visible) {
                if (v == null)
                    return;

                View closeBtn = v.findViewById(R.id.closeBtn);
                if (closeBtn == null)
                    return;

                if (visible) {
                    closeBtn.setVisibility(View.VISIBLE);
                } else
                    closeBtn.setVisibility(View.GONE);
            }
        });

        channelId = getIntent().getStringExtra("channel_id");
        adapter.selectedId = channelId;
        UserActionLogger.logEvent("PageChnEdt");

        AnalyticsTracker.trackChannelManagement(AnalyticsTracker.openName, actionSource);

        // The "enable_edit" extra opens the screen already in edit mode, with -1 meaning no item
        // is picked up.
        if (getIntent().getBooleanExtra("enable_edit", false)) {
            editMode = true;
            setEditControlsVisibility(View.VISIBLE);
            gridView.startEditMode(-1);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.channel_menu, menu);
        // Kept so that refreshEditMenuTitle can find the edit item later.
        this.menu = menu;
        return (true);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        refreshEditMenuTitle();
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // The edit item toggles the mode: leaving calls exitEditMode, and entering calls
        // startDragAt(-1), which starts edit mode without dragging any item.
        if (item.getItemId() == R.id.edit) {
            if (editMode) {
                exitEditMode();
            } else {
                startDragAt(-1);
            }
            editMode = !editMode;
            refreshEditMenuTitle();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void refreshEditMenuTitle() {
        MenuItem item = menu.findItem(R.id.edit);
        if (item != null) {
            // The title reads as the finish label while editing and as the sort label otherwise.
            item.setTitle(editMode ? getResources().getString(R.string.nav_finish_btn) : getResources().getString(R.string.nav_sort_btn));
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back does not finish the activity directly; it
        // closes the grid's edit mode if needed and starts the save, and only the first press does
        // this.
        if (!exiting) {
            exiting = true;
            if (gridView.editMode)
                exitEditMode();
            saveChannelOrder(null);
        }
    }

    /**
     * Shows every edit control, starts the grid's edit mode at the given position, and marks the
     * first child as the fixed item.
     */
    private void startDragAt(int position) {
        setEditControlsVisibility(View.VISIBLE);
        gridView.startEditMode(position);
        adapter.highlightFixedItem(gridView.getChildAt(0), true);
        AnalyticsTracker.trackChannelManagement(AnalyticsTracker.editName, actionSource);
    }

    /**
     * Exit dynamic grid edit mode.
     */
    private void exitEditMode() {
        // Clears the grid's flag directly and lets parents intercept touches again; the wobble is
        // stopped only if the grid wobbles in edit mode.
        gridView.editMode = false;
        gridView.requestDisallowInterceptTouchEvent(false);
        if (DynamicGridView.isPostHoneycomb() && gridView.wobbleInEditMode) {
            gridView.stopWobble(true);
        }
        setEditControlsVisibility(View.GONE);
        adapter.highlightFixedItem(gridView.getChildAt(0), false);
        AnalyticsTracker.trackChannelManagement(AnalyticsTracker.doneName, actionSource);
    }

    /**
     * Set visibility of close button, reorder button and red dot in all channels but the first one.
     * The current location channel never shows its reorder button.
     *
     * @param visibility the new visibility value for buttons
     */
    private void setEditControlsVisibility(int visibility) {
        int childCount = gridView.getChildCount();
        // Red dots take the opposite state to the controls: VISIBLE controls give GONE dots, and
        // INVISIBLE or GONE controls give VISIBLE dots.
        int redDotVisibility = (visibility == View.INVISIBLE || visibility == View.GONE) ? View.VISIBLE : View.GONE;
        for (int i = 1; i < childCount; i++) {
            View child = gridView.getChildAt(i);
            // Each grid child is expected to carry a ChannelGridAdapter.ViewHolder as its tag.
            ChannelGridAdapter.ViewHolder holder = (ChannelGridAdapter.ViewHolder) child.getTag();
            if (holder.closeButton != null) {
                holder.closeButton.setVisibility(visibility);
            }
            if (holder.reorderButton != null) {
                Channel channelInfo = (Channel) holder.reorderButton.getTag(R.id.channelName);
                if ("curloc".equals(channelInfo.type)) {
                    holder.reorderButton.setVisibility(View.GONE);
                } else {
                    holder.reorderButton.setVisibility(visibility);
                }
            }
            if (holder.redDot != null && holder.closeButton != null) {
                Channel channelInfo = (Channel) holder.closeButton.getTag(R.id.channelName);
                if (channelInfo != null) {
                    // A red dot changes only for channels with a recent keyword; the others keep
                    // their current dot state.
                    boolean containsRecentKeyword = HipuApplication.getInstance().containsRecentKeyword(channelInfo.id);
                    if (containsRecentKeyword) {
                        holder.redDot.setVisibility(redDotVisibility);
                    }
                }
            }
        }
        // Only children now in the grid were updated above; the value is also stored on the
        // adapter.
        adapter.editVisibility = visibility;
    }

    /**
     * Starts a sync of the stored channel list against the order shown in the grid, with
     * notification on and no listener; clickedChannel is null when leaving by back.
     */
    private void saveChannelOrder(String clickedChannel) {
        List<Channel> oldList = ChannelManager.getInstance().getChannels();
        ArrayList<Channel> newList = adapter.getItems();
        ChannelEditor editor = new ChannelEditor(this, oldList, newList);
        editor.shouldNotify = true;
        editor.listener = null;
        editor.startSync(clickedChannel);
    }

    public final void returnToChannel(final String channelName, final boolean fromChannelClick) {
        // The Handler is bound to the calling thread's looper; the delay is the list animation
        // length plus 100 ms, so a 300 ms animation waits 400 ms.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                exiting = false;
                String selectedChannelName = channelName;
                // A null name, as from back, falls back to the adapter's selected id.
                if (selectedChannelName == null) {
                    selectedChannelName = adapter.getSelectedId();
                }
                // The home screen is told to refresh when either a group result reported a change
                // or the exit came from a channel tap.
                NavibarHomeActivity.startToChannel(ChannelListActivity.this, selectedChannelName, groupChanged | fromChannelClick);
                finish();
                // No enter animation; this screen slides out to the right.
                overridePendingTransition(0, R.anim.slide_out_right);
            }
        }, getResources().getInteger(R.integer.channel_list_anim_duration) + 100);
    }

    /**
     * Click handler for a back view; it runs the same path as the back key.
     */
    public void onBack(View v) {
        onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adapter != null) {
            // The channel list is reloaded on every resume, not only on first creation.
            adapter.reloadChannels();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the adapter as a ChannelManager listener when the screen is destroyed.
        ChannelManager.getInstance().removeListener(adapter);
    }

    public final void finishWithCurrentChannel(boolean fromChannelClick) {
        // Returns to whichever channel the adapter currently has selected.
        returnToChannel(adapter.getSelectedId(), fromChannelClick);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked; a null data intent leaves groupChanged as it was.
        if (requestCode == 6718 && data != null) {
            groupChanged = data.getBooleanExtra("groupChanged", false);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
