package app.errors;

/**
 * This class should represent all errors that the REST service signals in any of its responses.
 */
public class CodedApiException extends BaseApiException {

    /**
     * codeValue is the error code that the REST service reported in its response.
     */
    public CodedApiException(int codeValue) {
        super(codeValue);
    }
    public CodedApiException(Throwable t) {
        super(t);
    }
}
