package unnamed;

/**
 * Runs one Task t and calls complete on both the cancelled path and the executed path.
 */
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
        if (task.isCancelled()) {
            task.onCancelled();
            task.complete();
        } else {
            task.state = Task.TaskState.STATE_RUNNING;
            try {
                task.execute();
                task.markSucceeded();
            } catch (TaskCancelledException cancelledException) {
                task.markAborted();
                task.onCancelled();
            } catch (TaskFailedException failedException) {
                task.setError(failedException);
            } catch(Throwable thr) {
                thr.printStackTrace();
                // Any other throwable is printed and recorded as TaskFailedException(2).
                task.setError(new TaskFailedException(2));
            }
            task.cleanUp();
            task.complete();
        }

        // Only BaseApiTask runs trigger the dispatcher afterwards.
        if ((this.t instanceof BaseApiTask)) {
            TaskDispatcher.getInstance().dispatchChain(this.t);
            TaskDispatcher.getInstance().dispatchPending(true);
        }
    }
}
