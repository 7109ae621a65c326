package unnamed;

/**
 * Thrown while a task writes its request body.
 */
public final class RequestException extends TaskException {
	public RequestException(int errorCode) {
		super(errorCode);
	}
}
