/*
 * Adds multi-selection and search-keyword highlighting to a cursor adapter for news items, leaving
 * item access, selection styling and reloading to subclasses. Selection is a set of URL keys held
 * in a map with null values; toggleSelection flips a key and asks the subclass to restyle the row.
 * setQuery splits the query into keywords, and highlightRanges turns them into sorted,
 * non-overlapping character ranges of a text for the subclass to highlight.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.CursorAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public abstract class SelectableCursorAdapter extends CursorAdapter {
	public static interface OnShareListener {
		void onShare(NewsItem2 a);
	}
	// selectable support
	protected HashMap<String, Object> selectedKeys = new HashMap<String, Object>();
	protected String query;
	protected List<String> keywords = Collections.emptyList(); // parsed from query
	// search state
	protected boolean searchActive;
	protected OnShareListener shareListener;

	public SelectableCursorAdapter(Context context, Cursor c) {
		super(context, c, false);
	}

	public abstract NewsItem2 getItemAt(int position);

	public final void setShareListener(OnShareListener listener) {
		this.shareListener = listener;
	}

	public final void setQuery(String reqQuery) {
		query = reqQuery;
		this.keywords = Collections.emptyList();
		// A null or empty query leaves keywords empty; otherwise the query is split on single
		// spaces and the empty pieces are dropped, so "  a  b" gives [a, b].
		if (reqQuery != null && !reqQuery.equals("")) {
			String[] array = TextUtils.split(reqQuery, " ");
			ArrayList<String> newkw = new ArrayList<String>();
			for (String q : array) {
				q = q.trim();
				if (!q.equals("")) {
					newkw.add(q);
				}
			}
			this.keywords = newkw;
		}
	}

	public final void setSearchActive(boolean active) {
		// Only an actual change triggers notifyDataSetChanged.
		if (searchActive != active) {
			this.searchActive = active;
			notifyDataSetChanged();
		}
	}

	// Search result related
	public final void setQueryAndRefresh(String reqQuery) {
		setQuery(reqQuery);
		refresh();
	}

	protected abstract void setItemSelected(View itemView, boolean selected);

	public final void toggleSelection(String url, View itemView) {
		if (selectedKeys.containsKey(url)) {
			selectedKeys.remove(url);
			setItemSelected(itemView, false);
		} else {
			selectedKeys.put(url, null);
			setItemSelected(itemView, true);
		}
	}

	public final int selectedCount() {
		return selectedKeys.size();
	}

	public final void clearSelection() {
		selectedKeys.clear();
	}

	public final List<String> getSelectedKeys() {
		List<String> list = new ArrayList<String>();
		// Returns a new list, in the map's unspecified iteration order.
		for (String key : selectedKeys.keySet()) {
			list.add(key);
		}
		return list;
	}

	protected final List<Pair<Integer, Integer>> highlightRanges(String text) {
		List<Pair<Integer, Integer>> ranges = new ArrayList<Pair<Integer, Integer>>();
		for (String kw : keywords) {
			// Only the first occurrence of each keyword gets a range.
			int index = text.indexOf(kw);
			if (index == -1) {
				continue;
			}
			Pair<Integer, Integer> newRange = new Pair<Integer, Integer>(index, index + kw.length());
			// insert new range to list
			int pos = 0;
			// The insertion point keeps ranges sorted by start, and a new range goes after
			// existing ones with the same start.
			for (Pair<Integer, Integer> range : ranges) {
				if (range.first.intValue() > newRange.first.intValue()) {
					break;
				}
				pos++;
			}
			ranges.add(pos, newRange);
			// merge same or overlap ranges
			boolean merged;
			// Merges the inserted range with its neighbors until none overlap; ranges that only
			// touch, such as (1,4) and (4,6), stay separate. continue jumps to the while test,
			// which loops again with pos on the merged range. In "abcdef", "bcd" gives (1,4) and
			// "cde" gives (2,5), which merge into (1,5).
			do {
				merged = false;
				if (pos > 0) {
					Pair<Integer, Integer> prev = ranges.get(pos - 1);
					Pair<Integer, Integer> cur = ranges.get(pos);
					if (cur.first.intValue() < prev.second.intValue()) {
						ranges.set(pos - 1,
								new Pair<Integer, Integer>(prev.first, prev.second.intValue() > cur.second
										.intValue() ? prev.second : cur.second));
						ranges.remove(pos);
						pos--;
						merged = true;
						continue;
					}
				}
				if (pos < ranges.size() - 1) {
					Pair<Integer, Integer> cur = ranges.get(pos);
					Pair<Integer, Integer> next = ranges.get(pos + 1);
					if (cur.second.intValue() > next.first.intValue()) {
						ranges.set(pos, new Pair<Integer, Integer>(cur.first, cur.second.intValue() > next.second
								.intValue() ? cur.second : next.second));
						ranges.remove(pos + 1);
						merged = true;
					}
				}
			} while (merged);
		}
		return ranges;
	}

	protected abstract void refresh();
}
