/*
 * Drives a frame animation for a GestureImageView on its own thread. While animating, it asks the
 * FrameStepper to advance by the milliseconds since the last frame, requests a redraw, and then
 * waits on the view's frame semaphore in 32 ms slices before stepping again. When idle it waits on
 * its own monitor until startAnimation or stopLoop wakes it.
 */
package unnamed;

import com.jalrelia.yidian.ui.pinch2zoom.GestureImageView;

import java.util.concurrent.TimeUnit;

public final class AnimationThread extends Thread {
    public FrameStepper animator;
    public volatile boolean animating = false;
    private long lastFrameTime = -1;
    private volatile boolean running = false;
    private GestureImageView view;

    public AnimationThread(GestureImageView gestureImageView, String name) {
        super(name);
        this.view = gestureImageView;
    }

    @Override
    public final void run() {
        this.running = true;
        while (this.running) {
            while (this.animating && this.animator != null) {
                long currentTime = System.currentTimeMillis();
                // advance returns whether to continue, so a false result ends both inner loops
                // after this frame is posted.
                this.animating = this.animator.advance(this.view, currentTime - this.lastFrameTime);
                this.view.postInvalidate();
                this.lastFrameTime = currentTime;
                // Wait for the view to draw the frame before computing the next one.
                while (this.animating) {
                    try {
                        if (this.view.frameSemaphore.tryAcquire(32, TimeUnit.MILLISECONDS)) {
                            break;
                        }
                    } catch (InterruptedException e) {
                        // An interrupt while waiting for the draw stops the current animation but
                        // not the thread.
                        this.animating = false;
                    }
                }
            }
            synchronized (this) {
                // The check runs under the same monitor that startAnimation uses, so a start that
                // arrives between the loops is seen here instead of being lost before wait.
                if (this.running && !(this.animating && this.animator != null)) {
                    try {
                        wait();
                    } catch (InterruptedException e2) {
                    }
                }
            }
        }
    }

    public final synchronized void stopLoop() {
        this.running = false;
        this.animating = false;
        notifyAll();
    }

    public final synchronized void startAnimation() {
        // The clock is reset first, so the first frame's elapsed time is measured from this call.
        this.lastFrameTime = System.currentTimeMillis();
        this.animating = true;
        notifyAll();
    }
}
