/*
 * Static helpers that convert between text, hex strings and Base64, plus a TLV length field
 * computed from a hex string's character count. Only convertirHexToAscii needs an instance.
 */
package com.dalvonex.appmovil.plataformaServicios.utils;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;

public class EncodeUtils {

    /**
     * Each char becomes Integer.toHexString of its code with no padding, so the output is not
     * fixed-width: an A followed by a newline gives 41a.
     */
    public static String asciiToHex(String asciiStr) {
        char[] chars = asciiStr.toCharArray();
        StringBuffer hex = new StringBuffer();
        for (int i = 0; i < chars.length; i++) {
            hex.append(Integer.toHexString((int) chars[i]));
        }

        return hex.toString();
    }

    public static String base64ToHexString(String base64) {

        Base64 codec = new Base64();

        byte[] decoded = codec.decode(base64.getBytes());

        char[] hex = Hex.encodeHex(decoded);
        String hexString = new String(hex);

        return hexString;
    }

    /**
     * Two hex characters make one byte, and the count is returned as even-length uppercase hex.
     * For example, 6 characters give 03, and 512 characters give 256 bytes, which is hex 100,
     * padded to 0100.
     */
    public static String calcularLength(String dataTlv) {

        // En el length nos indican el número de caracteres, por lo dictado en la especificación
        // debemos devolver el número de Bytes
        return convertToHex(dataTlv.length() / 2);
    }

    // Funcion auxiliar para convertir un numero a hexadecimal y si la longitud es uneven, adherir
    // un 0 al anterior resultado
    private static String convertToHex(int length) {

        String hexLen = Integer.toHexString(length).toUpperCase();
        if (hexLen.length() % 2 != 0) {
            hexLen = "0" + hexLen;
        }
        return hexLen;
    }

    public static String hexStringToBase64(String decryptedTag) {

        byte[] byteArray = hexStringToByteArray(decryptedTag);
        byte[] encodedBytes = Base64.encodeBase64(byteArray);

        return new String(encodedBytes);
    }

    /**
     * Needs an even-length string, since an odd one reads past the end. For example, FF gives (15
     * << 4) + 15 = 255, stored as byte -1.
     */
    private static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }

    /**
     * Also expects an even length, because substring throws on a trailing single character; 4142
     * gives AB.
     */
    public String convertirHexToAscii(String strHex) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < strHex.length(); i += 2) {
            String output = strHex.substring(i, (i + 2));
            int decimal = Integer.parseInt(output, 16);
            sb.append((char) decimal);
        }
        return sb.toString();
    }

}
