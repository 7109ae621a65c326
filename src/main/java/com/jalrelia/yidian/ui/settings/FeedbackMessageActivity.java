/*
 * Runs a chat-style feedback screen whose message list comes from ChatMessageStore through a
 * FeedbackAdapter. The user can send trimmed text with a SendFeedbackRequest and an image picked
 * from the gallery, which is downsampled, written to a cache JPEG and sent with an
 * UploadFeedbackImageRequest. Each reply that returns a message is added to the store, and the
 * list is refreshed and scrolled to the bottom. MessagePoller is set to poll every 10 seconds
 * while the screen is open, and on destroy either drops its poll task or slows it to 60 seconds,
 * depending on the latest stored message. The screenshot field is shared state: picking sets it, a
 * successful upload clears it, and while it is set the send button stays enabled even with empty
 * text.
 */
package com.jalrelia.yidian.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.R;
import com.jalrelia.yidian.ui.HipuBaseAppCompatActivity;
import com.jalrelia.yidian.ui.widgets.SimpleLoadingDialog;
import com.jalrelia.yidian.ui.widgets.SwipableVerticalLinearLayout;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import unnamed.ChatMessageStore;
import unnamed.FeedbackAdapter;
import unnamed.Message2;
import unnamed.MessagePoller;
import unnamed.SendFeedbackRequest;
import unnamed.Task;
import unnamed.TaskListener;
import unnamed.ToastUtil;
import unnamed.UploadFeedbackImageRequest;
import unnamed.UserActionLogger;

public class FeedbackMessageActivity extends HipuBaseAppCompatActivity {

	/**
	 * Swipe-aware root; a swipe is handled the same as pressing back.
	 */
	private SwipableVerticalLinearLayout messageContainer;
	private TextView sendText;
	ImageView sendImage;
	ImageView sendImageMask;
	EditText inputText;
	ListView messageList;
	FeedbackAdapter messageAdapter;

	private PopupWindow popupWindow;
	private View maskView;
	private SimpleLoadingDialog loadingDialog;
	/**
	 * Image waiting to be sent; non-null keeps send enabled and makes onSend take the upload path.
	 */
	Bitmap screenshot;

	public static void start(Activity activity) {
		// Does nothing for a null or finishing activity, so callers need no check of their own.
		if (activity != null && !activity.isFinishing()) {
			Intent intent = new Intent(activity, FeedbackMessageActivity.class);
			activity.startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		pageName = "uiFeedbackMessage";
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_message);
		initToolbar();
		messageContainer = (SwipableVerticalLinearLayout)findViewById(R.id.feedback_container);
		((SwipableVerticalLinearLayout)messageContainer).setOnSwipingListener(new SwipableVerticalLinearLayout.SwipeListener() {
			@Override
			public void onSwipe() {
				onBack(null);
			}
		});
		sendText = (TextView)findViewById(R.id.txv_send);
		sendText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSend();
			}
		});
		sendImage = (ImageView)findViewById(R.id.imv_send_image);
		sendImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent sendIntent = new Intent(Intent.ACTION_PICK);
				sendIntent.setType("image/*");
				// 23456 is the request code onActivityResult matches to recognise the gallery
				// pick.
				startActivityForResult(sendIntent, 23456);
			}
		});
		sendImageMask = (ImageView)findViewById(R.id.imv_send_image_mask);
		inputText = (EditText)findViewById(R.id.edt_text);
		inputText.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any non-blank text enables send; blank text disables it only when no image is
				// waiting, so a picked image alone can still be sent.
				if (!TextUtils.isEmpty(s.toString().trim())) {
					enableSend();
				} else if (screenshot == null) {
					disableSend();
				}
			}
		});
		inputText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Scrolls to the last message 200 ms after a tap on the input, after the layout
				// has had time to change.
				messageList.postDelayed(new Runnable() {
					@Override
					public void run() {
						messageList.setSelection(messageList.getCount() - 1);
					}
				}, 200);
				// Returning false leaves the touch unconsumed, so the EditText still focuses and
				// places its cursor as usual.
				return false;
			}
		});
		messageList = (ListView)findViewById(R.id.lsv_message);
		messageAdapter = new FeedbackAdapter(this, ChatMessageStore.queryAll());
		messageAdapter.imageClickListener = imageClickListener;
		messageList.setAdapter(messageAdapter);
		messageList.setSelection(messageList.getCount() - 1);
		messageList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Hides the soft keyboard as soon as the user drags or flings the message list.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
						|| scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(inputText.getWindowToken(), 0);
				}
			}
		});
		// The screen's listener refreshes the list, and the poller's own pollTask is also added as
		// a listener, before the first poll runs at the 10-second interval.
		MessagePoller.getInstance().addListener(pollListener);
		MessagePoller.getInstance().pollIntervalMs = 10000L;
		MessagePoller poller = MessagePoller.getInstance();
		poller.addListener(poller.pollTask);
		poller.poll();
		MessagePoller.getInstance().resetBadge();
		UserActionLogger.logAppEvent("PageFeedback");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MessagePoller.getInstance().removeListener(pollListener);
		Message2 m = ChatMessageStore.getLatest();
		// When the latest stored message is not a plain one, the poller's task is removed;
		// otherwise, or when no message exists, polling continues at 60 seconds.
		if (m != null && !m.isPlainType()) {
			MessagePoller poller = MessagePoller.getInstance();
			poller.removeListener(poller.pollTask);
		} else {
			MessagePoller.getInstance().pollIntervalMs = 60000L;
		}
		// Closes any open image preview along with its mask so neither outlives the activity.
		dismissPopup();
	}

	public void onBack(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.slide_out_right);
	}

	private void onSend() {
		// Nothing to send when the trimmed text is blank and no image is waiting.
		if (TextUtils.isEmpty(inputText.getText().toString().trim())
				&& screenshot == null) {
			return;
		}
		// Send stays disabled after this point until the text changes or a new image is picked,
		// since only those paths call enableSend.
		disableSend();
		String text = inputText.getText().toString().trim();
		// The text and the image are sent as two independent requests; either can succeed or fail
		// without affecting the other.
		if (!TextUtils.isEmpty(text)) {
			SendFeedbackRequest request = new SendFeedbackRequest(new TaskListener() {
				@Override
				public void onTaskDone(Task task) {
					SendFeedbackRequest r = (SendFeedbackRequest)task;
					Message2 result = r.feedback;
					if (result != null) {
						ChatMessageStore.addMessage(result);
						if (messageAdapter != null) {
							messageAdapter.refresh();
						}
						messageList.smoothScrollToPosition(messageList.getCount() - 1);
						// The input is cleared only after the server returns a message, so failed
						// text stays in the field for a retry.
						inputText.getText().clear();
					} else {
						ToastUtil.showToast(R.string.communication_error, false);
					}
				}

				@Override
				public void onCancel() {
				}
			});
			String deviceInfo = HipuApplication.getInstance().getClientInfo();
			request.text = text;
			request.clientInfo = deviceInfo;
			request.waitForSession();
		}
		if (screenshot != null) {
			// Any earlier loading dialog is closed before a new one is shown, so only one is ever
			// referenced.
			dismissLoadingDialog();
			loadingDialog = new SimpleLoadingDialog(this);
			loadingDialog.show();
			Bitmap bmp = screenshot;
			if (bmp != null) {
				// write bitmap to storage
				String filename = Environment.MEDIA_MOUNTED
						.equals(Environment.getExternalStorageState())
						|| !Environment.isExternalStorageRemovable() ? getExternalCacheDir().getPath()
								: getCacheDir().getPath();
				// A fixed file name, so each image send overwrites the previous file.
				filename += "/screen_shot.jpg";
				FileOutputStream out = null;
				try {
					out = new FileOutputStream(filename);
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				}
				if (out != null) {
					// Written at JPEG quality 100; the stream is closed whether or not compression
					// succeeded, and only a successful write leads to an upload.
					final boolean success = bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (success) {
						UploadFeedbackImageRequest request = new UploadFeedbackImageRequest(
								filename,
								HipuApplication.getInstance().getClientInfo(),
								new TaskListener() {
									@Override
									public void onTaskDone(Task task) {
										UploadFeedbackImageRequest r = (UploadFeedbackImageRequest)task;
										Message2 result = r.feedback;
										if (result != null) {
											ChatMessageStore.addMessage(result);
											if (messageAdapter != null) {
												messageAdapter.refresh();
											}
											messageList.smoothScrollToPosition(messageList.getCount() - 1);
											// After a successful upload the pending image is
											// cleared and the button goes back to the camera icon
											// with the mask hidden.
											screenshot = null;
											sendImage.setImageResource(R.drawable.feedback_camera);
											sendImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
											sendImageMask.setVisibility(View.GONE);
										} else {
											ToastUtil.showToast(R.string.communication_error, false);
										}
										// The loading dialog is closed on success and on failure
										// alike.
										dismissLoadingDialog();
									}

									@Override
									public void onCancel() {
									}
								});
						request.waitForSession();
					} else {
						dismissLoadingDialog();
						ToastUtil.showToast(R.string.communication_error, false);
					}
				} else {
					dismissLoadingDialog();
					ToastUtil.showToast(R.string.communication_error, false);
				}
			}
		}
		// Logged on every send attempt that passes the empty check, whatever the outcome.
		UserActionLogger.logAppEvent("sendFeedback");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 23456 && resultCode == Activity.RESULT_OK && data != null) {
			Uri uri = data.getData();
			if (uri != null) {
				final String[] filePathColumn = {
					MediaStore.Images.Media.DATA
				};
				// Resolves the picked content URI to a file path through the media DATA column;
				// the cursor is closed on both branches below.
				Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null , null);
				if (cursor != null) {
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					if (columnIndex != -1 && cursor.moveToFirst()) {
						String imgPath = cursor.getString(columnIndex);
						cursor.close();
						Bitmap b = null;
						if (!TextUtils.isEmpty(imgPath)) {
							final int REQUIRED_SIZE = 1024;
							BitmapFactory.Options options = new BitmapFactory.Options();
							// The first decode with inJustDecodeBounds only reads the image size
							// without allocating pixels.
							options.inJustDecodeBounds = true;
							options.inPreferredConfig = Bitmap.Config.RGB_565;
							options.inSampleSize = 1;
							BitmapFactory.decodeFile(imgPath, options);
							int height = options.outHeight;
							int width = options.outWidth;
							
							// Find the correct scale value. It should be the power of 2.
							int scale = 1;
							// Halves the height until it is at most 1024, doubling the sample size
							// each time; a 3000 px tall image gives 1500 then 750, so inSampleSize
							// becomes 4. Only the height is checked.
							while (height > REQUIRED_SIZE) {
								height >>= 1;
								scale <<= 1;
							}
							options.inSampleSize = scale;
							options.inJustDecodeBounds = false;
							// The second decode loads the pixels at the chosen sample size in
							// RGB_565.
							b = BitmapFactory.decodeFile(imgPath, options);
						}
						screenshot = b;
						// A null decode leaves the send button and the thumbnail as they were.
						if (screenshot != null) {
							sendImage.setImageBitmap(screenshot);
							sendImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
							sendImageMask.setVisibility(View.VISIBLE);
							enableSend();
						}
					} else {
						cursor.close();
					}
				}
			}
		}
    }

    /**
     * Clears the reference after dismissing, so repeated calls are no-ops.
     */
    final void dismissLoadingDialog() {
    	if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
    	}
    }

    private void enableSend() {
    	sendText.setEnabled(true);
		sendText.setTextColor(getResources().getColor(R.color.setting_title_text_button));
    }

    private void disableSend() {
    	sendText.setEnabled(false);
		sendText.setTextColor(getResources().getColor(R.color.content_other_text));
    }

	private void dismissPopup() {
		// Dismissing the popup also removes its dimming mask, and the null reset lets a later call
		// do nothing.
		if (popupWindow != null) {
			popupWindow.dismiss();
			removeMaskView();
			popupWindow = null;
		}
	}
	
	private void removeMaskView() {
		if (maskView != null) {
			((ViewGroup) getWindow().getDecorView()).removeView(maskView);
			maskView = null;
		}
	}

	private MessagePoller.PollListener pollListener = new MessagePoller.PollListener() {
		@Override
		public void onPoll() {
			if (messageAdapter != null) {
				messageAdapter.refresh();
				// Scrolls to the newest message and clears the badge only when the poller reports
				// pending updates; otherwise the list is just refreshed in place.
				if (MessagePoller.getInstance().hasPendingUpdates()) {
					messageList.smoothScrollToPosition(messageList.getCount() - 1);
					MessagePoller.getInstance().resetBadge();
				}
			}
		}
	};

	private FeedbackAdapter.OnImageClickListener imageClickListener = new FeedbackAdapter.OnImageClickListener() {
		@Override
		public void onImageClick(ImageView imv) {
			// Shows the tapped image's drawable, cropped to fill, in a popup of 80 percent of the
			// window size, for example 864 by 1536 px in a 1080 by 1920 window.
			ImageView image = new ImageView(FeedbackMessageActivity.this);
			image.setImageDrawable(imv.getDrawable());
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			image.setBackgroundColor(Color.TRANSPARENT);
			image.setLayoutParams(lp);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);

			View root = getWindow().getDecorView();
			int w = (int)(root.getWidth() * 0.8f);
			int h = (int)(root.getHeight() * 0.8f);
			popupWindow = new PopupWindow(image, w, h);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.ch_button_bg));
			popupWindow.setFocusable(false);
			popupWindow.setTouchable(true);
			// Any touch on the popup dismisses it and is consumed.
			popupWindow.setTouchInterceptor(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent ev) {
					dismissPopup();
					return true;
				}
			});

			// Any old mask is removed first so only one partly transparent dark layer covers the
			// window behind the popup.
			removeMaskView();
			maskView = new View(FeedbackMessageActivity.this);
			maskView.setBackgroundColor(0x5B000000);
			((ViewGroup) getWindow().getDecorView()).addView(maskView);
			popupWindow.showAtLocation(root, Gravity.CENTER, 0, 0);
		}
	};
}
