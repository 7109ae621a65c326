package com.jalrelia.yidian.ui.comment;

import static com.jalrelia.yidian.ui.content.GalriRenActivityTest.api;
import static com.jalrelia.yidian.ui.content.GalriRenActivityTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.jalrelia.yidian.MediaTests.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.R;
import com.jalrelia.yidian.ui.content.AddCommentActivity;
import com.jalrelia.yidian.ui.content.GalriRenActivity;
import com.jalrelia.yidian.ui.guide.CommentLoginActivity;
import com.jalrelia.yidian.ui.settings.RegisterActivity;

import java.net.URLEncoder;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import unnamed.Comment;
import unnamed.CommentAdapter;
import unnamed.NewsItem2;

@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {

	static NewsItem2 news(String docId) {
		NewsItem2 news = new NewsItem2();
		news.docId = docId;
		news.commentCount = -1;
		return news;
	}

	static JSONArray comments(String docId) throws Exception {
		return api("contents/comments?count=30&docid=" + docId).getJSONArray("comments");
	}

	/** Types the text into the composer started by the given screen and sends it. */
	static void compose(Activity from, String text) throws Exception {
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(AddCommentActivity.class.getName(), started.intent.getComponent().getClassName());
		final AddCommentActivity composer = Robolectric.buildActivity(AddCommentActivity.class, started.intent).setup().get();
		((EditText) composer.findViewById(R.id.edtComment)).setText(text);
		composer.findViewById(R.id.btnSend).performClick();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return composer.isFinishing();
			}
		}));
		shadowOf(from).receiveResult(started.intent, shadowOf(composer).getResultCode(), shadowOf(composer).getResultIntent());
	}

	static String rowsText(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			android.view.View row = list.getAdapter().getView(i, null, list);
			if (row.findViewById(R.id.comment) instanceof TextView) {
				sb.append(((TextView) row.findViewById(R.id.comment)).getText()).append('\n');
			}
			if (row.findViewById(R.id.tvReply) instanceof TextView) {
				sb.append(((TextView) row.findViewById(R.id.tvReply)).getText()).append('\n');
			}
		}
		return sb.toString();
	}

	@Test
	public void commentListShowsWhatTheStandInHolds() throws Exception {
		signIn("view-" + System.nanoTime() + "@example.com");
		api("interact/add-comment?docid=n111&comment=" + URLEncoder.encode("Held by the stand-in", "UTF-8"));
		final CommentActivity activity = Robolectric.buildActivity(CommentActivity.class,
				new Intent().putExtra("docid", "n111").putExtra("news", news("n111"))).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.comment_list);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rowsText(list).contains("Held by the stand-in");
			}
		}));
	}

	@Test
	public void articleOpenedByDocIdShowsTheServersCountAndNoEmptyRow() throws Exception {
		signIn("count-" + System.nanoTime() + "@example.com");
		api("interact/add-comment?docid=n152&comment=Counted");
		final GalriRenActivity article = Robolectric.buildActivity(GalriRenActivity.class,
				new Intent().putExtra("docid", "n152")).setup().get();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "Quick View".contentEquals(((TextView) article.findViewById(R.id.toolbar_address)).getText());
			}
		}));
		article.findViewById(R.id.button_forward).performClick();
		CommentActivity activity = Robolectric.buildActivity(CommentActivity.class,
				shadowOf(article).getNextStartedActivityForResult().intent).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.comment_list);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rowsText(list).contains("Counted");
			}
		}));
		int count = comments("n152").length();
		assertEquals(count + (count == 1 ? " comment" : " comments"), activity.toolbar.getTitle().toString());
		for (CommentAdapter.ViewItem row : ((CommentAdapter) list.getAdapter()).items) {
			assertTrue(row.type != CommentAdapter.ItemType.EMPTY_COMMENT);
		}
	}

	@Test
	public void postedCommentShowsInTheListAndOnTheStandIn() throws Exception {
		signIn("post-" + System.nanoTime() + "@example.com");
		CommentActivity activity = Robolectric.buildActivity(CommentActivity.class,
				new Intent().putExtra("docid", "n112").putExtra("news", news("n112"))).setup().get();
		activity.onWriteComment(null);
		compose(activity, "My first comment");
		assertTrue(rowsText((ListView) activity.findViewById(R.id.comment_list)).contains("My first comment"));
		assertEquals("My first comment", comments("n112").getJSONObject(0).getString("comment"));
	}

	@Test
	public void replyShowsUnderItsCommentInTheDetailScreen() throws Exception {
		signIn("reply-" + System.nanoTime() + "@example.com");
		api("interact/add-comment?docid=n113&comment=Root");
		Comment root = Comment.fromJson(comments("n113").getJSONObject(0));
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		CommentDetailActivity.open(host, root, news("n113"));
		final CommentDetailActivity detail = Robolectric.buildActivity(CommentDetailActivity.class,
				shadowOf(host).getNextStartedActivity()).setup().get();
		detail.onWriteComment(null);
		compose(detail, "A reply");
		assertTrue(rowsText((ListView) detail.findViewById(R.id.listView)).contains("A reply"));
		JSONObject onServer = api("contents/comment-replies?count=50&comment_id=" + root.commentId).getJSONObject("comment");
		assertEquals("A reply", onServer.getJSONArray("replies").getJSONObject(0).getString("comment"));
		// Tapping one's own reply offers delete alone, and deleting it removes it on the stand-in.
		final ListView list = (ListView) detail.findViewById(R.id.listView);
		int pos = list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		assertEquals(android.view.View.GONE, detail.commentPopup.popupView.findViewById(R.id.replyBtn).getVisibility());
		detail.commentPopup.popupView.findViewById(R.id.deleteBtn).performClick();
		final String rootId = root.commentId;
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return api("contents/comment-replies?count=50&comment_id=" + rootId).getJSONObject("comment")
						.getJSONArray("replies").length() == 0;
			}
		}));
	}

	@Test
	public void deletingOwnCommentRemovesIt() throws Exception {
		signIn("delete-" + System.nanoTime() + "@example.com");
		api("interact/add-comment?docid=n114&comment=Regret");
		Comment mine = Comment.fromJson(comments("n114").getJSONObject(0));
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		CommentDetailActivity.open(host, mine, news("n114"));
		final CommentDetailActivity detail = Robolectric.buildActivity(CommentDetailActivity.class,
				shadowOf(host).getNextStartedActivity()).setup().get();
		detail.findViewById(R.id.comment).performClick();
		detail.commentPopup.popupView.findViewById(R.id.deleteBtn).performClick();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return comments("n114").length() == 0 && detail.isFinishing();
			}
		}));
	}

	@Test
	public void emptyOrOverlongCommentIsRefused() {
		AddCommentActivity composer = Robolectric.buildActivity(AddCommentActivity.class,
				new Intent().putExtra("docid", "n115")).setup().get();
		((EditText) composer.findViewById(R.id.edtComment)).setText("   ");
		composer.findViewById(R.id.btnSend).performClick();
		TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastTxt);
		assertEquals(HipuApplication.getInstance().getString(R.string.comment_content_empty), toast.getText().toString());
		assertFalse(composer.isFinishing());

		((EditText) composer.findViewById(R.id.edtComment)).setText(new String(new char[281]).replace('\0', 'a'));
		composer.findViewById(R.id.btnSend).performClick();
		toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastTxt);
		assertEquals(HipuApplication.getInstance().getString(R.string.comment_length_limit), toast.getText().toString());
		assertTrue(composer.findViewById(R.id.btnSend).isEnabled());
	}

	@Test
	public void guestLogsInBeforeTheCommentScreen() throws Exception {
		final GalriRenActivity article = Robolectric.buildActivity(GalriRenActivity.class,
				new Intent().putExtra("docid", "n121")).setup().get();
		// the article is shown once its content came back from the stand-in
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "Quick View".contentEquals(((TextView) article.findViewById(R.id.toolbar_address)).getText());
			}
		}));
		article.findViewById(R.id.button_forward).performClick();
		ShadowActivity.IntentForResult login = shadowOf(article).getNextStartedActivityForResult();
		assertEquals(CommentLoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(113, login.requestCode);

		CommentLoginActivity loginScreen = Robolectric.buildActivity(CommentLoginActivity.class, login.intent).setup().get();
		loginScreen.findViewById(R.id.btnEmailLogin).performClick();
		ShadowActivity.IntentForResult email = shadowOf(loginScreen).getNextStartedActivityForResult();
		assertEquals(RegisterActivity.class.getName(), email.intent.getComponent().getClassName());
		final RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, email.intent).setup().get();
		((EditText) register.findViewById(R.id.email)).setText("guest-" + System.nanoTime() + "@example.com");
		((EditText) register.findViewById(R.id.password)).setText("secret12");
		register.findViewById(R.id.btnRegister).performClick();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return register.isFinishing();
			}
		}));
		shadowOf(loginScreen).receiveResult(email.intent, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
		assertTrue(loginScreen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(loginScreen).getResultCode());

		shadowOf(article).receiveResult(login.intent, Activity.RESULT_OK, shadowOf(loginScreen).getResultIntent());
		assertEquals(CommentActivity.class.getName(), shadowOf(article).getNextStartedActivity().getComponent().getClassName());
	}
}
