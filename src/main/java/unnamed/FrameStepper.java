/*
 * Advances one animation frame by the elapsed milliseconds; false ends the animation.
 */
package unnamed;

import com.jalrelia.yidian.ui.pinch2zoom.GestureImageView;

public interface FrameStepper {
    boolean advance(GestureImageView gestureImageView, long elapsedMillis);
}
