/*
 * Lists news rows that NewsCache returns for one source type, filters them as the user types,
 * deletes selected rows in edit mode, and runs a SyncTask on pull-to-refresh. onCreateView binds
 * the views and the listeners that do not need the adapter. onResume rebuilds the cursor adapter
 * from the current search text, installs the text, click and scroll listeners, and may start a
 * sync. syncListener stops the spinner, updates the syncing dialog and reloads the list.
 * StopSyncButtonListener and SyncingDialogCancelListener call the package-private sync and dialog
 * methods and treat a non-null syncTask as a sync in progress.
 */
package com.jalrelia.yidian.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.R;
import com.jalrelia.yidian.ui.content.GalriRenActivity;
import com.jalrelia.yidian.ui.share.ShareAppActivity;
import com.jalrelia.yidian.ui.widgets.CusEditText;
import com.jalrelia.yidian.ui.widgets.SimpleDialog;
import com.jalrelia.yidian.ui.widgets.SimpleSyncingDialog;

import java.util.List;

import unnamed.ChannelPagingLoader;
import unnamed.EventReporter;
import unnamed.FavoriteNewsAdapter;
import unnamed.LikeNewsRequest;
import unnamed.NewsList;
import unnamed.NewsCache;
import unnamed.NewsItem2;
import unnamed.NewsShareInfo;
import unnamed.SelectableCursorAdapter;
import unnamed.SessionManager;
import unnamed.SyncTask;
import unnamed.UserActionLogger;

/*
 * cursor list fragment
 */
public class LocalDBListFragment extends Fragment
{
    ListView                listView;

    /* header contains a edit text for query */
    CusEditText             searchEdit;
    TextView                searchButton;
    /* when in edit mode, show delete button */
    View                    deleteButton;
    /**
     * deleteIcon and deleteNumber follow the selection count: the disabled icon and empty text at
     * zero, the enabled icon and "(n)" otherwise.
     */
    ImageView               deleteIcon;
    TextView                deleteNumber;
    /* empty tip view. show when there is no data */
    private View            emptyTip;
    /**
     * Shown in place of emptyTip when a non-empty keyword matches no rows; updateEmptyState picks
     * between the two.
     */
    private View            noResultView;

    /**
     * Visible only while the search box holds text; the text watcher, onResume and its own click
     * handler keep it in step.
     */
    ImageView               clearInput;

    /* refresh layout */
    SwipeRefreshLayout      swipeRefreshLayout;

    /**
     * Replaced on every onResume with an adapter over a fresh NewsCache cursor, after closeCursor
     * has closed the old one. exitEditMode, reloadData, updateEmptyState and the delete handler
     * dereference it, so they assume onResume has already run.
     */
    SelectableCursorAdapter adapter;

    /**
     * While true, a row click toggles its selection instead of opening the article; exitEditMode
     * sets it back to false.
     */
    boolean                 editMode;
    /**
     * Called at the end of exitEditMode, only when non-null.
     */
    OnEditModeExitedListener editModeListener;
    View                    footerView;

    /**
     * Created in onCreateView on the thread that runs it. It is handed to each SyncTask and delays
     * the 500 ms dialog dismissals in syncListener.
     */
    private Handler         handler;

    /**
     * Kept so onResume can remove the previous watcher before adding a new one. Without that, each
     * resume would add another watcher and every keystroke would filter once per watcher.
     */
    private TextWatcher     searchWatcher;

    /**
     * Current search text: read from the box in onResume and updated on every text change. It
     * feeds NewsCache.queryNews, adapter.setQuery, reloadData and the ChannelPagingLoader built on
     * a row click.
     */
    String                  keyword;

    /**
     * Non-null while a sync counts as running. stopSync sets its cancelled flag and clears the
     * field, and both dialog listeners check the field to decide whether a sync is still going.
     */
    SyncTask                syncTask;
    /**
     * Each dialog field holds at most one dialog: the show methods dismiss the previous one first,
     * and the dismiss methods null the field, so repeated calls are harmless.
     */
    SimpleSyncingDialog     syncingDialog;
    SimpleDialog            stopSyncDialog;
    /**
     * Dark layer added to the activity's decor view while the share screen is open; onResume or
     * the next share removes it.
     */
    private View            overlayView;

    /**
     * Filter.filter runs the filtering off the UI thread and calls this listener back on it;
     * notifying then redraws the list with the filtered rows.
     */
    Filter.FilterListener   filterListener = new Filter.FilterListener()
    {
        @Override
        public void onFilterComplete(int count)
        {
            if (adapter != null)
            {
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Passed to every NewsCache, SyncTask, LikeNewsRequest and ChannelPagingLoader call here, so
     * queries, deletes, sync timestamps and paging all refer to the same source.
     */
    int                     sourceType     = 1;

    /**
     * Registered on each new adapter in onResume and unregistered in closeCursor, so the empty and
     * no-result views track every data change of the live adapter.
     */
    private DataSetObserver dataObserver   = new DataSetObserver()
                                           {
                                               @Override
                                               public void onChanged()
                                               {
                                                   super.onChanged();
                                                   updateEmptyState();
                                               }
                                           };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Must exist before any sync starts, because startSync passes it to SyncTask and
        // syncListener posts the delayed dismissals on it.
        handler = new Handler();

        View rootView = inflater.inflate(R.layout.local_db_list, container, false);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.local_swipe_refresh);
        listView = (ListView) rootView.findViewById(R.id.lsv_db_list);
        emptyTip = rootView.findViewById(R.id.empty_tip);
        noResultView = rootView.findViewById(R.id.no_result_view);

        searchEdit = (CusEditText) rootView.findViewById(R.id.edt_search);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                boolean rc = false;
                // Returns true only for the search action so other IME actions keep their default
                // handling. Filtering already happens as text changes, so pressing search only
                // hides the keyboard.
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    rc = true;
                    InputMethodManager imm = (InputMethodManager) HipuApplication
                                                  .getInstance()
                                                  .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                }
                return rc;
            }
        });
        searchEdit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Logs an event only; focus and filtering are left to the EditText and the text
                // watcher.
                UserActionLogger.logAppEvent("favorite_search");
            }
        });

        searchButton = (TextView) rootView.findViewById(R.id.btn_search);
        // Like the IME search action, this only hides the keyboard, because results already follow
        // each keystroke.
        searchButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                InputMethodManager imm = (InputMethodManager) HipuApplication.getInstance()
                                                                             .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
            }
        });

        deleteIcon = (ImageView) rootView.findViewById(R.id.imv_delete_icon);
        deleteNumber = (TextView) rootView.findViewById(R.id.txv_delete_number);
        deleteButton = rootView.findViewById(R.id.btn_delete);
        // For each selected docId, sends a LikeNewsRequest, logs the removal and deletes the row
        // from NewsCache. It then logs how many were removed and requeries. Edit mode is exited
        // even when nothing was selected, which also clears the selection.
        deleteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // Holds the docIds gathered by toggleSelection in the row click handler.
                List<String> deleteDocIds = adapter.getSelectedKeys();
                if (!deleteDocIds.isEmpty())
                {
                    for (String docId : deleteDocIds)
                    {
                        LikeNewsRequest task = new LikeNewsRequest(null, (byte) 0);
                        task.setLikeParams(docId, null, sourceType,
                                9, false,
                                null);
                        task.waitForSession();
                        getActivity();
                        UserActionLogger.logDislikeNews(docId, null,
                                "recommendNewsListView", null);
                        // update database
                        NewsCache.removeLike(docId, sourceType);
                    }
                    HipuApplication.getInstance();
                    // The count is logged as text, so with 3 rows deleted the field value is "3".
                    UserActionLogger.logEventWithField("favorite_edit", "bulk_delete_number",
                            deleteDocIds.size() + "");
                    // Requeries with the current keyword so the deleted rows disappear and the
                    // empty state is recalculated; skipped when the selection was empty.
                    reloadData();
                }
                exitEditMode();
            }
        });

        clearInput = (ImageView) rootView.findViewById(R.id.imv_clear_input);
        clearInput.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Clearing the text also fires the watcher with an empty string, which refilters
                // to all rows and hides this icon; the explicit GONE does not depend on that.
                searchEdit.setText(null);
                clearInput.setVisibility(View.GONE);
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // The spinner is turned off by stopSync, which syncListener calls on completion or
                // cancellation, and which startSync also calls before starting a new task.
                startSync();
            }
        });
        return rootView;
    }

    /**
     * Opens ShareAppActivity with a NewsShareInfo built from the item, reports the share, slides
     * the new screen in from the bottom and lays a translucent overlay over this activity's decor
     * view. onResume removes the overlay when the user comes back.
     */
    private SelectableCursorAdapter.OnShareListener shareListener = new SelectableCursorAdapter.OnShareListener()
                                                                  {

                                                                      @Override
                                                                      public void onShare(
                                                                              NewsItem2 currentItem)
                                                                      {
                                                                          Intent intent = new Intent(
                                                                                  getActivity(),
                                                                                  ShareAppActivity.class);
                                                                          intent.putExtra(
                                                                                  "shareData",
                                                                                  new NewsShareInfo(
                                                                                          currentItem));
                                                                          EventReporter
                                                                                  .reportDocShare(
                                                                                          currentItem.docId,
                                                                                          currentItem.channelId,
                                                                                          "newsContentView",
                                                                                          currentItem.logId);
                                                                          startActivity(intent);
                                                                          getActivity()
                                                                                  .overridePendingTransition(
                                                                                          R.anim.slide_in_from_bot,
                                                                                          0);
                                                                          // Removes any earlier overlay first, so repeated
                                                                          // shares never stack layers or lose track of one
                                                                          // already added.
                                                                          removeOverlay();
                                                                          overlayView = new View(
                                                                                  getActivity());
                                                                          // ARGB value: alpha 0x5B (91 of 255, about 36%) over
                                                                          // black, a partial dim.
                                                                          overlayView
                                                                                  .setBackgroundColor(0x5B000000);
                                                                          ViewGroup decor = (ViewGroup) getActivity()
                                                                                  .getWindow()
                                                                                  .getDecorView();
                                                                          decor.addView(overlayView);

                                                                      }
                                                                  };

    /* exit edit mode callback */
    public interface OnEditModeExitedListener
    {
        void onEditModeExited();
    }

    /* exit edit mode */
    public final void exitEditMode()
    {
        editMode = false;
        // Passes false here, since editMode was just cleared.
        adapter.setSearchActive(editMode);
        searchEdit.setEnabled(true);
        clearInput.setEnabled(true);
        adapter.clearSelection();
        deleteButton.setVisibility(View.GONE);
        deleteIcon.setImageResource(R.drawable.collection_delete_disabled);
        deleteNumber.setText("");
        searchButton.setEnabled(true);
        listView.removeFooterView(footerView);
        swipeRefreshLayout.setEnabled(true);

        if (editModeListener != null)
        {
            editModeListener.onEditModeExited();
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        closeCursor();
        dismissStopSyncDialog();
        dismissSyncingDialog();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        keyword = searchEdit.getText().toString();
        if (!hasKeyword())
        {
            clearInput.setVisibility(View.GONE);
        } else
        {
            clearInput.setVisibility(View.VISIBLE);
        }
        // Closes the old cursor and unregisters dataObserver before the adapter is replaced, so
        // the old adapter stops driving the empty views.
        closeCursor();
        Cursor cursor = NewsCache.queryNews(keyword, sourceType);
        adapter = new FavoriteNewsAdapter(getActivity(), cursor);
        adapter.registerDataSetObserver(dataObserver);
        adapter.setQuery(keyword);
        listView.setAdapter(adapter);
        adapter.setShareListener(shareListener);
        updateEmptyState();

        if (searchWatcher != null)
        {
            searchEdit.removeTextChangedListener(searchWatcher);
        }
        searchWatcher = new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                keyword = s.toString();
                // Every keystroke refilters the adapter; with s empty the filter is given an empty
                // query.
                adapter.getFilter().filter(s, filterListener);
                if (s.length() > 0)
                {
                    clearInput.setVisibility(View.VISIBLE);
                } else
                {
                    clearInput.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        };
        searchEdit.addTextChangedListener(searchWatcher);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position,
                    long id)
            {
                // A position with no item returns null and the click is ignored.
                final NewsItem2 item = adapter.getItemAt(position);
                if (item != null)
                {
                    if (editMode)
                    {
                        // in edit mode, clicking means selecting/deselecting
                        adapter.toggleSelection(item.docId, view);
                        // The count decides the delete button state: for example, 3 selected
                        // enables it and shows "(3)", and deselecting the last one disables it and
                        // clears the text.
                        int selectedCount = adapter.selectedCount();
                        deleteButton.setEnabled(selectedCount > 0);
                        if (selectedCount > 0)
                        {
                            deleteIcon.setImageResource(R.drawable.collection_delete);
                            deleteNumber.setText("(" + selectedCount + ")");
                        } else
                        {
                            deleteIcon
                                    .setImageResource(R.drawable.collection_delete_disabled);
                            deleteNumber.setText("");
                        }
                    } else
                    {
                        // open news
                        if (item != null)
                        {
                            // Installs a ChannelPagingLoader for this keyword, position and source
                            // as the session's sceneController and opens the article only once its
                            // first result arrives.
                            SessionManager.getInstance().sceneController = new ChannelPagingLoader(
                                    keyword, position, sourceType);
                            SessionManager.getInstance().sceneController
                                    .load(new NewsList.ResultListener()
                                    {
                                        @Override
                                        public void onResult(int result, boolean isHttpSuccess,
                                                int newCount, boolean isHitCache)
                                        {
                                            Activity activity = getActivity();
                                            // The result can arrive after the fragment has left
                                            // its activity; in that case no screen is started.
                                            if (activity != null && !activity.isFinishing())
                                            {
                                                // The listener removes itself before starting the
                                                // activity, so a later result from the same loader
                                                // does not open the article a second time.
                                                SessionManager.getInstance().sceneController
                                                        .removeListener(this);

                                                Intent intent = new Intent(activity,
                                                        GalriRenActivity.class);

                                                intent.putExtra("docid", item.docId);
                                                intent.putExtra("index", position);
                                                intent.putExtra("source_type", 9);
                                                intent.putExtra("action_source",
                                                        EventReporter.ActionSource.ME_FAVORITE);
                                                intent.putExtra("sourcename",
                                                        item.source);
                                                intent.putExtra("actionBarTitle",
                                                        getResources()
                                                                .getString(
                                                                        R.string.profile_favorite));

                                                // Only Web items get quick_view set to false; for
                                                // other types the extra is absent.
                                                if (item.viewType == NewsItem2.DisplayType.Web)
                                                {
                                                    intent.putExtra("quick_view", false);
                                                }
                                                startActivity(intent);
                                            }
                                        }
                                    });
                        }
                    }
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener()
        {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // Any scroll that is not idle, whether touch or fling, hides the soft keyboard.
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                {
                    InputMethodManager imm = (InputMethodManager) HipuApplication.getInstance()
                                                                                 .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount)
            {
            }
        });

        // An empty list with no keyword means nothing is cached, so the last sync time is reset to
        // 0 and the check below starts a sync. An empty list with a keyword is only a failed
        // search and starts nothing.
        if (!hasKeyword() && adapter.getCount() <= 0)
        {
            SyncTask.saveLastSyncTime(0, sourceType); // will start refresh
        }

        // syncListener.onStart tests the same timestamp, so if it is still 0 when the sync starts,
        // this first or forced sync shows the syncing dialog.
        if (SyncTask.getLastSyncTime(sourceType) <= 0)
        {
            startSync();
        }

        // newsOffset is read once and reset to -1 so it affects a single resume. For example,
        // offset 5 with 20 rows selects position 6, while offset 30 with 20 rows selects position
        // 20; 0 or -1 leaves the position alone.
        int newsOffset = SessionManager.getInstance().newsOffset;
        SessionManager.getInstance().newsOffset = -1;
        if (newsOffset > 0 && adapter != null)
        {
            if (newsOffset < adapter.getCount())
            {
                listView.setSelection(newsOffset + 1);
            } else
            {
                listView.setSelection(adapter.getCount());
            }
        }

        // Returning from the share screen removes the dim layer it left behind.
        removeOverlay();
    }

    /**
     * Unregisters dataObserver and closes the current adapter's cursor; the adapter itself stays
     * referenced until onResume replaces it.
     */
    private void closeCursor()
    {
        Cursor cursor = null;
        if (adapter != null && adapter.getCursor() != null)
        {
            adapter.unregisterDataSetObserver(dataObserver);
            cursor = adapter.getCursor();
            cursor.close();
        }
    }

    /**
     * Requeries the adapter with the current keyword, then refreshes the empty views. It is called
     * after deletes, after a sync completes or is cancelled, and from the stop-sync dialog, and it
     * needs the adapter created.
     */
    public final void reloadData()
    {
        adapter.setQueryAndRefresh(keyword);
        updateEmptyState();
    }

    /**
     * Treats null and "" as no keyword; a string of spaces counts as a keyword.
     */
    private boolean hasKeyword()
    {
        return (keyword != null && !keyword.equals(""));
    }

    /**
     * Picks one of three states: rows present hides both views, no rows with a keyword shows
     * noResultView, and no rows without a keyword shows emptyTip.
     */
    private void updateEmptyState()
    {
        if (adapter.getCount() == 0)
        {
            if (hasKeyword())
            {
                emptyTip.setVisibility(View.GONE);
                noResultView.setVisibility(View.VISIBLE);
            } else
            {
                emptyTip.setVisibility(View.VISIBLE);
                noResultView.setVisibility(View.GONE);
            }
        } else
        {
            emptyTip.setVisibility(View.GONE);
            noResultView.setVisibility(View.GONE);
        }
    }

    /**
     * SyncTask reports through these callbacks. On completion or cancellation the sync is stopped,
     * the dialog (if any) shows the outcome for 500 ms, and the list is reloaded either way.
     */
    SyncTask.SyncListener syncListener = new SyncTask.SyncListener()
                                      {
                                          @Override
                                          public void onStart()
                                          {
                                              //if its not the first run, dont show syncing dialog but refresh silently
                                              if (SyncTask.getLastSyncTime(sourceType) <= 0)
                                              {
                                                  showSyncingDialog();
                                              }
                                          }

                                          @Override
                                          public void onComplete()
                                          {
                                              // Clearing syncTask first means a cancel of the
                                              // syncing dialog arriving after this sees no task
                                              // and does not open the stop-sync dialog.
                                              stopSync();
                                              if (syncingDialog != null)
                                              {
                                                  SimpleSyncingDialog dialog = syncingDialog;
                                                  dialog.messageView.setText(R.string.sync_favorite_success);
                                                  dialog.syncIcon.clearAnimation();
                                                  dialog.syncIcon.setImageResource(R.drawable.collection_sync_success);
                                              }
                                              // The 500 ms delay leaves the success message
                                              // visible before the dialog closes; the dismiss is
                                              // null-safe if the dialog has already gone.
                                              handler.postDelayed(new Runnable()
                                              {
                                                  @Override
                                                  public void run()
                                                  {
                                                      dismissSyncingDialog();
                                                  }
                                              }, 500);
                                              reloadData();
                                          }

                                          @Override
                                          public void onCancel()
                                          {
                                              stopSync();
                                              if (syncingDialog != null)
                                              {
                                                  SimpleSyncingDialog dialog = syncingDialog;
                                                  dialog.messageView.setText(R.string.sync_favorite_canceled);
                                                  dialog.syncIcon.clearAnimation();
                                              }
                                              handler.postDelayed(new Runnable()
                                              {
                                                  @Override
                                                  public void run()
                                                  {
                                                      dismissSyncingDialog();
                                                  }
                                              }, 500);
                                              reloadData();
                                          }
                                      };

    /**
     * Only one syncing dialog exists at a time. A touch outside does not cancel it, but the back
     * key does, and that cancel goes to SyncingDialogCancelListener, which asks whether to stop.
     */
    final void showSyncingDialog()
    {
        dismissSyncingDialog();
        syncingDialog = new SimpleSyncingDialog(getActivity());
        syncingDialog.setCanceledOnTouchOutside(false);
        syncingDialog.setOnCancelListener(new SyncingDialogCancelListener(this));
        syncingDialog.show();
    }

    /**
     * Not cancelable, so the user must press one of the buttons, which StopSyncButtonListener
     * handles.
     */
    final void showStopSyncDialog()
    {
        dismissStopSyncDialog();
        SimpleDialog.Builder builder = new SimpleDialog.Builder();
        builder.leftText = getString(R.string.stop_sync_left_button);
        builder.rightText = getString(R.string.stop_sync_right_button);
        builder.message = getString(R.string.stop_sync_message);
        builder.buttonListener = new StopSyncButtonListener(this);
        stopSyncDialog = builder.create(getActivity());
        stopSyncDialog.setCancelable(false);
        stopSyncDialog.show();
    }

    /**
     * Stops any earlier task first, so at most one task is referenced, then runs the new one on a
     * fresh thread that reports through syncListener via handler.
     */
    private void startSync()
    {
        UserActionLogger.logAppEvent("favorite_sync");
        stopSync();
        syncTask = new SyncTask(handler, syncListener, sourceType);
        Thread thread = new Thread(syncTask);
        thread.start();
    }

    /**
     * Only sets the task's cancelled flag and drops the reference; the thread is neither
     * interrupted nor joined. The spinner is turned off even when no task exists.
     */
    final void stopSync()
    {
        if (syncTask != null)
        {
            syncTask.cancelled = true;
            syncTask = null;
        }
        swipeRefreshLayout.setRefreshing(false);
    }

    final void dismissSyncingDialog()
    {
        if (syncingDialog != null)
        {
            syncingDialog.dismiss();
            syncingDialog = null;
        }
    }

    final void dismissStopSyncDialog()
    {
        if (stopSyncDialog != null)
        {
            stopSyncDialog.dismiss();
            stopSyncDialog = null;
        }
    }

    /**
     * Uses getActivity(), so it must only be called while the fragment is attached whenever an
     * overlay exists.
     */
    private void removeOverlay()
    {
        if (overlayView != null)
        {
            ViewGroup decor = (ViewGroup) getActivity().getWindow().getDecorView();
            decor.removeView(overlayView);
            overlayView = null;
        }
    }
}
