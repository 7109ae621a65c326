/*
 * Shows saved news rows from a NewsCache cursor, filtered by a text query, with optional title
 * highlighting and a check icon per row for multi-select. The constructor installs a filter
 * provider that swaps in the cursor from queryNews(query, 1), and refresh() repeats that call, so
 * a reload keeps the current filter. bindView turns each row into a NewsItem2 and fills the title,
 * time, counts, source, image and select icon; setItemSelected changes only the icon of a row
 * already on screen.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrelia.yidian.R;
import com.jalrelia.yidian.image.YdNetworkImageView;

/**
 * Adapter for showing favorite news list. Supports multi-select.
 */
public final class FavoriteNewsAdapter extends SelectableCursorAdapter {

	public FavoriteNewsAdapter(Context context, Cursor cursor) {
		super(context, cursor);

		setFilterQueryProvider(new FilterQueryProvider() {
			@Override
			public Cursor runQuery(CharSequence matchStr) {
				// The query field is read after setQuery runs, so the cursor is built from the
				// text just passed in.
				setQuery(matchStr.toString());
				return NewsCache.queryNews(query, 1);
			}
		});
	}

	/** {@inheritDoc} */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.favorite_news_item_layout, parent, false);
	}

	/** {@inheritDoc} */
	@SuppressWarnings("deprecation")
	@Override
	public void bindView(final View view, final Context context, Cursor cursor) {
		// Rows that fromCursor cannot turn into an item are left unbound.
		NewsItem2 item = NewsCache.fromCursor(cursor);
		if (item == null) {
			return;
		}

		TextView title = (TextView) view.findViewById(R.id.news_title);
		if (keywords.isEmpty()) {
			title.setText(item.title);
		} else {
			// Each range from highlightRanges gets its own color span, from first up to but not
			// including second.
			SpannableStringBuilder s = new SpannableStringBuilder(item.title);
			for (Pair<Integer, Integer> range : highlightRanges(item.title)) {
				s.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.content_text_hl)), range.first, range.second, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			title.setText(s);
		}

		TextView sourceTime = (TextView) view.findViewById(R.id.news_time);
		sourceTime.setText(TimeFormatUtil.formatRelativeTime(item.date, context, SessionManager.getInstance().syncTime));

		// Show comment count.
		TextView commentCount = (TextView) view.findViewById(R.id.txtCommentCount);
		// A count of 0 hides the label; 1 or more shows it.
		if (item.commentCount > 0) {
			commentCount.setText(CommentTextBuilder.formatCount(item.commentCount));
			commentCount.setVisibility(View.VISIBLE);
		} else {
			commentCount.setVisibility(View.GONE);
		}

		TextView likeCount = (TextView) view.findViewById(R.id.txtLikeCount);
		// Shown when the count is positive or the item is liked, so a liked item with count 0
		// shows "0" beside the highlighted icon.
		if (item.likeCount > 0 || item.liked) {
			likeCount.setVisibility(View.VISIBLE);
			likeCount.setText(String.valueOf(item.likeCount));
			if (item.liked) {
				likeCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.list_like_small_h, 0, 0, 0);
			} else {
				likeCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.list_like_small, 0, 0, 0);
			}
		} else {
			likeCount.setVisibility(View.GONE);
		}

		TextView sourceText = (TextView) view.findViewById(R.id.news_source);
		sourceText.setText(item.source);

		View newImageFrame = view.findViewById(R.id.news_image_frame);
		YdNetworkImageView newsImage = (YdNetworkImageView) view.findViewById(R.id.news_image);
		// With no network, or for dtype 0 or 10, the frame is hidden whatever the image field
		// holds.
		if (!NetworkUtil.isNetworkAvailable() || item.dtype == 0
				|| item.dtype == 10) {
			newImageFrame.setVisibility(View.GONE);
		} else {
			View video_tag = view.findViewById(R.id.video_tag);
			video_tag.setVisibility(View.GONE);
			// A null image URL hides the frame, so the row has no empty image slot.
			if (item.image != null) {
				newImageFrame.setVisibility(View.VISIBLE);
				newsImage.setImageUrl(item.image, 3, false);
			} else {
				newImageFrame.setVisibility(View.GONE);
			}
		}

		ImageView selectIcon = (ImageView) view.findViewById(R.id.imv_select_icon);
		if (searchActive) {
			selectIcon.setVisibility(View.VISIBLE);
			// The icon is checked when the row's docId is a key of selectedKeys.
			if (selectedKeys.containsKey(item.docId)) {
				selectIcon.setImageResource(R.drawable.checked);
			} else {
				selectIcon.setImageResource(R.drawable.check);
			}
		} else {
			selectIcon.setVisibility(View.GONE);
		}
	}

	/** {@inheritDoc} */
	@Override
	protected void setItemSelected(View view, boolean selected) {
		if (selected) {
			((ImageView) view.findViewById(R.id.imv_select_icon)).setImageResource(R.drawable.checked);
		} else {
			((ImageView) view.findViewById(R.id.imv_select_icon)).setImageResource(R.drawable.check);
		}
	}

	/** {@inheritDoc} */
	@Override
	protected void refresh() {
		changeCursor(NewsCache.queryNews(query, 1));
	}

	/** {@inheritDoc} */
	@Override
	public NewsItem2 getItemAt(int position) {
		// getItem returns the adapter's cursor moved to that position; fromCursor may return null,
		// as bindView allows for.
		return NewsCache.fromCursor((Cursor) getItem(position));
	}
}
