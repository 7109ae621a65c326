// Stand-in for a class of the Digits kit (com.digits.sdk.android is not served by the registry),
// named as the app's copies of Digits code call it: the activity that hosts the PIN code screen
// (PinCodeFragment) with its own usage logger.
package unnamed;

import android.app.Activity;
import android.os.Bundle;

public class PinCodeActivity extends Activity {
    private PinCodeFragment delegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate = new PinCodeFragment(new PinScribeLogger(DigitsComponent.getInstance().scribeClient));
        Bundle extras = getIntent().getExtras();
        if (!delegate.isBundleValid(extras)) {
            finish();
            return;
        }
        setContentView(delegate.getLayoutId());
        delegate.init(this, extras);
    }

    @Override
    protected void onResume() {
        super.onResume();
        delegate.onResume();
    }
}
