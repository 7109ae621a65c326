// Stand-in for a class of the Digits kit (com.digits.sdk.android is not served by the registry),
// named as the app's copies of Digits code call it: the result handed to a ResultCallback.
package unnamed;

public class ApiResult<T> {
    public final T result;

    public ApiResult(T result) {
        this.result = result;
    }
}
