/*
 * An exception carrying a numeric code; wrapping a Throwable leaves the code at 0.
 */
package app.errors;

public class BaseApiException extends Exception {
    public final int code;

    public BaseApiException(int code) {
        super("code " + code);
        this.code = code;
    }

    public BaseApiException(Throwable t) {
        super(t);
        this.code = 0;
    }
}
