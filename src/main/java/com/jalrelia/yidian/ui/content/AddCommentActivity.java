/*
 * Screen for writing a comment or a reply on an article. onCreate reads the doc id, hint, reply id
 * and article from the launching Intent and builds a share text with its length. It then restores
 * a draft, from the saved state or, on a fresh start, from the "comment" preferences when that
 * draft belongs to the same doc, and shows the user's avatar. onSend validates the text and starts
 * an AddCommentTask whose completion arrives in resultListener; on success it returns the posted
 * comment, request id and reply id as RESULT_OK and finishes. onDestroy stores the current text as
 * the draft, or clears it after a successful send, and the preferences hold one doc id and text
 * pair at a time.
 */
package com.jalrelia.yidian.ui.content;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.R;
import com.jalrelia.yidian.ui.HipuBaseActivity;

import java.io.File;
import java.net.URLEncoder;

import unnamed.AddCommentTask;
import unnamed.AnalyticsTracker;
import com.android.volley.Response;
import unnamed.CircleBitmapDrawable;
import unnamed.FileStorageUtil;
import unnamed.ImageDownloadRequest;
import unnamed.TaskResult;
import unnamed.NewsItem2;
import unnamed.ParticleThemes;
import unnamed.SessionManager;
import unnamed.ShareUtil;
import unnamed.Task;
import unnamed.TaskListener;
import unnamed.TextLengthUtil;
import unnamed.ToastUtil;
import unnamed.UserAccount;
import unnamed.UserActionLogger;

/**
 * Activity class to add comments for news
 */

public class AddCommentActivity extends HipuBaseActivity {
    private static final String TAG = AddCommentActivity.class.getSimpleName();

    String docId = null;
    int shareTextLength;
    private String shareText;
    /**
     * Limit in characters, checked by onSend after trimming: 281 characters are rejected and 280
     * pass.
     */
    int maxLength = 280;
    EditText commentEdit = null;
    TextView hintView = null;
    ProgressBar progressView = null;
    View sendButton = null;
    String commentText = null;
    int minLength = 2;
    private String replyId;
    /**
     * Sent back as web_requestId in the success result.
     */
    String requestId = null;
    Handler handler = new Handler();
    private ImageView avatarView;
    private NewsItem2 newsItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        pageName = "uiAddComment";
        super.onCreate(savedInstanceState);

        resumed = false;

        setContentView(R.layout.add_doc_comment_layout);

        Intent intent = getIntent();
        docId = intent.getStringExtra("docid");

        String hint = intent.getStringExtra("hint");
        this.replyId = intent.getStringExtra("replyId");

        commentEdit = (EditText) findViewById(R.id.edtComment);
        commentEdit.setHint(hint);

        avatarView = (ImageView)findViewById(R.id.img_profile);
        newsItem = (NewsItem2) getIntent().getSerializableExtra("news");

        // The share text is the article title inside 【】, then a newline with the article link,
        // then the share suffix string; a "  //" separator comes first only when commentText is
        // non-empty. TextLengthUtil's measure of the text is stored in shareTextLength.
        if (newsItem != null) {

            StringBuilder shareBuilder = new StringBuilder();
            if (!TextUtils.isEmpty(commentText)) {
                shareBuilder.append("  //");
            }
            shareBuilder
                        .append("【")
                        .append(newsItem.title)
                        .append("】")
                        .append("\n" + ShareUtil.buildDocUrl(newsItem.docId))
                        .append(getString(R.string.share_from_yidian));
            shareText = shareBuilder.toString();


            shareTextLength = TextLengthUtil.getTextLength(this.shareText);
        }

        // A recreated activity restores its Bundle text only when the Bundle's doc id matches. A
        // fresh start uses the stored draft, again only when the stored doc id matches, so a draft
        // written for another article is never shown.
        if (savedInstanceState != null) {
            String savedDocId = savedInstanceState.getString("docid");
            String savedComment = savedInstanceState.getString("comment");
            if (this.docId != null && this.docId.equals(savedDocId)) {
                commentEdit.setText(savedComment);
            }
        } else {
            SharedPreferences sp = getSharedPreferences("comment", MODE_PRIVATE);
            String savedDocId = sp.getString("docid", null);
            String savedComment = null;
            if (savedDocId != null && savedDocId.equals(docId)) {
                savedComment = sp.getString("comment", null);
            }
            if (savedComment != null) {
                commentEdit.setText(savedComment);
            }
        }
        sendButton = findViewById(R.id.btnSend);
        progressView = (ProgressBar) findViewById(R.id.progressbar);

        commentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
            }
        });
        loadAvatar();

        View container = findViewById(R.id.add_comment_container);
        // The night theme swaps the container background and the text colour; the day look comes
        // from the layout.
        if (HipuApplication.getInstance().theme == ParticleThemes.ParticleTheme.NIGHT) {
            container.setBackgroundColor(getResources().getColor(R.color.particle_actionbar_night));
            commentEdit.setTextColor(
                    getResources().getColor(R.color.particle_text_primary_night));

        }


        UserActionLogger.logEvent("PageAddComment");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request code 12345, RESULT_OK shows an auth success toast and RESULT_CANCELED shows
        // a cancel toast; other request codes are not handled.
        if (requestCode == 12345) {
            if (resultCode == Activity.RESULT_OK) {
                ToastUtil.showToast(getString(R.string.t3rd_auth_success), true);
            } else if(resultCode == Activity.RESULT_CANCELED){
                ToastUtil.showToast(getString(R.string.t3rd_auth_cancel), false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void onCancel(View view) {
        onBackPressed();
    }

    /**
     * Set only after the server accepted the comment; onDestroy reads it to choose between keeping
     * and clearing the draft.
     */
    boolean finishedSending = false;

    /**
     * Stores the doc id and text in one preference file, so each save replaces the previous draft;
     * passing null clears the text but still records this doc id. commit writes synchronously.
     */
    private void saveDraft(String comment) {
        SharedPreferences sp = getSharedPreferences("comment", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("docid", this.docId).putString("comment", comment).commit();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the doc id with the text so that onCreate can check they match before restoring.
        outState.putString("docid", this.docId);
        outState.putString("comment", commentEdit.getText().toString());
    }

    @Override
    protected void onDestroy() {
        // Runs on every exit path, so a cancelled or failed attempt keeps its text for the next
        // visit to the same doc.
        if (!finishedSending) {
            // save to shared preference
            saveDraft(commentEdit.getText().toString());
        } else {
            saveDraft(null);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Returns RESULT_CANCELED with no data, which the caller's composer branch skips.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_out_to_bot);
    }

    TaskListener resultListener = new TaskListener() {
        @Override
        public void onTaskDone(Task task) {
            // Other task types are not handled. The progress bar is hidden and Send is re-enabled
            // before the outcome is checked, so after a failure the user can try again.
            if (task instanceof AddCommentTask) {
                progressView.setVisibility(View.INVISIBLE);
                sendButton.setEnabled(true);

                AddCommentTask addCommentTask = (AddCommentTask) task;
                TaskResult taskResult = addCommentTask.getResult();
                // Success needs both a successful task result and response code 0. Codes 161 and
                // 164 show their own messages and keep the screen open; any other outcome,
                // including a failed request, falls through to the generic failure toast.
                if (taskResult.isSuccess()) {
                    int errCode = addCommentTask.response.code;
                    if (errCode == 0) {
                        finishedSending = true;
                        ToastUtil.showToast(R.string.comment_success, true);
                        // The caller reads "comment" from this Intent to insert the new comment
                        // into its list.
                        Intent result = new Intent();
                        result.putExtra("comment", addCommentTask.comment);
                        result.putExtra("web_requestId", requestId);
                        result.putExtra("replyId", replyId);
                        setResult(Activity.RESULT_OK, result);
                        overridePendingTransition(0, R.anim.slide_out_to_bot);
                        UserActionLogger.logEventWithField("addComment", "docid", docId);

                        finish();
                        return;
                    } else if (errCode == 161) {
                        ToastUtil.showToast(R.string.comment_failed_by_content, false);
                        return;
                    } else if (errCode == 164) {
                        ToastUtil.showToast(R.string.comment_duplicate, false);
                        return;
                    }
                }

                ToastUtil.showToast(R.string.operation_fail, false);
            }
        }

        @Override
        public void onCancel() {

        }
    };

    /**
     * Validation runs in order: reject empty text, then trim and reject blank text, then reject
     * text that is still blank after carriage returns become spaces, then reject text longer than
     * maxLength. For example, "   hi  " is trimmed to "hi" and sent.
     */
    public void onSend(View view) {
        this.commentText = commentEdit.getText().toString();

        if (TextUtils.isEmpty(commentText)) {
            ToastUtil.showToast(R.string.comment_content_empty, false);
            return;
        }

        commentText = commentText.trim();
        if (commentText.trim().length() <= 0) {
            ToastUtil.showToast(R.string.comment_content_empty, false);
            return;
        }

        if (commentText.replace("\r", " ").trim().length() <= 0) {
            ToastUtil.showToast(R.string.comment_content_empty, false);
            return;
        }

        if (commentText.length() > maxLength) {
            ToastUtil.showToast(R.string.comment_length_limit, false);
            return;
        }

        // The progress bar shows and Send stays disabled until resultListener runs, so a second
        // tap cannot start another post meanwhile.
        progressView.setVisibility(View.VISIBLE);
        sendButton.setEnabled(false);

        AddCommentTask task = new AddCommentTask(resultListener, (byte) 0);
        addListener(task);

        // impid is sent as an empty string when no article came with the Intent, or as whatever
        // impId the article holds. The comment text is URL-encoded before it becomes a parameter.
        String impId = "";
        if (newsItem != null) {
            impId = newsItem.impId;
        }

        // A reply differs from a top-level comment only by the extra reply parameter.
        if (replyId != null) {
            task.docId = this.docId;
            task.request.putParam("comment", URLEncoder.encode(this.commentText));
            task.request.putParam("docid", this.docId);
            task.request.putParam("reply", this.replyId);
            task.request.putParam("impid", impId);
        } else {
            task.docId = this.docId;
            task.request.putParam("comment", URLEncoder.encode(this.commentText));
            task.request.putParam("docid", this.docId);
            task.request.putParam("impid", impId);
        }

        task.waitForSession();
        AnalyticsTracker.trackPostComment();
    }

    /**
     * A user name starting with HG_ or an empty profile URL gets the default drawable, and a URL
     * ending in user_default.png gets the sign-in placeholder. Otherwise the cached image file is
     * decoded and shown as a circle. If the file is missing, an ImageDownloadRequest is created
     * whose listener calls loadAvatar again to pick up the saved file; until then the view is left
     * as it is.
     */
    final void loadAvatar() {
        UserAccount user = SessionManager.getInstance().getAccount();
        if ((user.userName != null && user.userName.startsWith("HG_")) || TextUtils.isEmpty(user.profileUrl)) {
            setDefaultAvatar(R.drawable.profile_default);
        } else if (user.profileUrl.endsWith("user_default.png")) {
            setDefaultAvatar(R.drawable.im_profile_signin);
        } else {
            Bitmap avatar = null;
            String filePath = FileStorageUtil.getImageFilePath(user.profileUrl, 0);
            File file = new File(filePath);
            try {
                if (file.exists()) {
                    avatar = BitmapFactory.decodeFile(filePath);
                } else {
                    String url = user.profileUrl;
                    String avatarFilePath = FileStorageUtil.getImageFilePath(url, 0);
                    // reload the avatar once the download finishes
                    new ImageDownloadRequest(url, new Response.Listener() {
                        @Override
                        public void onResponse(Object result) {
                            loadAvatar();
                        }
                    }, avatarFilePath);
                }
                // Covers both a pending download and a file that failed to decode.
                if (avatar == null) {
                    return;
                }
            } catch (Exception e) {
                // A decode exception deletes the cached file, so the next call takes the download
                // branch instead of reading the same file again.
                file.delete();
                return;
            }
            CircleBitmapDrawable cbDrawable = new CircleBitmapDrawable(avatar);
            avatarView.setImageDrawable(cbDrawable);
        }
    }

    private void setDefaultAvatar(int resID) {
        // Wraps a bundled drawable resource in the same circular drawable used for downloaded
        // avatars.
        CircleBitmapDrawable defaultDrawable = new CircleBitmapDrawable(BitmapFactory.decodeResource(getResources(), resID));
        avatarView.setImageDrawable(defaultDrawable);
    }

}
