/*
 * Entry point for drawing a parsed UI; RistrettoParser.viewFromJson returns one.
 */
package com.dortaro.moca.ui.ristrettoUi;

public interface RistrettoUi {
    void render() throws RistrettoException;
}
