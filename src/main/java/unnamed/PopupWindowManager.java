/*
 * Tracks at most one popup window through a weak reference, so it can be dismissed from anywhere
 * without keeping it alive.
 */
package unnamed;

import android.widget.PopupWindow;

import java.lang.ref.WeakReference;

public final class PopupWindowManager {
  static WeakReference<PopupWindow> popupRef = null;

  public final static void clear() {
    popupRef = null;
  }

  /**
   * remove popup window if showing
   */
  public final static void dismissPopup() {
    if (popupRef != null) {
      PopupWindow window = popupRef.get();
      if (window != null) {
        window.dismiss();
      }
      popupRef = null;
    }
  }

  /**
   * True while the reference is set and the window has not been collected; it does not ask the
   * window whether it is on screen.
   */
  public final static boolean isShowing() {
    return popupRef != null && popupRef.get() != null;
  }

}
