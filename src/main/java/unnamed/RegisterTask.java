package unnamed;

public class RegisterTask extends AccountTask{
	
	private static final String TAG6 = RegisterTask.class.getSimpleName();

	private RegisterTask(TaskListener c) {
		super(c);
		request.setPath("user/register");
		CommonParamsHelper.addCommonParams(request);
		apiName = "register";
	}

	public RegisterTask(TaskListener c, byte b) {
		this(c);
	}

}
