/*
 * Reuses AccountTask's login request and response handling and resets the path to user/login. Its
 * own password and username fields hide the parent's private ones and are only ever cleared.
 */
package unnamed;

public class LoginTask extends AccountTask{
	
	private static final String TAG4 = LoginTask.class.getSimpleName();
	
	private String password;
	private String username;

	private LoginTask(TaskListener listener) {
		super(listener);
		password = null;
		username = null;
		
		request.setPath("user/login");
		apiName = "login";
	}

	public LoginTask(TaskListener listener, byte b) {
		this(listener);
	}

	@Override
	public final UserAccount getUser() {
        return this.user;
    }
	
}
