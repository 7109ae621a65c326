/*
 * Defines the task error codes and the text TaskException.getMessage falls back to. Codes 0 to 4
 * are fixed; the named codes come from a counter that starts at 10 and rises by one per field in
 * declaration order.
 */
package unnamed;

import android.util.SparseArray;

public final class TaskErrors {
    /**
     * Static initialization runs in text order: this map, then the counter, then each code, and
     * the static block last, so every code is set before its message is stored.
     */
    public static SparseArray<String> messages = new SparseArray<String>();
    private static int nextCode = 10;
    /**
     * Example: ERR_CONSUME_THREAD is 10, ERR_RELIEVE_THREAD 11 and ERR_REJECTED_EXECUTION 12, up
     * to ERR_NON_JSON_RESPONSE at 28; inserting a field shifts every code after it.
     */
    public static final int ERR_CONSUME_THREAD = nextCode++;
    public static final int ERR_RELIEVE_THREAD = nextCode++;
    public static final int ERR_REJECTED_EXECUTION = nextCode++;
    public static final int ERR_REMOVE_FROM_QUEUE = nextCode++;
    public static final int ERR_CHILD_NOT_FINISHED = nextCode++;
    public static final int ERR_CHILD_LIST_MISSING = nextCode++;
    public static final int ERR_CHILD_NOT_IN_LIST = nextCode++;
    public static final int ERR_REMOVE_CHILD_LIST = nextCode++;
    public static final int ERR_CHILD = nextCode++;
    public static final int ERR_WORK_FLOW = nextCode++;
    public static final int ERR_CREATE_CHILD = nextCode++;
    /**
     * ERR_RESERVED (21) gets no message below, so a TaskException built with this code reports a
     * null message.
     */
    public static final int ERR_RESERVED = nextCode++;
    public static final int ERR_POST_CONTENT_NOT_IMPLEMENTED = nextCode++;
    public static final int ERR_READ_RESPONSE = nextCode++;
    public static final int ERR_PARSE_JSON = nextCode++;
    public static final int ERR_URL_FORMAT = nextCode++;
    public static final int ERR_GENERAL_JSON = nextCode++;
    public static final int ERR_POST_LENGTH_NOT_SET = nextCode++;
    public static final int ERR_NON_JSON_RESPONSE = nextCode++;

    static
    {
        // TaskResult treats code 0 as success, and 2 is TaskException's default code.
        messages.put(0, "task success");
        messages.put(1, "task cancelled");
        messages.put(2, "task failed, for common fails reason");
        messages.put(3, "network not available");
        messages.put(4, "network read/write error");

        messages.put(ERR_CONSUME_THREAD, "consume thread error");
        messages.put(ERR_RELIEVE_THREAD, "relieve thread error");
        messages.put(ERR_REJECTED_EXECUTION, "concurrent rejectedexecution");
        messages.put(ERR_REMOVE_FROM_QUEUE, "remove from queue error");
        messages.put(ERR_CHILD_NOT_FINISHED, "child should be finished");
        messages.put(ERR_CHILD_LIST_MISSING, "the child list does not exist");
        messages.put(ERR_CHILD_NOT_IN_LIST, "child should be in the child list");
        messages.put(ERR_REMOVE_CHILD_LIST, "remove the child list error");
        messages.put(ERR_CHILD, "child error");
        messages.put(ERR_WORK_FLOW, "work flow error");
        messages.put(ERR_CREATE_CHILD, "create a new child error");
        messages.put(ERR_POST_CONTENT_NOT_IMPLEMENTED, "API didn't realize writePostContent method");
        messages.put(ERR_READ_RESPONSE, "Read response data failed.");
        messages.put(ERR_PARSE_JSON, "Parse json failed");
        messages.put(ERR_URL_FORMAT, "Url format error");
        messages.put(ERR_GENERAL_JSON, "General JSON error");
        messages.put(ERR_POST_LENGTH_NOT_SET, "not set the post content length in header");
        messages.put(ERR_NON_JSON_RESPONSE, "parse none json format reponse failed");
    }


}
