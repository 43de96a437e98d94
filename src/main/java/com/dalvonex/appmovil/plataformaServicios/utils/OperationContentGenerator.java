/*
 * Wraps a PAN and a token in nested tag-length-value blocks and returns the outermost one
 * Base64-encoded. Each block is its tag, then EncodeUtils.calcularLength of its content, then the
 * content.
 */
package com.dalvonex.appmovil.plataformaServicios.utils;

public class OperationContentGenerator {


    private static final String TAG_PAN = "5A";
    private static final String TAG_DIRECTORY = "61";
    private static final String TAG_DDT = "73";
    private static final String TAG_TOKEN = "DF848261";
    private static final String TAG_PSD = "70";


    // Builds nested tag-length-value blocks and returns them Base64 encoded
    public static String generarCadenaISO(String pan, String token) {
        String panBnc = TAG_PAN+EncodeUtils.calcularLength(pan)+pan;
        // Only the token is converted to hex; pan goes into its block unchanged.
        String tokeHex = EncodeUtils.asciiToHex(token);
        String tokenBnc = TAG_TOKEN+EncodeUtils.calcularLength(tokeHex)+tokeHex;
        String ddtTerminal = panBnc + tokenBnc;
        // The nesting runs outward: the PAN and token blocks sit inside TAG_DDT, that block inside
        // TAG_DIRECTORY, and that inside TAG_PSD.
        String ddtBnc = TAG_DDT + EncodeUtils.calcularLength(ddtTerminal) + ddtTerminal;
        String directoryBnc = TAG_DIRECTORY+ EncodeUtils.calcularLength(ddtBnc)+ddtBnc;
        String stringbase64 =EncodeUtils.hexStringToBase64(TAG_PSD+EncodeUtils.calcularLength(directoryBnc)+directoryBnc);
        return stringbase64;
    }
}
