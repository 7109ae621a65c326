package unnamed;

/**
 * The exception that a task's writeBody declares.
 */
public final class RequestException extends TaskException {
}
