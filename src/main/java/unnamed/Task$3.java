/*
 * Runnable that marks its task cancelled and then calls the task listener's onCancel.
 */
package unnamed;

final class Task$3 implements Runnable {
    final Task task;

    Task$3(Task task) {
        this.task = task;
    }

    @Override
    public final void run() {
        task.setCancelled(true);
        task.listener.onCancel();
    }
}
