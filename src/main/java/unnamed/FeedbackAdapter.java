package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.R;
import com.jalrelia.yidian.image.YdNetworkImageView;
import com.jalrelia.yidian.ui.content.HipuWebViewActivity;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class FeedbackAdapter extends CursorAdapter {
	/**
	 * The tapped image view is passed as is; when no listener is set, taps on images do nothing.
	 */
	public static interface OnImageClickListener {
		void onImageClick(ImageView img);
	}

	// thread safe is not guaranteed
	private volatile static SimpleDateFormat dateFormat = null;

	/**
	 * Span for one detected link: tapping starts HipuWebViewActivity with the link in the "url"
	 * extra, and drawing uses the link_text color with an underline.
	 */
	static final class LinkSpan extends ClickableSpan {
		private String url;

		public LinkSpan(String u) {
			url = u;
		}

		@Override
		public void onClick(View widget) {
			Intent intent = new Intent(widget.getContext(), HipuWebViewActivity.class);
			intent.putExtra("url", url);
			widget.getContext().startActivity(intent);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			Resources res = HipuApplication.getInstance().getResources();
			ds.setColor(res.getColor(R.color.link_text));
			ds.setUnderlineText(true);
		}
	};

	/**
	 * Read at click time by the image click handler, so setting it after rows are bound still
	 * takes effect.
	 */
	public OnImageClickListener imageClickListener;

	private Activity activity;

	/**
	 * Passing false turns off CursorAdapter's auto-requery, so new rows appear only when the
	 * cursor is swapped, as refresh() does.
	 */
	public FeedbackAdapter(Activity context, Cursor c) {
		super(context, c, false);
		activity = context;
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// The layout code here matches getItemViewType, so ListView reuses a recycled view only
		// for rows of the same type.
		Message2 msg = ChatMessageStore.fromCursor(cursor);
		final LayoutInflater inflater = LayoutInflater.from(activity);
		View v;
		switch (msg.type) {
		case 3:
			v = inflater.inflate(R.layout.feedback_image_receive_item, parent, false);
			break;
		case 0:
			v = inflater.inflate(R.layout.feedback_text_send_item, parent, false);
			break;
		case 1:
			v = inflater.inflate(R.layout.feedback_image_send_item, parent, false);
			break;
		case 2:
		default:
			v = inflater.inflate(R.layout.feedback_text_receive_item, parent, false);
			break;
		}
		return v;
	}

	@Override
	public void bindView(View v, Context context, Cursor cursor) {
		Message2 msg = ChatMessageStore.fromCursor(cursor);
		YdNetworkImageView imvProfile = (YdNetworkImageView) v.findViewById(R.id.imv_profile);
		imvProfile.setCircle(true);
		UserAccount u = SessionManager.getInstance().getAccount();
		// Avatar rule for the signed-in user's own messages: an account name starting with HG_
		// shows profile_default, a profile URL ending in user_default.png shows im_profile_signin,
		// and anything else loads the message's profile URL; every other sender gets the logo.
		if (msg.userId.equals(String.valueOf(u.userId))) {
			if (u.userName != null && u.userName.startsWith("HG_")) {
				imvProfile.setDefaultImageResId(R.drawable.profile_default);
			} else if (u.profileUrl.endsWith("user_default.png")) {
				imvProfile.setDefaultImageResId(R.drawable.im_profile_signin);
			} else {
				imvProfile.setImageUrl(msg.profile, 3, true);
			}
		} else {
			imvProfile.setDefaultImageResId(R.drawable.logo);
		}

		boolean isImage = false;
		// Types 1 and 3 are images; every other type, unknown codes included, is rendered as text,
		// matching newView's fallback to the text layout.
		if (msg.type == 3 || msg.type == 1) {
			isImage = true;
		}
		if (!isImage) {
			TextView txvMessage = (TextView) v.findViewById(R.id.txv_message);
			String str = msg.text;
			ArrayList<String> links = new ArrayList<String>();
			for (int i = 0; i < str.length(); i++) {
				int startPos = str.indexOf("http://", i);
				if (startPos == -1)
					break; // no link is found
				int endPos;
				for (endPos = startPos; endPos < str.length(); endPos++) {
					char ch = str.charAt(endPos);
					if (ch == ' ' || ch > 0xff) {
						links.add(str.substring(startPos, endPos));
						break;
					}
				}
				if (endPos == str.length()) {
					links.add(str.substring(startPos, endPos));
				}
				// Resumes the search at the link's end, because the loop's i++ brings i to endPos
				// and the same prefix is not found twice.
				i = endPos - 1;
			}

			for (int i = 0; i < str.length(); i++) {
				int startPos = str.indexOf("https://", i);
				if (startPos == -1)
					break; // no link is found
				int endPos;
				for (endPos = startPos; endPos < str.length(); endPos++) {
					char ch = str.charAt(endPos);
					if (ch == ' ' || ch > 0xff) {
						links.add(str.substring(startPos, endPos));
						break;
					}
				}
				if (endPos == str.length()) {
					links.add(str.substring(startPos, endPos));
				}
				i = endPos - 1;
			}

			// remove malformed links
			for (int i = 0; i < links.size(); i++) {
				try {
					URL url = new URL(links.get(i));
				} catch (MalformedURLException e) {
					// Steps back after removing an element, so the element that shifted into slot
					// i is checked next.
					links.remove(i);
					i--;
				}
			}
			if (links.isEmpty()) {
				txvMessage.setText(str);
			} else {
				SpannableStringBuilder ssb = new SpannableStringBuilder(str);
				for (String link : links) {
					// Each link is spanned at its first occurrence in the text, so a link that
					// appears twice marks the same range twice and the later copy stays plain.
					int startPos = str.indexOf(link);
					ssb.setSpan(new LinkSpan(link), startPos, startPos + link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				txvMessage.setText(ssb);
				// LinkMovementMethod is what routes taps on the text to the LinkSpan click
				// handlers.
				txvMessage.setMovementMethod(LinkMovementMethod.getInstance());
			}
		} else {
			final YdNetworkImageView imv = (YdNetworkImageView) v.findViewById(R.id.imv_message);
			imv.setImageUrl(msg.image, 0, true);
			imv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// show original image
					if (imageClickListener != null) {
						imageClickListener.onImageClick((ImageView) v);
					}
				}
			});
		}
		// Show time
		TextView txvTime = (TextView) v.findViewById(R.id.txv_time);
		// The header shows only when the previous row's message has a different year or day of
		// year, so the first row (position 0) never shows it.
		Date date = parseDate(msg.date);
		// Read before getMessageAt, because CursorAdapter.getItem moves the adapter's cursor to
		// the previous row; msg was already taken from the current row.
		int pos = cursor.getPosition();
		if (pos > 0) {
			Message2 m = getMessageAt(pos-1);
			Date prevDate = parseDate(m.date);
			Calendar c = Calendar.getInstance();
			c.setTime(date);
			Calendar c2 = Calendar.getInstance();
			c2.setTime(prevDate);
			if (c.get(Calendar.YEAR) != c2.get(Calendar.YEAR) || c.get(Calendar.DAY_OF_YEAR) != c2.get(Calendar.DAY_OF_YEAR)) {
				// Calendar months are zero-based, hence +1; no field is zero-padded, so five past
				// nine prints as "9:5".
				txvTime.setText(c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH) + " " + c.get(Calendar.HOUR_OF_DAY)
						+ ":" + c.get(Calendar.MINUTE));
				txvTime.setVisibility(View.VISIBLE);
				// Returns early so the GONE below does not hide the header just shown; a recycled
				// view needs its visibility set explicitly either way.
				return;
			}
		}
		
		txvTime.setVisibility(View.GONE);
	}
	
	@Override
	public int getItemViewType(int position) {
		// The row type is the raw message type, which has to lie in 0..3 to fit getViewTypeCount.
		return this.getMessageAt(position).type;
	}
	
	@Override
	public int getViewTypeCount() {
		return 4;
	}
	
	public void refresh() {
		// changeCursor swaps in a fresh query of all messages and closes the old cursor.
		this.changeCursor(ChatMessageStore.queryAll());
	}
	
	private Message2 getMessageAt(int position) {
		Cursor c = (Cursor) getItem(position);
		return ChatMessageStore.fromCursor(c);
	}
	
	/**
	 * Parses stored UTC timestamp text in the form yyyy-MM-dd HH:mm:ss with one lazily created
	 * formatter that all calls share; on a ParseException it prints the trace and returns null.
	 */
	private static Date parseDate(String dateString) {
		if (dateFormat == null) {
			synchronized (TimeFormatUtil.class) {
				if (dateFormat == null) {
					dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
					dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
				}
			}
		}

		Date outDate = null;
		try {
			outDate = dateFormat.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return outDate;
	}

}
