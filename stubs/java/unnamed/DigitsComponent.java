// Stand-in for a class of the Digits kit (com.digits.sdk.android is not served by the registry),
// named as the app's copies of Digits code call it: holds the kit's shared objects.
package unnamed;

public final class DigitsComponent {
    private static DigitsComponent instance;
    private static final ResultCallbackFactory<AccountVerification> callbackFactory =
            new ResultCallbackFactory<AccountVerification>();

    public final ScribeClient scribeClient = new ScribeClient();
    private final DigitsSettings settings = new DigitsSettings();
    private final PhoneNumberStore phoneNumberStore = new PhoneNumberStore();

    public static synchronized DigitsComponent getInstance() {
        if (instance == null) {
            instance = new DigitsComponent();
        }
        return instance;
    }

    static ResultCallbackFactory<AccountVerification> getCallbackFactory() {
        return callbackFactory;
    }

    DigitsSettings getSettings() {
        return settings;
    }

    PhoneNumberStore getPhoneNumberStore() {
        return phoneNumberStore;
    }
}
