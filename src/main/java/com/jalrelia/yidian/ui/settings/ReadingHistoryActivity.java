/*
 * Lists the user's reading history from NewsDatabase in a ListView through a FavoriteNewsAdapter,
 * and shows an empty view when there are no rows. Tapping a row reads the article at that cursor
 * row and makes a LocalNewsList at that index the session's scene controller. Once that list
 * loads, the article opens in GalriRenActivity. The cursor is queried again on every resume and
 * after "clear history", and the adapter's cursor is closed on destroy.
 */
package com.jalrelia.yidian.ui.settings;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalrelia.yidian.R;
import com.jalrelia.yidian.ui.HipuBaseAppCompatActivity;
import com.jalrelia.yidian.ui.content.GalriRenActivity;
import com.jalrelia.yidian.ui.widgets.SwipableVerticalLinearLayout;

import unnamed.EventReporter;
import unnamed.FavoriteNewsAdapter;
import unnamed.LocalNewsList;
import unnamed.NewsDatabase;
import unnamed.NewsItem2;
import unnamed.NewsList;
import unnamed.SessionManager;
import unnamed.UserActionLogger;

public class ReadingHistoryActivity extends HipuBaseAppCompatActivity {

    private View emptyView;
    private ListView historyList;
    FavoriteNewsAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.reading_history);
        initToolbar();
        SwipableVerticalLinearLayout root = (SwipableVerticalLinearLayout) findViewById(R.id.root_container);
        root.setOnSwipingListener(new SwipableVerticalLinearLayout.SwipeListener() {
            @Override
            public final void onSwipe() {
                onBack(null);
            }
        });

        emptyView = findViewById(R.id.empty_view);
        historyList = (ListView) findViewById(R.id.lsv_reading_history);
        // The ListView swaps to emptyView by itself whenever the adapter has no rows, for example
        // after clearing history.
        historyList.setEmptyView(emptyView);

        // load records
        Cursor cursor = NewsDatabase.queryHistory();
        closeCursor();
        adapter = new FavoriteNewsAdapter(this, cursor);
        historyList.setAdapter(adapter);
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                final int index = position;
                // The adapter item is the cursor moved to the clicked row, so the article is read
                // from that row.
                final NewsItem2 item = NewsDatabase.readArticle((Cursor) adapter.getItem(index));
                if (item == null) {
                    return;
                }

                // A LocalNewsList positioned at the clicked index becomes the session's scene
                // controller. The article opens after it loads, whatever the success flag says.
                SessionManager.getInstance().sceneController = new LocalNewsList(index);
                SessionManager.getInstance().sceneController.load(new NewsList.ResultListener() {
                    @Override
                    public final void onResult(int old_count, boolean success, int new_count, boolean end_loaded) {
                        // The listener removes itself on its first result, so one click opens the
                        // article once even if the list reports more results later.
                        SessionManager.getInstance().sceneController.removeListener(this);
                        final Intent newsIntent = new Intent(ReadingHistoryActivity.this, GalriRenActivity.class);
                        newsIntent.putExtra("docid", item.docId);
                        newsIntent.putExtra("index", index);
                        // Source type 14 and ME_HISTORY mark the open as coming from reading
                        // history.
                        newsIntent.putExtra("source_type", 14);
                        newsIntent.putExtra("action_source", EventReporter.ActionSource.ME_HISTORY);
                        newsIntent.putExtra("sourcename", item.source);
                        newsIntent.putExtra("actionBarTitle", getResources().getString(R.string.reading_history_title));
                        // Web-type items get quick_view set to false; other types leave the extra
                        // unset.
                        if (item.viewType == NewsItem2.DisplayType.Web) {
                            newsIntent.putExtra("quick_view", false);
                        }
                        startActivity(newsIntent);
                    }
                });

            }
        });
        UserActionLogger.logEvent("PageReadingHistory");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.history_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bHandleByUs = false;
        switch (item.getItemId()) {
        case R.id.clear_history:
            bHandleByUs = true;
            NewsDatabase.clearHistory();
            reloadHistory();
            UserActionLogger.logEvent("reading_history_clear_all_records");
            break;

        default:
            break;
        }
        // Only the clear-history item is handled here; every other item goes to the base class.
        return bHandleByUs ? true : super.onOptionsItemSelected(item);
    }

    public void onBack(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Runs right after onCreate too, so the first cursor is replaced at once, and the list
        // picks up articles read on other pages since then.
        reloadHistory();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the adapter's current cursor; cursors it replaced earlier were already closed by
        // changeCursor.
        closeCursor();
    }

    private void closeCursor() {
        if (adapter != null && adapter.getCursor() != null) {
            adapter.getCursor().close();
        }
    }

    private void reloadHistory(){
        // query again
        Cursor cursor = NewsDatabase.queryHistory();
        // changeCursor closes the old cursor, so each reload leaves only one open cursor.
        adapter.changeCursor(cursor);
        adapter.notifyDataSetChanged();
    }
}
