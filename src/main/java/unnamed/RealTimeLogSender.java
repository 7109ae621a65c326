/*
 * Fires one real-time upload per call: a new RealTimeLogRequest gets the string and a listener
 * that ignores both completion and cancellation, so no result reaches the caller.
 */
package unnamed;

/**
 * 发送real-time-log的类。
 *
 */
public class RealTimeLogSender {

  private static final String TAG = RealTimeLogSender.class.getSimpleName();

  /**
   * @param log log内容
   */

  public static void send(String log) {
    TaskListener streamListener =  new EmptyTaskListener();
    RealTimeLogRequest request = new RealTimeLogRequest(streamListener, (byte) 0);
    request.log = log;
    request.waitForSession();
  }

  static final class EmptyTaskListener implements TaskListener {
    @Override
    public final void onTaskDone(Task task) {}

    public EmptyTaskListener() {}

    @Override
    public final void onCancel() {}
  }
}
