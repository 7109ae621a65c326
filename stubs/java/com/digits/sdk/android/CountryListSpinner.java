// Stand-in for the Digits kit's CountryListSpinner (com.digits.sdk.android is not served by the
// registry). Shows the selected country and keeps its calling code as the view's tag.
package com.digits.sdk.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class CountryListSpinner extends Button {

    public CountryListSpinner(Context context) {
        super(context);
    }

    public CountryListSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSelectedForCountry(String countryName, int countryCode) {
        setText(countryName + " +" + countryCode);
        setTag(countryCode);
    }
}
