// Stand-in for a class of the Digits kit (com.digits.sdk.android is not served by the registry),
// named as the app's copies of Digits code call it. The app only declares a field of this type.
package unnamed;

public class EmailAddress {
}
