/*
 * Checked exception raised when a Ristretto UI cannot be parsed or rendered.
 */
package com.dortaro.moca.ui.ristrettoUi;

public class RistrettoException extends Exception {
    public RistrettoException(String errorMessage) {
        super(errorMessage);
    }
}
