/*
 * Holds one unit of background work and its life cycle. A task starts IDLE, fillQueue wraps it in
 * a TaskRunner and marks it QUEUED, and a finish method stores a TaskResult and marks it DONE;
 * reset returns it to IDLE. cancel sets a flag and interrupts the thread recorded by beginRun, and
 * endRun clears both. notifyFinished passes the task to its listener through a Handler.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import com.jalrelia.yidian.HipuApplication;

import java.util.List;

public class Task {
    private static final String TAG = Task.class.getSimpleName();

    /**
     * The states run 1 to 4 in order; STATE_QUEUED is 1 << 1, which is 2.
     */
    static final class TaskState {
        public static final int STATE_IDLE = 1;
        public static final int STATE_QUEUED = 1 << 1;
        public static final int STATE_RUNNING = 3;
        public static final int STATE_DONE = 4;
        private static final int[] STATES = {
                STATE_IDLE,
                STATE_QUEUED,
                STATE_RUNNING,
                STATE_DONE};
    }

    private volatile boolean cancelled;
    protected volatile TaskResult result = null;
    final CompositeTask parent;
    int state = TaskState.STATE_IDLE;
    boolean cancelRequested = false;
    public volatile TaskListener listener;
    protected final Context context;
    private Handler handler;
    /**
     * This is the thread running this task, set by beginRun and cleared by endRun, so cancel
     * interrupts a thread only while a run is in progress.
     */
    private Thread thread;

    public Task(TaskListener listener) {
        this.context = HipuApplication.getInstance().getBaseContext();
        this.listener = listener;
        parent = null;
    }

    public void onRun() {
    }

    public void execute() throws TaskFailedException, TaskCancelledException {
        throw new NullPointerException();
    }

    final void setCancelled(boolean cancelled) {
        if (cancelled) {
            boolean wasCancelled = this.cancelled;
            this.cancelled = true;
        } else
            this.cancelled = false;
    }

    final boolean isFinished() {
        return (state == TaskState.STATE_DONE);
    }

    public final void finishSuccess() {
        state = TaskState.STATE_DONE;
        this.result = new TaskResult(0);
    }

    public final void finishByError(TaskException e) {
        new StringBuilder("finishByError  ").append(toString()).append(" error:").append(e.getMessage());
        this.result = new TaskResult(e);
        state = TaskState.STATE_DONE;
    }

    public final void finishByCancel() {
        new StringBuilder("finishByCancel  ").append(toString());
        this.result = new TaskResult(1);
        state = TaskState.STATE_DONE;
    }

    public synchronized void cancel() {
        new StringBuilder("flagCancel  ").append(toString());
        cancelRequested = true;
        if (thread != null) try {
            thread.interrupt();
        } catch (Exception e) {

        }
    }

    /**
     * Clears a pending cancel and returns the task to IDLE, so the next fillQueue can queue it
     * again.
     */
    public final synchronized void reset() {
        cancelRequested = false;
        state = TaskState.STATE_IDLE;
    }

    /**
     * Returns true when cancel was already requested, meaning the run should not start; otherwise
     * records the current thread as the one cancel will interrupt.
     */
    final synchronized boolean beginRun() {
        if (cancelRequested) return true;
        thread = Thread.currentThread();
        return false;
    }

    /**
     * Thread.interrupted clears the current thread's interrupt flag, so a late cancel does not
     * carry an interrupt into the pool thread's next job.
     */
    final synchronized void endRun() {
        try {
            Thread.interrupted();
        } catch (Exception e) {
        }
        thread = null;
    }

    /**
     * Adds at most one runner, and only from IDLE; a QUEUED, RUNNING or DONE task adds nothing, so
     * a task is not queued twice. This version does not read len.
     */
    public synchronized void fillQueue(List<TaskRunner> queue, int len) {
        if (state == TaskState.STATE_IDLE) {
            queue.add(new TaskRunner(this));
            state = TaskState.STATE_QUEUED;
        }
    }

    public final Handler getHandler() {
        return handler == null ? TaskDispatcher.getInstance().mainHandler : handler;
    }

    @Override
    public String toString() {
        return this.getClass().getCanonicalName() + hashCode() + " threadID:" + Thread.currentThread().getId() + " id: ";
    }

    public final TaskResult getResult() {
        return result;
    }

    /**
     * The listener is read again inside the posted Runnable because it may have been cleared
     * before the handler runs it.
     */
    public void notifyFinished() {
        if (listener != null) {
            final Task first = this;
            setCancelled(false);
            getHandler().post(new Runnable() {
                @Override
                public final void run() {
                    first.setCancelled(true);
                    if (first.listener != null) {
                        first.listener.onTaskDone(Task.this);
                    }
                }
            });
        }
    }
}
