package app.errors;

/**
 * This class should represent all errors which were created by the application and have nothing to do with
 * the expected content of the REST service responses.
 */
public class GenericApiException extends BaseApiException {

    /**
     * Passes 0 as the code because these errors carry no code from a service response.
     */
    public GenericApiException() {
        super(0);
    }

    public GenericApiException(Throwable t) {
        super(t);
    }
}
