/*
 * Reports, by reflection, whether ActionBar exposes setTabsShowAtBottom(boolean); any lookup
 * failure gives false.
 */
package unnamed;

public final class TabsBottomSupport {

    public static boolean isTabsBottomSupported() {
        try {
            Class.forName("android.app.ActionBar").getMethod("setTabsShowAtBottom", boolean.class);
        } catch (Exception e) {
            // Not supported
            return false;
        }
        return true;
    }
}
