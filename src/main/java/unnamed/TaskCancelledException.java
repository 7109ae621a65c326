/*
 * Exception for a cancelled task; both constructors set error code 1, "task cancelled".
 */
package unnamed;

public final class TaskCancelledException
        extends TaskException {
    private TaskCancelledException() {
        super(1);
    }
    public TaskCancelledException(byte b) {
        this();
    }
}
