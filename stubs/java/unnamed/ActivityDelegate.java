// Stand-in for a class of the Digits kit (com.digits.sdk.android is not served by the registry),
// named as the app's copies of Digits code call it: one sign-in screen hosted by an activity, and
// the wiring of its views to the screen's controller.
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.digits.sdk.android.StateButton;

public abstract class ActivityDelegate {
    public abstract int getLayoutId();

    public abstract void init(Activity activity, Bundle savedInstanceState);

    public abstract boolean isBundleValid(Bundle savedInstanceState);

    public abstract void onResume();

    void bindView(final Activity activity, final PinCodePresenter presenter, EditText editText) {
        editText.addTextChangedListener(presenter);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    presenter.executeRequest(activity);
                    return true;
                }
                return false;
            }
        });
    }

    void bindView(final Activity activity, final PinCodePresenter presenter, StateButton button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.executeRequest(activity);
            }
        });
    }

    void bindView(final Activity activity, final PinCodePresenter presenter, TextView textView) {
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.handleSecondaryAction(activity);
            }
        });
    }
}
