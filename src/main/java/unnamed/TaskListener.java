/*
 * Callbacks for a finished task, posted by notifyFinished, and for cancellation.
 */
package unnamed;

public interface TaskListener {

    public void onTaskDone(Task task);

    public void onCancel();
}
