/*
 * Polls the server for new messages through a single shared instance whose handler runs on the
 * main looper. poll() asks for up to 20 messages newer than the latest stored one, saves any that
 * come back, raises the feedback badge, and then calls every registered listener. pollTask is the
 * listener that schedules the next poll, so polling repeats only while it is registered. Its delay
 * depends on the hasMore flag set by the previous response.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class MessagePoller {

	public interface PollListener {
		void onPoll();
	}

	private volatile static MessagePoller instance = null;

	private Handler handler;
	private LinkedBlockingQueue<PollListener> listeners;
	public PollListener pollTask = new PollListener() {

		@Override
		public void onPoll() {
			long time = 1000;
			// Delay rule: 1 s when the last response had messages or nothing is stored yet;
			// otherwise 10 s after a plain-type latest message and pollIntervalMs after any other.
			if (!hasMore) {
				Message2 msg = ChatMessageStore.getLatest();
				if (msg != null) {
					if (msg.isPlainType()) {
						time = 10000; // 10 seconds
					} else {
						time = pollIntervalMs;
					}
				}
			} 
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					poll();
				}
			}, time);
		}
	};

	public long pollIntervalMs = 60000; // 60 seconds
	private boolean hasMore;

	private MessagePoller() {
		this.handler = new Handler(Looper.getMainLooper());
		this.listeners = new LinkedBlockingQueue<PollListener>();
	}

	public static MessagePoller getInstance() {
		if (instance == null) {
			synchronized (MessagePoller.class) {
				if (instance == null) {
					instance = new MessagePoller();
				}
			}
		}
		return instance;
	}

	public static boolean hasPendingUpdates() {
		MessageCountStore cnt = MessageCountStore.getInstance();
		return cnt.newFeedbackCount > 0;
	}

	public static void resetBadge() {
        MessageCountStore cnt = MessageCountStore.getInstance();
        cnt.setNewFeedbackCount(0);
	}
	
	/**
	 * Sets the count to 1 instead of adding to it, so hasPendingUpdates works as a yes/no flag.
	 */
	public static void setActive() {
        MessageCountStore cnt = MessageCountStore.getInstance();
        cnt.setNewFeedbackCount(1);
	}

	public final void addListener(PollListener listener) {
		// The contains check stops a listener from being called twice per poll.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public final void removeListener(PollListener listener) {
		listeners.remove(listener);
	}

	public final void poll() {
		FeedbackListRequest feedbackRequest = new FeedbackListRequest(new TaskListener() {

			@Override
			public void onTaskDone(Task req) {
				FeedbackListRequest request = (FeedbackListRequest) req;
				List feedbackList = request.feedbackList;
				if (feedbackList != null && !feedbackList.isEmpty()) {
					MessagePoller.setActive();
					// hasMore is set before the listeners run because pollTask reads it to choose
					// the next delay.
					hasMore = true;
					ChatMessageStore.saveFeedbacks(feedbackList);
				} else {
					hasMore = false;
				}

				// poll all its listeners
				for (PollListener listener : listeners) {
					listener.onPoll();
				}
			}

			@Override
			public void onCancel() {
			}

		}, (byte) 0);

		Message2 msg = ChatMessageStore.getLatest();
		String msgId = null;
		if (msg != null) {
			msgId = msg.msgId;
		}
		if (!TextUtils.isEmpty(msgId)) {
			// Requests only messages after the latest stored id.
			feedbackRequest.request.putParam("gt_msgid", msgId);
		} else { // probably no feedback is received before
			String to_ntfid = null;
			if (!TextUtils.isEmpty(to_ntfid)) {
				feedbackRequest.request.putParam("lt_ntfid", to_ntfid);
			}
		}
		feedbackRequest.request.putParam("count", 20);
		feedbackRequest.waitForSession();
	}

}
