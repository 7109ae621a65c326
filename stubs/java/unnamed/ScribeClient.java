// Stand-in for a class of the Digits kit (com.digits.sdk.android is not served by the registry),
// named as the app's copies of Digits code call it. The kit's usage upload is not rebuilt: events
// go to the device log.
package unnamed;

import android.util.Log;

public class ScribeClient {
    public void log(ScribeEvent event) {
        Log.d("DigitsScribe", event.toString());
    }
}
