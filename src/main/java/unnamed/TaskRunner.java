/*
 * Runs one Task on a worker thread: it takes the short path when beginRun returns true, otherwise
 * it runs execute and maps the outcome to success, cancel or error. Afterwards a BaseApiTask makes
 * TaskDispatcher continue.
 */
package unnamed;

public final class TaskRunner implements Runnable {
    Task t;

    public TaskRunner(Task task)
    {
        this.t = task;
    }

    @Override
    public final void run() {
        Task task = this.t;
        new StringBuilder("run  ").append(task.toString());
        if (task.beginRun()) {
            task.onRun();
            task.notifyFinished();
        } else {
            task.state = Task.TaskState.STATE_RUNNING;
            try {
                task.execute();
                task.finishSuccess();
            } catch (TaskCancelledException cancelledException) {
                task.finishByCancel();
                task.onRun();
            } catch (TaskFailedException failedException) {
                task.finishByError(failedException);
            } catch(Throwable thr) {
                thr.printStackTrace();
                task.finishByError(new TaskFailedException(2));
            }
            task.endRun();
            task.notifyFinished();
        }

        if ((this.t instanceof BaseApiTask)) {
            TaskDispatcher.getInstance().dispatchChain(this.t);
            TaskDispatcher.getInstance().dispatchPending(true);
        }
    }
}
