/*
 * Task exception carrying an integer error code, 2 unless one is given, whose message falls back
 * to the TaskErrors text for that code.
 */
package unnamed;

public class TaskException extends Exception {

    public int errorCode = 2;

    public TaskException() {
        super((String) null);
    }

    public TaskException(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public String getMessage() {
        String message = super.getMessage();
        if (message == null) {
            message = TaskErrors.messages.get(errorCode);
        }
        return message;
    }

}
