/*
 * Compares the channel list the user edited with the channels selected before and pushes the
 * differences to the server. Edited channels missing from the old selection go to a create task,
 * old selections missing from the edited list go to a delete task, and an order task runs when the
 * stored positions are not strictly increasing. startSync launches the create and delete tasks and
 * then calls commitChanges. Each successful callback in syncListener clears its pending flag and
 * calls commitChanges again, so the order step and saving to the user config wait until both flags
 * are true. A failed task, or a cancelled progress dialog, opens a prompt that either cancels
 * every task and leaves the activity or restarts the sync.
 */
package unnamed;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.R;
import com.jalrelia.yidian.ui.navibar.ChannelListActivity;
import com.jalrelia.yidian.ui.widgets.SimpleDialog;
import com.jalrelia.yidian.ui.widgets.SimpleSyncingDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelEditor {
	public static final String TAG = ChannelEditor.class.getSimpleName();
	private String[] addChannelIds = new String[0];
	private String[] deleteChannelIds = new String[0];
	/**
	 * Ids of channels that were selected before but are absent from the edited list. The
	 * constructor fills this array, and its length decides whether startSync runs a delete task.
	 */
	private String[] deletedChannelIds = new String[0];
	ChannelListActivity activity;
	ArrayList<Channel> channels;
	/**
	 * Pending flags for the create and delete tasks. startSync sets each one to false when it
	 * launches the matching task, and that task's success callback sets it back to true.
	 * commitChanges does nothing while either flag is false.
	 */
	boolean addComplete = true;
	boolean deleteComplete = true;
	/**
	 * Edited channels that were not in the old selection. Their ids are sent by the create task
	 * and listed in the reorder report.
	 */
	private ArrayList<Channel> addedChannels = new ArrayList<Channel>();
	private SimpleSyncingDialog syncingDialog = null;
	SimpleDialog dialog = null;
	/**
	 * Channel name kept from startSync or commitChanges so that retries and the order callback can
	 * reuse it. resolveChannelId matches it against channel names, not ids.
	 */
	String selectedChannelId = null;
	/**
	 * Only when this is true does finishing a sync move the activity to a channel or finish it.
	 */
	public boolean shouldNotify = false;
	/**
	 * Set after a create or delete succeeds. When no reorder is needed, commitChanges saves the
	 * list to the user config only if this is true.
	 */
	boolean orderSynced = false;

	/**
	 * Shared by all three tasks. It dispatches on the task's type, and the create and delete
	 * branches both lead back to commitChanges.
	 */
	private TaskListener syncListener = new TaskListener() {

		@Override
		public void onCancel() {
		}

		@Override
		public final void onTaskDone(Task task) {
			if (task instanceof CreateChannelTask) {
				CreateChannelTask configTask = (CreateChannelTask) task;
				if (configTask.getResult().isSuccess()
						&& configTask.response.success) {
					addComplete = true;
					LinkedList<Channel> createdChannels = configTask.createdChannels;
					// When a reorder will follow, commitChanges copies the server ids from
					// remoteChannels just before it builds the order, so the copy is skipped here.
					if (!reorderNeeded) {
						updateChannelNames(createdChannels);
					}
					orderSynced = true;
					// Kept so that commitChanges can apply these ids before sending the order.
					// commitChanges may still return early if the delete task is pending.
					remoteChannels = configTask.createdChannels;
					commitChanges(selectedChannelId);
				} else {
					dismissSyncingDialog();
					// Any open prompt is closed before the retry prompt is built. The prompt is
					// not cancelable, so the user must choose one of its two buttons.
					dismissDialog();
					SimpleDialog.Builder builder = new SimpleDialog.Builder();
					builder.leftText = activity
							.getString(R.string.stop_sync_left_button);
					builder.rightText = activity
							.getString(R.string.stop_sync_right_button);
					builder.message = activity
							.getString(R.string.nav_stop_sync_message_network);
					builder.buttonListener = new SimpleDialog.ButtonListener() {

						@Override
						public void onLeftClick() {
							// Cancels whichever tasks were created, then leaves the activity
							// without switching channel.
							if (addTask != null) {
								addTask.cancel();
							}
							if (deleteTask != null) {
								deleteTask.cancel();
							}
							if (reorderTask != null) {
								reorderTask.cancel();
							}
							dismissDialog();
							activity.finishWithCurrentChannel(false);
						}

						@Override
						public void onRightClick() {
							// Reruns startSync with the same name, which creates new tasks for the
							// added and deleted channels.
							dismissDialog();
							showSyncingDialog();
							startSync(selectedChannelId);
						}
					};
					dialog = builder.create(activity);
					dialog.setCancelable(false);
					dialog.show();
				}
			} else if (task instanceof DeleteChannelTask) {
				DeleteChannelTask configTask = (DeleteChannelTask) task;
				if (configTask.getResult().isSuccess()
						&& configTask.response.success) {
					deleteComplete = true;
					orderSynced = true;
					// Same gating as the create branch: the order step runs only once the create
					// task has also finished.
					commitChanges(selectedChannelId);
				} else {
					dismissSyncingDialog();
					// Shows the same network retry prompt as a failed create task.
					dismissDialog();
					SimpleDialog.Builder builder = new SimpleDialog.Builder();
					builder.leftText = activity
							.getString(R.string.stop_sync_left_button);
					builder.rightText = activity
							.getString(R.string.stop_sync_right_button);
					builder.message = activity
							.getString(R.string.nav_stop_sync_message_network);
					builder.buttonListener = new SimpleDialog.ButtonListener() {

						@Override
						public void onLeftClick() {
							if (addTask != null) {
								addTask.cancel();
							}
							if (deleteTask != null) {
								deleteTask.cancel();
							}
							if (reorderTask != null) {
								reorderTask.cancel();
							}
							dismissDialog();
							activity.finishWithCurrentChannel(false);
						}

						@Override
						public void onRightClick() {
							dismissDialog();
							showSyncingDialog();
							startSync(selectedChannelId);
						}
					};
					dialog = builder.create(activity);
					dialog.setCancelable(false);
					dialog.show();
				}
			} else if (task instanceof SetChannelOrderTask) {
				SetChannelOrderTask configTask = (SetChannelOrderTask) task;
				if (configTask.getResult().isSuccess()
						&& configTask.response.success) {
					// result refers to the same list as channels, so the id swaps below change the
					// list that is saved next.
					List<Channel> result = channels;
					List<Channel> updatedChannels = configTask.userChannels;
					if (updatedChannels != null && result != null) {
						if (activity != null) {
							String work = activity.getString(R.string.my_work);
							String life = activity.getString(R.string.my_life);
							Channel workChannel = null;
							Channel lifeChannel = null;
							// Finds the server's copies of the two group channels by the "group"
							// type and the localized names.
							for (Channel channel : updatedChannels) {
								if ("group".equals(channel.type)) {
									if (work.equals(channel.name)) {
										workChannel = channel;
									} else if (life.equals(channel.name)) {
										lifeChannel = channel;
									}
								}
							}

							// Replace the local placeholder group ids with the server's ids
							for (Channel channel : result) {
								if ("group".equals(channel.type)) {
									// Only entries still holding g1 (the work group) or g0 (the
									// life group) are changed. If the server list lacks that
									// group, the local id is left as it is.
									if (work.equals(channel.name)
											&& "g1".equals(channel.id)) {
										if (workChannel != null) {
											channel.id = workChannel.id;
										}
									} else if (life.equals(channel.name)
											&& "g0".equals(channel.id)) {
										if (lifeChannel != null) {
											channel.id = lifeChannel.id;
										}
									}
								}
							}
						}
					}
					
					final UserChannelConfig userdata = SessionManager.getInstance()
							.getCurrentUserData();
					
					// Saves the edited list, including any replaced group ids, as the user's
					// channels.
					userdata.setChannels(result);
					if (activity != null) {
						reportReorderResult();
						// runOnUiThread makes the dialog and navigation happen on the main thread,
						// whichever thread delivers this callback.
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								dismissSyncingDialog();
								if (shouldNotify) {
									// With no selected name, the activity finishes and keeps its
									// current channel, asking for a reload.
									if (selectedChannelId != null) {
										activity.returnToChannel(
												resolveChannelId(selectedChannelId), true);
									} else {
										activity.finishWithCurrentChannel(true);
									}
								}
							}
						});
					}
				} else {
					dismissSyncingDialog();
					dismissDialog();
					SimpleDialog.Builder builder = new SimpleDialog.Builder();
					builder.leftText = activity
							.getString(R.string.stop_sync_left_button);
					builder.rightText = activity
							.getString(R.string.stop_sync_right_button);
					builder.message = activity
							.getString(R.string.nav_stop_sync_message_network);
					builder.buttonListener = new SimpleDialog.ButtonListener() {

						@Override
						public void onLeftClick() {
							if (addTask != null) {
								addTask.cancel();
							}
							if (deleteTask != null) {
								deleteTask.cancel();
							}
							if (reorderTask != null) {
								reorderTask.cancel();
							}
							dismissDialog();
							activity.finishWithCurrentChannel(false);
						}

						@Override
						public void onRightClick() {
							dismissDialog();
							showSyncingDialog();
							startSync(selectedChannelId);
						}
					};
					dialog = builder.create(activity);
					dialog.setCancelable(false);
					dialog.show();
				}
			}
		}
	};

	/**
	 * Returns true when the positions, skipping entries set to Short.MIN_VALUE, are not strictly
	 * increasing. Because the check starts at -1, a first position of 0 passes. Example: positions
	 * 0, MIN, 2, 2 pass through 0 and 2, then fail at the second 2 because 2 >= 2.
	 */
	private static boolean isOrderInvalid(ArrayList<Channel> channelArray) {
		int expectedOrder = -1;
		for (Channel channel : channelArray) {
			if (channel.position == Short.MIN_VALUE) {
				continue;
			}
			if (expectedOrder >= channel.position) {
				return true;
			}
			expectedOrder = channel.position;
		}
		return false;
	}

	/**
	 * Sets each position to the entry's list index. The short cast wraps for indexes above 32767.
	 */
	public static void assignSortOrder(List<Channel> channelArray) {
		for (int i = 0; i < channelArray.size(); i++) {
			Channel channel = channelArray.get(i);
			channel.position = (short) i;
		}
	}

	public ChannelEditor(ChannelListActivity activity,
			final List<Channel> selectedChannels,
			final ArrayList<Channel> currentChannels) {
		// With a null argument the constructor returns before any field here is set.
		if (activity == null || selectedChannels == null
				|| currentChannels == null)
			return;
		candidateChannels = null;
		this.activity = activity;

		channels = new ArrayList<Channel>(currentChannels.size());
		// Checked on the full list, including the first entry, before that entry is removed.
		reorderNeeded = isOrderInvalid(currentChannels);

		// Starts with every old selection. Each one found in the edited list is taken out, so the
		// set ends with the channels the user removed.
		HashSet<Channel> deleteSet = new HashSet<Channel>();
		for (Channel channel : selectedChannels) {
			deleteSet.add(channel);
		}

		channels.addAll(currentChannels);
		// The first current channel is kept apart as the home channel. It is not counted as added
		// and is not sent in the order, but resolveChannelId still matches its name.
		// currentChannels must be non-empty, or remove(0) throws.
		homeChannel = channels.remove(0);
		// Every branch advances i. Nothing is removed from channels, only classified. Matching
		// relies on Channel equals/hashCode.
		for (int i = 0; i < channels.size(); /* No Increment */) {
			Channel channel = channels.get(i);
			if (deleteSet.contains(channel)) {
				deleteSet.remove(channel);
				i++;
			} else if (!selectedChannels.contains(channel)) {
				addedChannels.add(channel);
				i++;
			} else {
				i++;
			}
		}
		// The ids follow HashSet iteration order, not list order.
		deletedChannelIds = toIdArray(deleteSet);

		new StringBuilder("Delete channels:").append(deleteSet);
		new StringBuilder("Added channels:").append(addedChannels);
	}

	private Channel homeChannel;

	/**
	 * Maps a channel name to its id. The home channel is checked first, then channels in list
	 * order, and the first match wins. Returns null when the name is empty or null and no channel
	 * matches it.
	 */
	private String resolveChannelId(String selectedChannelId) {

		if (homeChannel != null && !TextUtils.isEmpty(selectedChannelId)) {
			if (selectedChannelId.equals(homeChannel.name)) {
				return homeChannel.id;
			}
		}

		for (Channel channel : channels) {
			if (channel.name.equals(selectedChannelId)) {
				return channel.id;
			}
		}
		return null;
	}

	/**
	 * Copies each server channel's id onto every local channel with the same name, duplicates
	 * included, and passes each copied id to addRecentKeyword. Example: a server entry named
	 * "Tech" with id "c9" gives every local "Tech" the id "c9".
	 */
	private void updateChannelNames(List<Channel> returnedChannels) {
		for (Channel channel : returnedChannels) {
			for (int i = 0; i < channels.size(); i++) {
				Channel toEdit = channels.get(i);
				if (toEdit.name.equals(channel.name)) {
					toEdit.id = channel.id;
					HipuApplication.getInstance().addRecentKeyword(channel.id);
				}
			}
		}
	}

	/**
	 * The last step of a sync. Once no create or delete task is pending, it either starts the
	 * order task or saves the list and returns the user to a channel.
	 */
	final void commitChanges(String selectedChannelId) {
		if (addComplete && deleteComplete) {
			// Tells the activity whether to reload. It becomes false when nothing was saved.
			boolean shouldReloadNati = true;
			if (reorderNeeded) {
				HipuApplication.getInstance();
				UserActionLogger.logEventWithField("chnEdtReorder", "chnEdit", "true");
				if (channels.size() > 0 && reorderNeeded) {
					reorderTask = new SetChannelOrderTask(syncListener, (byte) 0);
					if (remoteChannels != null) {
						// Applies the server ids first, so channels created in this sync are
						// listed in the order by their server ids.
						updateChannelNames(remoteChannels);
					}
					SetChannelOrderTask orderTask = reorderTask;
					ArrayList<Channel> newOrder = channels;
					// Builds {"order":[{"channel_id":...},...]}, with one entry for each channel
					// in list order.
					JSONArray orderArray = new JSONArray();
					Iterator iterator = newOrder.iterator();
					while (iterator.hasNext()) {
						Channel newChannel = (Channel) iterator.next();
						JSONObject entry = new JSONObject();
						JsonUtil.putStringIfNotEmpty(entry,
								"channel_id", newChannel.id);
						orderArray.put(entry);
					}
					JSONObject orderObject = new JSONObject();
					try {
						orderObject.put("order", orderArray);
						orderTask.channelOrder = orderObject.toString();
					} catch (Exception e) {
					}
					this.selectedChannelId = selectedChannelId;
					// The result arrives in the SetChannelOrderTask branch of syncListener, which
					// saves the list and navigates.
					reorderTask.waitForSession();
				} else {
					// This branch is reached only when a reorder was flagged but the list is
					// empty. The list is saved only if something was deleted.
					if (deletedChannelIds.length > 0) {
						final UserChannelConfig userdata = SessionManager.getInstance()
								.getCurrentUserData();
						userdata.setChannels(channels);
						reportReorderResult();
					} else {
						shouldReloadNati = false;
					}
					dismissSyncingDialog();
					if (shouldNotify) {
						activity.returnToChannel(
								resolveChannelId(selectedChannelId),
								shouldReloadNati);
					}
				}
			} else {
				HipuApplication.getInstance();
				UserActionLogger.logEventWithField("chnEdtReorder", "chnEdit", "false");
				// With no reorder, the list is saved only after a create or delete succeeded.
				// Otherwise the activity is told not to reload.
				if (orderSynced) {
					final UserChannelConfig userdata = SessionManager.getInstance()
							.getCurrentUserData();
					userdata.setChannels(channels);
				} else {
					shouldReloadNati = false;
				}
				dismissSyncingDialog();
				if (shouldNotify) {
					activity.returnToChannel(
							resolveChannelId(selectedChannelId),
							shouldReloadNati);
				}
			}
		}
	}

	/**
	 * Kept so the stop buttons can cancel them. Each stays null until startSync or commitChanges
	 * creates it.
	 */
	CreateChannelTask addTask = null;
	DeleteChannelTask deleteTask = null;
	SetChannelOrderTask reorderTask = null;

	/**
	 * Copies ids in the set's iteration order. An empty set gives an empty array.
	 */
	private static String[] toIdArray(Set<Channel> set) {
		String[] idArray = new String[set.size()];
		int i = 0;
		for (Channel channel : set) {
			idArray[i] = channel.id;
			i++;
		}
		return idArray;
	}

	/**
	 * The progress dialog appears only when there is work to do. The create and delete tasks run
	 * side by side. The final commitChanges call proceeds at once when neither task was started.
	 * Example: with nothing added or deleted but a bad order, both flags stay true and the order
	 * task starts directly.
	 */
	public final void startSync(String selectedChannelId) {
		if (addedChannels.size() > 0 || deletedChannelIds.length > 0
				|| (channels.size() > 0 && reorderNeeded)) {
			showSyncingDialog();
		}
		if (addedChannels.size() > 0) {
			addTask = new CreateChannelTask(syncListener);
			// Cleared so a retry does not apply ids from an earlier create result.
			remoteChannels = null;
			String[] channelIds = new String[addedChannels.size()];
			for (int i = 0; i < addedChannels.size(); i++) {
				channelIds[i] = addedChannels.get(i).id;
			}
			addTask.setChannels(channelIds, "chnEdt");
			this.selectedChannelId = selectedChannelId;
			addTask.waitForSession();
			// Cleared so the commitChanges call at the end of this method waits for the create
			// callback.
			addComplete = false;
		}
		if (deletedChannelIds.length > 0) {
			deleteTask = new DeleteChannelTask(syncListener, (byte) 0);
			deleteTask.addChannels(deletedChannelIds);
			this.selectedChannelId = selectedChannelId;
			deleteTask.waitForSession();
			deleteComplete = false;
		}
		commitChanges(selectedChannelId);
	}

	/**
	 * Replaces any existing progress dialog. Touching outside the dialog is ignored, but
	 * cancelling it opens the stop-sync prompt with the general message rather than the network
	 * one.
	 */
	final void showSyncingDialog() {
		dismissSyncingDialog();
		syncingDialog = new SimpleSyncingDialog(activity);
		syncingDialog.setCanceledOnTouchOutside(false);
		syncingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dismissSyncingDialog();
				dismissDialog();
				SimpleDialog.Builder builder = new SimpleDialog.Builder();
				builder.leftText = activity
						.getString(R.string.stop_sync_left_button);
				builder.rightText = activity
						.getString(R.string.stop_sync_right_button);
				builder.message = activity
						.getString(R.string.nav_stop_sync_message);
				builder.buttonListener = new SimpleDialog.ButtonListener() {

					@Override
					public void onLeftClick() {
						if (addTask != null) {
							addTask.cancel();
						}
						if (deleteTask != null) {
							deleteTask.cancel();
						}
						if (reorderTask != null) {
							reorderTask.cancel();
						}
						dismissDialog();
						activity.finishWithCurrentChannel(false);
					}

					@Override
					public void onRightClick() {
						dismissDialog();
						showSyncingDialog();
						startSync(selectedChannelId);
					}
				};
				ChannelEditor.this.dialog = builder.create(activity);
				ChannelEditor.this.dialog.setCancelable(false);
				ChannelEditor.this.dialog.show();
			}
		});
		syncingDialog.show();
	}

	/**
	 * Setting the field to null makes repeat calls harmless.
	 */
	final void dismissDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	final void dismissSyncingDialog() {
		if (syncingDialog != null) {
			syncingDialog.dismiss();
			syncingDialog = null;
		}
	}

	/**
	 * Logs the added and deleted ids, plus candidate names when candidateChannels is set, as a
	 * chnEdtReorderResult event.
	 */
	final void reportReorderResult() {
		HipuApplication.getInstance();
		String[] addIds = new String[addedChannels.size()];
		for (int i = 0; i < addedChannels.size(); i++) {
			addIds[i] = addedChannels.get(i).id;
		}
		String[] deleteIds = deletedChannelIds;
		List<Channel> candidates = candidateChannels;
		JSONObject event = new JSONObject();
		JsonUtil.putStringIfNotEmpty(event, "actionSrc", "chnEdit");
		try {
			event.put("add_channels", UserActionLogger.toJsonArray(addIds));
			event.put("delete_channels", UserActionLogger.toJsonArray(deleteIds));
		} catch (JSONException e) {
		}
		if (candidates != null) {
			try {
				JSONArray candidateNames = new JSONArray();
				for (Channel channel : candidates) {
					candidateNames.put(channel.name);
				}
				event.put("candidates", candidateNames);
			} catch (JSONException e) {
			}
		}
		LogEvent entry = new LogEvent();
		entry.setSubTypeWithContext("chnEdtReorderResult", event);
		ReportLogWriter.write(entry.toString());
	}

	/**
	 * The server's channel list from the last successful create. commitChanges uses it to copy ids
	 * before ordering.
	 */
	List<Channel> remoteChannels;

	public ChannelListener listener;

	/**
	 * Set once by the constructor, from the order of the current list.
	 */
	boolean reorderNeeded = false;

	private ArrayList<Channel> candidateChannels = null;

	public static interface ChannelListener {
	}
}
