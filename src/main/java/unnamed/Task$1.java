/*
 * Runnable bound to two tasks; running it marks the first task cancelled and reads its listener.
 */
package unnamed;

final class Task$1 implements Runnable {
    final Task first;
    final Task second;

    Task$1(Task first, Task second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        first.setCancelled(true);
        TaskListener listener = first.listener;
    }
}
