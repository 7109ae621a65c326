/*
 * Task exception for a failed task, carrying the given error code.
 */
package unnamed;

public final class TaskFailedException
        extends TaskException {
    public TaskFailedException(int errorCode) {
        super(errorCode);
    }
}
