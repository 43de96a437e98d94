/*
 * Checked exception with a message, thrown for instance when the NAO service is not started.
 */
package com.telmeno.naosdk.api.external;

public class NAOException extends Exception {
    public NAOException(String message) {
        super(message);
    }
}
