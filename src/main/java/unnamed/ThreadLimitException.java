/*
 * Task exception for a broken running-slot count or a rejected runner.
 */
package unnamed;

public final class ThreadLimitException
        extends TaskException {
    public ThreadLimitException(int errorCode) {
        super(errorCode);
    }
}
