/*
 * Checked task failure that carries a numeric error code, stored in the inherited errorCode field.
 */
package unnamed;

public final class ApiException extends TaskException {
    public ApiException(int errorCode) {
        super();
        this.errorCode = errorCode;
    }
}
