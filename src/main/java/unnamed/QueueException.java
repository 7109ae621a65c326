/*
 * Task exception carrying an error code; TaskQueue.removeTask throws it when a task is not in the
 * queue.
 */
package unnamed;

public final class QueueException
        extends TaskException {
    public QueueException(int errorCode) {
        super(errorCode);
    }
}
