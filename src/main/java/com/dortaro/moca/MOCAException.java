/*
 * Unchecked exception that carries an ErrorCode beside the message, so callers can branch on the
 * kind of failure without parsing text. Both constructors take a code, and the second also keeps
 * the cause.
 */
package com.dortaro.moca;

/**
 * Error raised by the MOCA SDK. The error code tells the caller what kind of failure it was.
 */
public class MOCAException extends RuntimeException {

    public enum ErrorCode {
        Unknown,
        InitException,
        InvalidConfiguration,
        InvalidDataType,
        InvalidJSON,
        NoInternetConnection,
        HTTPError,
        HTTPClientError,
        HTTPServerError,
        ServiceStartFailed,
        ServiceStopFailed,
        UnsupportedAction,
        UserIsNotLoggedIn
    }

    private final ErrorCode errorCode;

    public MOCAException(ErrorCode errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public MOCAException(ErrorCode errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        // Gives text such as MOCAException{InvalidJSON: bad body}.
        return "MOCAException{" + errorCode + ": " + getMessage() + "}";
    }
}
