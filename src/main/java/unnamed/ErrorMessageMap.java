/*
 * Adds error code to string resource entries to the inherited messages map, so that three codes
 * share the retry-phone-number text and two others get their own texts.
 */
package unnamed;

import android.content.res.Resources;

import com.jalrelia.yidian.R;

final class ErrorMessageMap extends ResourceErrorStrings {

    ErrorMessageMap(Resources resources) {
        super(resources);
        messages.put(44, R.string.dgts__try_again_phone_number);
        messages.put(300, R.string.dgts__try_again_phone_number);
        messages.put(303, R.string.dgts__try_again_phone_number);
        messages.put(285, R.string.dgts__confirmation_error_alternative);
        messages.put(286,
                R.string.dgts__unsupported_operator_error);
    }
}
