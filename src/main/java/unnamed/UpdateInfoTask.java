/*
 * Sends AccountTask's parameters to user/update-info and reuses its response handling to rebuild
 * the account.
 */
package unnamed;

public class UpdateInfoTask extends AccountTask{
	
	private static final String TAG7 = UpdateInfoTask.class.getSimpleName();

	private UpdateInfoTask(TaskListener listener) {
		super(listener);
		request.setPath("user/update-info");
		apiName = "update-info";
	}

	public UpdateInfoTask(TaskListener listener, byte b) {
		this(listener);
	}

}
