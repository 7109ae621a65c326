/*
 * Keeps submitted tasks in order and turns idle ones into runners on demand.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class TaskQueue {
    private static final String TAG = TaskQueue.class.getSimpleName();
    List<Task> tasks = new ArrayList<Task>();

    final synchronized void addTask(Task task) {
        new StringBuilder("addTask  ").append(task.toString()).append(" before size:").append(tasks.size());
        tasks.add(task);
    }

    final synchronized void removeTask(Task task)
            throws QueueException {
        if (!tasks.remove(task))
            throw new QueueException(TaskErrors.ERR_REMOVE_FROM_QUEUE);
    }

    /**
     * Expects runnables to start empty, as dispatchPending clears it; needed minus its size is the
     * room left. Example: with needed 2, an idle task adds one (left 1), a queued task adds none,
     * and the next idle task fills the last slot and stops the loop.
     */
    public final synchronized void collectRunnables(List<TaskRunner> runnables, int needed) {
        int left = needed;
        for (int i = 0; i < tasks.size(); i++) {
            Task task = tasks.get(i);
            task.fillQueue(runnables, left);
            left = needed - runnables.size();
            if (left == 0) {
                break;
            }
        }
    }

    final synchronized void cancelAll() {
        new StringBuilder("Cancel tasks count:").append(tasks.size()).append(" threadID:").append(Thread.currentThread().getId());
        for (Task task : tasks) {
            task.cancel();
        }
    }
}
