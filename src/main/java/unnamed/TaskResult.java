/*
 * Outcome of a finished task: code 0 is success, and error is set only when the result is built
 * from an exception.
 */
package unnamed;

public final class TaskResult {

    public TaskResult(TaskException e) {
        this.code = e.errorCode;
        this.error = e;
    }

    public TaskResult(int resultCode) {
        this.code = resultCode;
    }

    public int code = 0;
    TaskException error;

    public final boolean isSuccess() {
        return (code == 0);
    }

}
