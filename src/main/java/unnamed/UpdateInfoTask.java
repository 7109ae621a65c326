package unnamed;

public class UpdateInfoTask extends AccountTask{
	
	private static final String TAG7 = UpdateInfoTask.class.getSimpleName();

	private UpdateInfoTask(TaskListener c) {
		super(c);
		request.setPath("user/update-info");
		apiName = "update-info";
	}

	public UpdateInfoTask(TaskListener c, byte b) {
		this(c);
	}

}
