/*
 * Packs one Wi-Fi scan observation into a fixed-order, big-endian byte record through
 * DataOutputStream, and formats SSID, BSSID and RSSI as text for logging.
 */
package app.beacon;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class BeaconScanRecord extends BasePacket {

    public long timestamp = 0L;
    public byte secured = 0;
    public String ssid = "UNKNOWN";
    public String bssid = "000000000000";
    public int rssi = 0;


    public byte[] toBytes() {
        byte[] bytes = null;
        int size = 0;

        // Only the buffer's starting capacity; ByteArrayOutputStream grows as needed, so the
        // record length comes from what is written below.
        size = 8 + 4 + 12 + 4 + 32 + 1;
        ByteArrayOutputStream bas = new ByteArrayOutputStream(size);
        DataOutputStream output = new DataOutputStream(bas);
        try {
            output.writeLong(timestamp); //long (8 bytes)
            // secured is written twice: here as a 0/1 int and later as its raw byte.
            output.writeInt((secured == 0 ? 0 : 1)); //int (4 bytes)

            // writeBytes keeps the low byte of each char; a BSSID that is not exactly 12 chars is
            // replaced by twelve '0' characters, so the field width stays fixed.
            if (bssid.length() == 12 ) //String (12 bytes)
                output.writeBytes(bssid);
            else
                output.writeBytes("000000000000");

            //Limiting SSID size to 32 chars
            if (ssid.length() > 32)
                ssid = ssid.substring(0, 32);

            // The truncation above rewrites the ssid field itself, so this length prefix is 0 to
            // 32.
            output.writeShort((short) ssid.length()); //short (2 bytes)
            output.writeBytes(ssid);

            output.writeByte(secured);

            // Written as a magnitude, so -67 becomes 67.
            output.writeShort((short) Math.abs(rssi));

            output.flush();
            output.close();
        } catch (IOException ex) {
            // On an IOException the result is null, not a partial record.
            return bytes;
        }

        return bas.toByteArray();
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("{SSID : ")
                .append(ssid)
                .append(" }")
                .append("{BSSID : ")
                .append(bssid)
                .append(" }")
                .append("{RSSI : ")
                .append(rssi)
                .append(" }");

        return buffer.toString();
    }

}
