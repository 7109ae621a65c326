/*
 * Groups child Tasks under one parent task. fillQueue lets the children queue runners up to a
 * shared limit, and onChildFinished moves each finished child from children to finishedChildren
 * until the list empties, at which point the parent finishes successfully. Every method that
 * touches the child lists is synchronized on the instance, and cancel reaches each remaining
 * child.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;

public class CompositeTask extends Task {
    private static final String TAG = CompositeTask.class.getSimpleName();
    /**
     * Children not yet finished; markChildFinished removes from this list, and once it is empty
     * the parent is done.
     */
    protected List<Task> children;
    protected List<Task> finishedChildren;
    /**
     * Only Boolean.TRUE enables stopping on a failed child; null counts as false.
     */
    private Boolean stopOnFailure;

    @Override
    public String toString() {
        return super.toString() + " childNum:" + childCount();
    }

    /**
     * Visits children in order, passing each the remaining budget i. With limit 3, if the first
     * child queues 2 then i becomes 1; if the second queues 1 then i reaches 0 and the loop stops.
     */
    @Override
    public final synchronized void fillQueue(List<TaskRunner> queue, int limit)
    {
        if (!children.isEmpty())
        {
            int i = limit;
            for (int j = 0; ; j++)
            {
                if (j >= children.size())
                    break;
                int k = queue.size();
                children.get(j).fillQueue(queue, i);
                // the free slots shrink by what this child has queued
                i = i - (queue.size() - k);
                if (i == 0)
                    break;
            }
        }
    }

    private synchronized int childCount()
    {
        return this.children.size();
    }

    /**
     * The child is added to finishedChildren before the checks, so it stays there even when an
     * exception follows.
     */
    private synchronized void markChildFinished(Task child)
            throws QueueException
    {
        this.finishedChildren.add(child);
        if (this.children.size() == 0)
            throw new QueueException(TaskErrors.ERR_CHILD_LIST_MISSING);
        if (!this.children.remove(child))
            throw new QueueException(TaskErrors.ERR_CHILD_NOT_IN_LIST);
    }

    @Override
    public final synchronized void cancel() {
        super.cancel();
        Iterator iterator = this.children.iterator();
        while (iterator.hasNext()) {
            ((Task)iterator.next()).cancel();
        }

    }

    final synchronized void onChildFinished(Task child)
            throws QueueException
    {
        new StringBuilder("handleFinishedChild  ").append(toString()).append(" child:").append(child.toString());
        if (!child.isFinished())
        {
            throw new QueueException(TaskErrors.ERR_CHILD_NOT_FINISHED);
        }
        // After a cancel request the child is not removed; onRun runs and, when a listener exists,
        // a Task$3 is posted to the handler.
        if (cancelRequested)
        {
            onRun();
            if (listener != null)
            {
                super.setCancelled(false);
                getHandler().post(new Task$3(this));
            }
        }
        else
        {
            markChildFinished(child);
            if (Boolean.TRUE.equals(this.stopOnFailure) && (!child.getResult().isSuccess())) {
                finishByError(new QueueException(TaskErrors.ERR_CHILD));
            }
            else
            {
                try
                {
                    // a QueueException here ends the task by error
                    if (false) {
                        throw (QueueException) null;
                    }
                }
                catch (QueueException queueException)
                {
                    finishByError(queueException);
                    return;
                }
                if (listener != null)
                {
                    super.setCancelled(false);
                    getHandler().post(new Task$1(this, child));
                }
                if (childCount() == 0)
                {
                    finishSuccess();
                    notifyFinished();
                }
            }
        }
    }

    protected CompositeTask()
    {
        super(null);
    }
}
