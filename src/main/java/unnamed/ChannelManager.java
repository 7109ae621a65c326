package unnamed;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class ChannelManager {
	@SuppressWarnings("unused")
	private static final String TAG = ChannelManager.class.getSimpleName();
	private static volatile ChannelManager instance = null;
	private boolean syncing = false;
	private int retryCount = 4;
	TaskListener syncListener = new TaskListener() {
		@Override
		public void onTaskDone(Task task) {
			if (task instanceof GetUserInfoTask) {
				syncing = false;
				GetUserInfoTask t = (GetUserInfoTask) task;
				if (t.getResult().isSuccess() && t.response.success) {
					FeatureFlags.setFlag(FeatureFlags.FeatureFlag.CHANNEL_SYNC);
					SessionManager.getInstance().loaded = false;
					retryCount = 4;
					LinkedList<Channel> channels = t.channels;
					if (channels != null) {
						for (Channel local: ChannelManager.getChannels()) {
							for (Channel cc: channels) {
								if (local.id.equals(cc.id)) {
									cc.timestamps = local.timestamps;
									cc.channelSelection = local.channelSelection;
								}
							}
						}

						SessionManager.getInstance().getCurrentUserData().getChannels().clear();
			    		SessionManager.getInstance().getCurrentUserData().mergeChannels(channels);

						HipuApplication.getInstance().startupFlag = true;

                        final UserChannelConfig userDataSnapshot = SessionManager.getInstance().getCurrentUserData();
                        final LinkedList<Channel> channelSnapshot = userDataSnapshot.getChannels() == null
                                ? null : new LinkedList<>(userDataSnapshot.getChannels());
                        new AsyncTask() {
                            @Override
                            protected Object doInBackground(Object[] params) {
                                UserChannelConfig currentUserData = userDataSnapshot;
                                LinkedList<Channel> tempList = channelSnapshot;
                                if (tempList == null) {
                                    tempList = new LinkedList<>();
                                }
                                int channelSize = tempList.size();
                                LinkedList<Channel> cloneChannelList = new LinkedList<Channel>();
                                for (int i = 0; i < channelSize; i++) {
                                    Channel channel = tempList.get(i);
                                    Channel cc = new Channel();
                                    cc.id = channel.id;
                                    cc.name = channel.name;
                                    cc.type = channel.type;
                                    cc.image = channel.image;
                                    cc.pinned = channel.pinned;
                                    cc.timestamps = channel.timestamps;
                                    cc.sortOrder = channel.sortOrder;
                                    cc.selected = channel.selected;
                                    cc.bookCount = channel.bookCount;
                                    cc.status = channel.status;
                                    cc.channelSelection = channel.channelSelection;
                                    cloneChannelList.add(cc);
                                }

                                UserChannelConfig userChannelConfig = new UserChannelConfig();
                                userChannelConfig.mergeChannels(cloneChannelList);
                                userChannelConfig.userId = currentUserData.userId;
                                FileStore.write(userChannelConfig, FileStorageUtil.getFilesDirPath() + "/userData");

                                return null;
                            }
                        }.execute();
					}
					
					LinkedList<String> buckets = t.buckets;
					if (buckets != null) {
						SessionManager.getInstance().getCurrentUserData().getRemovedIds().clear();
						SessionManager.getInstance().getCurrentUserData().addRemovedIds(buckets);
						AnalyticsTracker.trackBuckets(buckets);
					}
					
					ShareInfo facebookPage = t.facebookPage;
					if (facebookPage != null)
						SessionManager.getInstance().getCurrentUserData().settings = facebookPage;
					
					if (!t.curlocEnabled) {
						FtueManager ftueManager = FtueManager.getInstance();
						ftueManager.prefs.edit().putBoolean("should_add_cur_loc_chn", true).commit();
					}

					notifyListeners();
				} else {
					requestSync();
				}
			}
		}

		@Override
		public void onCancel() {

		}
	};

	public interface ChangeListener {
		void onChannelsChanged();
	}

	private LinkedBlockingQueue<ChangeListener> listeners = new LinkedBlockingQueue<ChangeListener>();

	private ChannelManager() {

	}

	public static ChannelManager getInstance() {
		if (instance == null) {
			synchronized (ChannelManager.class) {
				if (instance == null) {
					instance = new ChannelManager();
				}
			}
		}
		return instance;
	}

	public static List<Channel> getChannels() {
		return SessionManager.getInstance().getCurrentUserData().getChannels();
	}

	public void addListener(ChangeListener l) {
		if (listeners.contains(l)) {
			return;
		}
		listeners.add(l);
	}

	public void removeListener(ChangeListener l) {
		listeners.remove(l);
	}

	public void notifyListeners() {
		for (ChangeListener l : listeners) {
			l.onChannelsChanged();
		}
	}
	
	public void requestSync() {
		if(retryCount < 0)
			return;
		if (!syncing) {
			retryCount--;
			GetUserInfoTask t = new GetUserInfoTask(syncListener, (byte) 0);
			t.waitForSession();
			syncing = true;
		}
	}

	public interface ChannelOpCallback {
		void onResult(int result, Channel... channels);
		void onResult(int result, String... ids);
	}

	public void addCurrentLocation(final String position, final ChannelOpCallback callback) {
		Channel cs = new Channel();
		cs.name = HipuApplication.getInstance().getResources().getString(R.string.cur_loc_name);
		cs.type = "curloc";
		addChannels(position, callback, cs);
	}

	public void refresh() {
		notifyListeners();
	}
	
	public void addChannels(final String position, final ChannelOpCallback callback, Channel... channels) {
		if (SessionManager.getInstance().getCurrentUserData() == null) {
			UserAccount account = SessionManager.getInstance().getAccount();
			if (account != null && account.userId > 0) {
				UserChannelConfig userChannelConfig = new UserChannelConfig();
				userChannelConfig.userId = account.userId;
				SessionManager.getInstance().addUserData(userChannelConfig);
			} else {
				return;
			}
		}
		Channel cs = channels[0];
		if (cs.type != null && cs.type.equals("curloc")) {
			CreateChannelTask t = new CreateChannelTask(createCallback(callback));
			t.locationName = cs.name;
			t.position = position;
			t.sourceType = CreateChannelTask.ChannelMode.LOCATION;
			t.waitForSession();
		} else if (!TextUtils.isEmpty(cs.id)) {
			final int size = 1;
			List<String> kids = new ArrayList<String>();
			for (int i = 0; i < size; i++) {
				Channel c = channels[i];
				if (!TextUtils.isEmpty(c.id)) {
					kids.add(c.id);
				}
			}
			CreateChannelTask t = new CreateChannelTask(createCallback(callback));
			String[] ids = new String[kids.size()];
			kids.toArray(ids);
			t.setChannels(ids, position);
			t.waitForSession();
		} else if (!TextUtils.isEmpty(cs.name)) {
			CreateChannelTask t = new CreateChannelTask(createCallback(callback));
			t.channelName = cs.name;
			t.wordId = "";
            t.position = position;
			t.sourceType = CreateChannelTask.ChannelMode.NAME;
			t.waitForSession();
		}
	}

	public void removeChannels(final ChannelOpCallback callback, Channel... channels) {
		UserChannelConfig config = SessionManager.getInstance().getCurrentUserData();
		if (config == null)
			return;
		if (TextUtils.isEmpty(channels[0].id))
			return;
		final int size = 1;
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < size; i++) {
			Channel c = channels[i];
			if (!TextUtils.isEmpty(c.name)) {
				Channel local = config.findChannelByName(c.name);
				if (local != null) {
					ids.add(local.id);
				}
			}
		}
		if (ids.size() > 0) {
			DeleteChannelTask t = new DeleteChannelTask(createCallback(callback), (byte) 0);
			String[] array = new String[ids.size()];
			ids.toArray(array);
			t.addChannels(array);
			t.waitForSession();
		}
	}
	
	private TaskListener createCallback(final ChannelOpCallback callback) {
		return new TaskListener() {

			@Override
			public void onTaskDone(Task task) {
				if (task instanceof CreateChannelTask) {
					CreateChannelTask t = (CreateChannelTask) task;
					int result = t.response.code;
					LinkedList<Channel> created = t.createdChannels;
					if (result == 0) {
						if (created != null && !created.isEmpty()) {
							for (Channel cs: created) {
								HipuApplication.getInstance().addRecentKeyword(cs.id);
								SessionManager.getInstance().getCurrentUserData().insertChannel(cs);
							}
							SessionManager.getInstance().loaded = true;
							notifyListeners();
							if (callback != null) {
								Channel[] array = new Channel[created.size()];
								created.toArray(array);
								callback.onResult(result, array);
							}
						} else {
							if (callback != null) {
								callback.onResult(2, new Channel[0]);
							}
						}
					} else {
						if (callback != null) {
							callback.onResult(result, new Channel[0]);
						}
					}

				} else if (task instanceof DeleteChannelTask) {

					DeleteChannelTask t = (DeleteChannelTask) task;
					int result = t.response.code;
					String[] deleted = t.deletedIds;
					if (result == 0) {
						if (deleted != null && deleted.length > 0) {
							for (String id : deleted) {
								HipuApplication.getInstance().removeRecentKeyword(id);
								SessionManager.getInstance().getCurrentUserData().removeChannelById(id);
							}
							SessionManager.getInstance().loaded = true;
							notifyListeners();
							if (callback != null) {
								callback.onResult(result, deleted);
							}
						} else {
							if (callback != null) {
								callback.onResult(2, new String[0]);
							}
						}
					} else {
						if (callback != null) {
							callback.onResult(result, new String[0]);
						}
					}
				}

			}

			@Override
			public void onCancel() {

			}
		};
	}

}
