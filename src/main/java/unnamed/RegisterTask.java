/*
 * Sends AccountTask's credentials to user/register with the common device parameters added at
 * construction, and reuses AccountTask's response handling.
 */
package unnamed;

public class RegisterTask extends AccountTask{
	
	private static final String TAG6 = RegisterTask.class.getSimpleName();

	private RegisterTask(TaskListener listener) {
		super(listener);
		request.setPath("user/register");
		CommonParamsHelper.addCommonParams(request);
		apiName = "register";
	}

	public RegisterTask(TaskListener listener, byte b) {
		this(listener);
	}

}
