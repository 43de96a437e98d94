/*
 * Checks byte for byte what the app.beacon packets write. Each test fills a packet or list, calls
 * toBytes, renders the result through hex and compares it with an expected string built field by
 * field, with ascii supplying the hex of text. Counts, lengths and values read big-endian.
 */
package com.telmeno.naosdk;

import android.app.Application;
import android.location.Location;
import android.net.wifi.ScanResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigInteger;

import app.beacon.AdvertisementPacket;
import app.beacon.BeaconAdvertisement;
import app.beacon.CellSnapshot;
import app.beacon.CellSnapshotList;
import app.beacon.LocationPacket;
import app.beacon.WifiScanResults;

import static org.junit.Assert.assertEquals;

/**
 * The binary layouts app.beacon writes for the engine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PacketEncodingTest {

    /**
     * Formatting a Byte with %02x adds 256 to negative values, so 0xF4 prints as f4 rather than
     * sign-extended; each byte gives exactly two lowercase digits.
     */
    private static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) {
            out.append(String.format("%02x", b));
        }
        return out.toString();
    }

    /**
     * BigInteger drops leading zero bytes, so the width of two digits per character restores them;
     * the platform charset gives one byte per character only for ASCII text.
     */
    private static String ascii(String text) {
        return String.format("%0" + (text.length() * 2) + "x", new BigInteger(1, text.getBytes()));
    }

    @Test
    public void advertisementIsParsedAndPackedFieldByField() {
        byte[] raw = {0x02, 0x01, 0x06, 0x05, 0x09, 'N', 'A', 'O', '1', 0x02, 0x0A, (byte) 0xF4,
                0x05, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15, 0x03, 0x03, (byte) 0xAA, (byte) 0xFE,
                0x05, 0x16, (byte) 0xAA, (byte) 0xFE, 0x10, 0x20};
        AdvertisementPacket packet = new AdvertisementPacket();
        packet.advertisements.add(new BeaconAdvertisement(1000, "AA:BB:CC:DD:EE:01", raw, -67));

        // Traced: 0044 is the 68-byte total asserted below, 0001 one advertisement, 03e8 the
        // timestamp 1000, 07 the field count. Each field is a type byte, a two-byte length and its
        // value; field 01 holds the RSSI -67 as 0043 = 67.
        assertEquals("0044" + "0001" + "00000000000003e8" + "07"
                + "01" + "0002" + "0043"
                + "09" + "0011" + ascii("AA:BB:CC:DD:EE:01")
                + "02" + "0004" + ascii("NAO1")
                + "03" + "0002" + "feaa"
                + "04" + "0001" + "f4"
                + "05" + "0004" + "4c00" + "0215"
                + "06" + "0004" + "feaa" + "1020", hex(packet.toBytes()));
        assertEquals(68, packet.length);
    }

    @Test
    public void manufacturerIdWithHighLowByteIsPackedUnsigned() {
        byte[] raw = {0x05, (byte) 0xFF, (byte) 0xE0, 0x00, 0x01, 0x02};
        AdvertisementPacket packet = new AdvertisementPacket();
        packet.advertisements.add(new BeaconAdvertisement(1000, "AA:BB:CC:DD:EE:01", raw, -67));

        // The high byte 0xE0 has its sign bit set, yet e000 is written as an unsigned 16-bit
        // value; 002d is the 45-byte total with three fields.
        assertEquals("002d" + "0001" + "00000000000003e8" + "03"
                + "01" + "0002" + "0043"
                + "09" + "0011" + ascii("AA:BB:CC:DD:EE:01")
                + "05" + "0004" + "e000" + "0102", hex(packet.toBytes()));
    }

    @Test
    public void wifiScanIsPackedInBssidOrderWithChannelAndSecurity() {
        WifiScanResults scan = new WifiScanResults();
        scan.lastSeen = 5;
        ScanResult open = new ScanResult();
        open.BSSID = "AA:BB:CC:DD:EE:02";
        open.SSID = "Bar";
        open.frequency = 5745;
        open.level = -75;
        open.capabilities = "[ESS]";
        ScanResult secured = new ScanResult();
        secured.BSSID = "00:11:22:33:44:55";
        secured.SSID = "Casa";
        secured.frequency = 2437;
        secured.level = -60;
        secured.capabilities = "[WPA2-PSK-CCMP]";
        scan.networks.add(scan.new NetworkEntry(open));
        scan.networks.add(scan.new NetworkEntry(secured));

        // The entry added second comes first, since 00:11:22:33:44:55 sorts before
        // AA:BB:CC:DD:EE:02. Each entry holds the BSSID without colons, a length-prefixed SSID,
        // the channel (2437 MHz is 06, 5745 MHz is 0x95 = 149), the level's magnitude (-60 as
        // 003c) and a security byte, 01 for WPA2 and 00 for open.
        assertEquals("0000000000000005" + "00000002"
                + ascii("001122334455") + "0004" + ascii("Casa") + "06" + "003c" + "01"
                + ascii("AABBCCDDEE02") + "0003" + ascii("Bar") + "95" + "004b" + "00", hex(scan.toBytes()));
    }

    @Test
    public void cellPacketCountsOnlyNonEmptyStrings() {
        CellSnapshot cell = new CellSnapshot();
        cell.timestamp = 7;
        cell.registered = true;
        cell.radioType = "LTE";
        cell.signalDbm = -95;
        cell.cellId = 258;
        cell.physicalId = 3;
        cell.channelNumber = 6300;
        CellSnapshotList list = new CellSnapshotList();
        list.cells.add(cell);

        // Five fields are counted: four numbers and the radio type, with unset strings neither
        // written nor counted. The signal -95 is written as 005f = 95, then 0x102 = 258 and 0x189c
        // = 6300; LTE comes last.
        assertEquals("002e" + "0001" + "0000000000000007" + "01" + "05"
                + "01" + "0002" + "005f"
                + "03" + "0004" + "00000102"
                + "04" + "0004" + "00000003"
                + "05" + "0004" + "0000189c"
                + "02" + "0003" + ascii("LTE"), hex(list.toBytes()));
    }

    @Test
    public void locationIsPackedInFixedPointWithMissingSpeedMarked() {
        LocationPacket packet = new LocationPacket();
        packet.timestamp = 9;
        Location location = new Location("gps");
        location.setLatitude(48.5);
        location.setLongitude(-2.25);
        location.setAltitude(35.5);
        location.setAccuracy(12.3f);
        location.setBearing(90);
        packet.location = location;

        // Coordinates are scaled by a million: 48.5 gives 0x02e40d20 = 48,500,000 and -2.25 gives
        // 0xffddaaf0, the two's complement of 2,250,000. Altitude 35.5 gives 0x8aac = 35,500,
        // bearing 90 gives 0x2328 = 9,000, and the unset speed is ffff.
        assertEquals("0000000000000009" + "0003" + ascii("gps") + "02e40d20" + "ffddaaf0" + "00008aac"
                + "0031" + "0000" + "ffff" + "2328", hex(packet.toBytes()));
    }
}
