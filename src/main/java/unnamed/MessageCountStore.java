package unnamed;

public class MessageCountStore {
	
	@SuppressWarnings("unused")
	private static String TAG = MessageCountStore.class.getSimpleName();
	
	
	boolean hasNewVersion = false;
	int newActivityCount = 0;
	int newMessageCount = 0;
	public int newFeedbackCount = 0;
	String newActivityName = null;
	
	static MessageCountStore instance = new MessageCountStore();

	private MessageCountStore() {
		this.newMessageCount = PreferenceUtils.getInt("newMessageCount");
		this.newFeedbackCount = PreferenceUtils.getInt("newFeedbackCount");
		this.hasNewVersion = PreferenceUtils.getBoolean("hasNewVersion", false);
		this.newActivityCount = PreferenceUtils.getInt("newActivityCount");
		this.newActivityName = PreferenceUtils.getString("newActivityName");
		if(this.newActivityName == null)
			this.newActivityName = "";
	}

	public void setNewFeedbackCount(int newFeedbackCount) {
		this.newFeedbackCount = newFeedbackCount;
		save();
	}

	private void save() {
		PreferenceUtils.putInt("newMessageCount", this.newMessageCount);
		PreferenceUtils.putInt("newFeedbackCount", this.newFeedbackCount);
		PreferenceUtils.putBoolean("hasNewVersion", this.hasNewVersion);
		PreferenceUtils.putInt("newActivityCount", this.newActivityCount);
		PreferenceUtils.putString("newActivityName", this.newActivityName);
	}

	public static MessageCountStore getInstance() {
		if (instance == null) {
			instance = new MessageCountStore();
		}
		return instance;
	}

}
