/*
 * Runs queued tasks on a small thread pool and caps how many run at once. submit hands a task to
 * the executor, which adds it to the TaskQueue and calls dispatchPending. dispatchPending counts
 * free slots against runningCount, collects that many runners and executes them, and dispatchChain
 * removes finished root tasks from the queue. A slot or queue inconsistency replaces the singleton
 * with a fresh dispatcher.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.jalrelia.yidian.HipuApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskDispatcher {
    private static final String TAG = TaskDispatcher.class.getSimpleName();

    public static final int CONSUMER_THREAD_NUM = 3;
    public static final int MAX_SCHEDULE_TASK_NUM = 40;

    volatile static TaskDispatcher INSTANCE = null;
    /**
     * This counts runners handed to the executor and not yet released; acquireSlot keeps it at
     * most CONSUMER_THREAD_NUM (3), and releaseSlot keeps it at least 0.
     */
    int runningCount = 0;
    Context context;
    Handler mainHandler;
    List<TaskRunner> pendingTasks = new ArrayList<TaskRunner>();

    private TaskQueue taskQueue = null;
    private BlockingQueue<Runnable> workQueue = null;
    private ThreadPoolExecutor executor = null;
    private HandlerThread workerThread;
    private Handler workerHandler;
    private Runnable finishRunnable = new Runnable() {
        @Override
        public final void run() {
            dispatchPending(true);
        }
    };
    private Runnable dispatchRunnable = new Runnable() {
        @Override
        public final void run() {
            dispatchPending(false);
        }
    };

    private TaskDispatcher(Context context, Handler mainHandler) {
        this.context = context;
        this.mainHandler = mainHandler;
        taskQueue = new TaskQueue();
        workQueue = new ArrayBlockingQueue<Runnable>(TaskDispatcher.MAX_SCHEDULE_TASK_NUM);
        // Uses 3 threads on high-end devices and 2 otherwise. Core and max sizes are equal, so the
        // 1200 ms keep-alive does not retire core threads.
        int dumpNum = 3;
        if (!HipuApplication.getInstance().isHighEndDevice()) {
            dumpNum = 2;
        }
        executor = new ThreadPoolExecutor(dumpNum, dumpNum, 1200,
                TimeUnit.MILLISECONDS, workQueue);
        workerThread = new HandlerThread("TaskDispatcher_worker");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
    }

    private static synchronized void init(Context context, Handler mainHandler) {
        if (INSTANCE == null) {
            INSTANCE = new TaskDispatcher(context, mainHandler);
        }
    }

    /**
     * Lazily builds the dispatcher from the application context and a Handler on the main looper;
     * init repeats the null check under the same class lock.
     */
    public static synchronized TaskDispatcher getInstance() {
        if (INSTANCE == null)
        {
            Context context = HipuApplication.getInstance().getBaseContext();
            init(context, new Handler(HipuApplication.getInstance().getMainLooper()));
        }
        return INSTANCE;
    }

    /**
     * Returns false without queuing when the work queue is full. A RejectedExecutionException is
     * printed, and the method returns false.
     */
    public final boolean submit(final Task task) {
        try {
            int size = executor.getQueue().size();
            if (size >= MAX_SCHEDULE_TASK_NUM) {
                task.toString();
                return false;
            }
            // Adding the task and dispatching both happen on a pool thread, so submit returns
            // without waiting for the queue lock.
            executor.execute(new Runnable() {
                @Override
                public final void run() {
                    taskQueue.addTask(task);
                    dispatchPending(false);
                }
            });
        } catch (RejectedExecutionException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Counts one running runner; throws with ERR_CONSUME_THREAD (10) once three are already
     * counted.
     */
    private synchronized void acquireSlot()
            throws ThreadLimitException {
        if (runningCount >= CONSUMER_THREAD_NUM) {
            throw new ThreadLimitException(TaskErrors.ERR_CONSUME_THREAD);
        }
        runningCount++;
    }

    /**
     * Uncounts one runner; throws with ERR_RELIEVE_THREAD (11) if none are counted, that is, a
     * release with no matching acquire.
     */
    private synchronized void releaseSlot()
            throws ThreadLimitException {
        if (runningCount <= 0) {
            throw new ThreadLimitException(TaskErrors.ERR_RELIEVE_THREAD);
        }
        runningCount--;
    }

    // Walks up through finished parents; a finished root task leaves the queue.
    final synchronized void dispatchChain(Task task) {
        try{
            while (task.isFinished()) {
                CompositeTask parent = task.parent;
                if (parent == null) {
                    TaskDispatcher dispatcher = TaskDispatcher.getInstance();
                    dispatcher.taskQueue.removeTask(task);
                    return;
                }
                synchronized (parent) {
                    // The child is reported under the parent's lock, then the loop continues with
                    // the parent in case that finished it too.
                    parent.onChildFinished(task);
                    task = parent;
                }
            }
        }catch(QueueException e) {
            // A finished root that is not in the queue means the queue is out of step, so the
            // whole dispatcher is rebuilt.
            resetExecutor();
        }
    }

    /**
     * Passing true first releases the slot of a run that just ended. Example: with runningCount 1,
     * availableNum is 3 - 1 = 2, so at most two idle tasks become runners, each executed and then
     * counted by acquireSlot.
     */
    final synchronized void dispatchPending(boolean decrement)
    {
        try{
            if (decrement) releaseSlot();
            int availableNum = CONSUMER_THREAD_NUM - runningCount;
            if (availableNum == 0)return ;
            pendingTasks.clear();
            taskQueue.collectRunnables(pendingTasks, availableNum);
            for (int i = 0; i < pendingTasks.size(); i++) {
                TaskRunner runner = pendingTasks.get(i);
                try{
                    executor.execute(runner);
                }catch(RejectedExecutionException e) {
                    // A rejected runner becomes a ThreadLimitException so it takes the same reset
                    // path as a slot error.
                    throw new ThreadLimitException(TaskErrors.ERR_REJECTED_EXECUTION);
                }
                acquireSlot();
            }
        }catch (ThreadLimitException e) {
            resetExecutor();
        }
    }

    /**
     * Interrupts pool threads, stops the worker looper and installs a new dispatcher with an empty
     * queue and a zero count; this instance's queued tasks do not move over.
     */
    private void resetExecutor()
    {
        executor.shutdownNow();
        workerThread.quit();
        INSTANCE = new TaskDispatcher(context, mainHandler);
    }

    /**
     * Calls cancel on each queued task; it neither removes them nor changes their state.
     */
    public final void cancelAll() {
        if (taskQueue != null)
            taskQueue.cancelAll();
    }
}
