/*
 * Collects Wi-Fi access points as NetworkEntry items in a TreeSet keyed by BSSID, so a repeated
 * BSSID is stored once and iteration runs in ascending BSSID order. toBytes packs lastSeen, a
 * count and every entry into a big-endian binary record. writeToParcel and the Parcel constructor
 * carry scanTime and the entries between Android components. NetworkEntry turns a platform
 * ScanResult into a channel number, a colon-free BSSID, a level and a three-state security code.
 */
package app.beacon;

import android.net.wifi.ScanResult;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * Set of Wi-Fi scan results, serializable to bytes and parcelable.
 *
 */
public class WifiScanResults extends BasePacket implements Parcelable {

    public static final int contentsId = WifiScanResults.class.hashCode();

    /**
     * Ordering and duplicate detection come from NetworkEntry.compareTo, so adding an entry whose
     * BSSID is already present leaves the set unchanged.
     */
    public TreeSet<NetworkEntry> networks = new TreeSet<NetworkEntry>();
    public long scanTime = 0L;
    public long lastSeen = 0L;

    public WifiScanResults() {
        super();
        scanTime = 0L;
        networks.clear();
        lastSeen = 0;
    }




    public byte[] toBytes() {
        byte[] bytes = null;
        int size = 8; // Prefix

        // A capacity estimate only; the stream grows past it if entries are longer.
        if (networks != null)
            size += (networks.size() * 51); // Size of each record

        ByteArrayOutputStream bas = new ByteArrayOutputStream(size + 4);
        DataOutputStream output = new DataOutputStream(bas);
        try {
            // Layout: lastSeen, entry count, then per entry the BSSID bytes, a 2-byte SSID length,
            // the SSID bytes, a channel byte, a 2-byte signal magnitude and a security byte.
            output.writeLong(lastSeen); //long (8 bytes)

            if (networks != null) {
                output.writeInt(networks.size()); //int (4 bytes)

                for (Iterator<NetworkEntry> it = networks.iterator(); it.hasNext(); ) {
                    Object objectAt = it.next();
                    if (objectAt instanceof NetworkEntry) {
                        NetworkEntry netEntry = (NetworkEntry) objectAt;

                        // Written at its stored length, one byte per char; entries built from a
                        // ScanResult carry 12 chars.
                        output.writeBytes(netEntry.bssid); //String (12 bytes)

                        //Limiting SSID size to 32 chars
                        if (netEntry.ssid.length() > 32)
                            netEntry.ssid = netEntry.ssid.substring(0, 32);

                        // The truncation above edits the entry inside the set, so its SSID stays
                        // at most 32 chars afterwards; BSSID order is unaffected.
                        output.writeShort((short) netEntry.ssid.length()); //short (2 bytes)
                        output.writeBytes(netEntry.ssid);

                        // writeByte keeps the low 8 bits. The frequency mapping yields at most
                        // channel 165.
                        output.writeByte(netEntry.channel);
                        // Level stored as a magnitude, so -72 is written as 72.
                        output.writeShort((short) Math.abs(netEntry.level));

                        output.writeByte(netEntry.security);
                    }
                }
            } else {
                // A null set still yields a valid record, with a zero count.
                output.writeInt(0); //int (4 bytes)
            }

            output.flush();
            output.close();
        } catch (IOException ex) {
            return bytes;
        }

        return bas.toByteArray();
    }



    /**
     * Returns the strongest mode named in capabilities, testing WPA2 before WPA before WEP because
     * "WPA2" also contains "WPA"; e.g. "[WPA-PSK-TKIP][WPA2-PSK-CCMP][ESS]" gives "WPA2". Null
     * capabilities give null, and no match gives "Open".
     */
    public static String getSecurity(ScanResult wifiScanResults) {
        String capabilities = wifiScanResults.capabilities;
        if (capabilities == null) {
            return null;
        }
        String[] securityModes = {"WEP", "WPA", "WPA2"};
        for (int i = securityModes.length - 1; i >= 0; i--) {
            if (capabilities.contains(securityModes[i])) {
                return securityModes[i];
            }
        }

        return "Open";
    }

    public int size() {
        return networks.size();
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; lastSeen is not in the parcel,
     * so it stays 0 here.
     */
    public WifiScanResults(Parcel in) {

        networks.clear();
        scanTime = 0L;
        lastSeen = 0;

        scanTime = in.readLong();

        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            NetworkEntry entry = new NetworkEntry();

            entry.ssid = in.readString();
            entry.bssid = in.readString();
            entry.level = in.readInt();
            entry.channel = in.readInt();
            entry.security = in.readInt();

            networks.add(entry);
        }
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(scanTime);
        dest.writeInt(this.size());

        for (Iterator<NetworkEntry> it = networks.iterator(); it.hasNext(); ) {
            NetworkEntry netEntry = it.next();
            dest.writeString(netEntry.ssid);
            dest.writeString(netEntry.bssid);
            dest.writeInt(netEntry.level);
            dest.writeInt(netEntry.channel);
            dest.writeInt(netEntry.security);
        }
    }

    public static final Parcelable.Creator<WifiScanResults> CREATOR = new Parcelable.Creator<WifiScanResults>() {
        public WifiScanResults createFromParcel(Parcel in) {
            return new WifiScanResults(in);
        }

        public WifiScanResults[] newArray(int size) {
            return new WifiScanResults[size];
        }
    };

    /**
     * A non-static inner class, so each entry is created in the context of a WifiScanResults
     * instance; equality, hash and order all use the BSSID alone.
     */
    public class NetworkEntry implements Comparable {

        public int security = 2; // 0 = Open; 1 = secured; 2 = unknown

        public int channel = 0;
        public String ssid = "";
        public String bssid = "";
        public int level = 0;

        public NetworkEntry() {
            super();
        }

        /**
         * A null ScanResult leaves every field at its default: channel 0, empty SSID and BSSID,
         * level 0, security 2.
         */
        public NetworkEntry(ScanResult wifiEntry) {
            super();

            int chan = 0;
            if (wifiEntry != null) {
                // Collect the channel info
                int wifiFreq = wifiEntry.frequency;

                // Maps MHz to a channel number. On 2.4 GHz it is (f - 2407) / 5 rounded, so 2437
                // gives 6. On 5 GHz, 5240 gives 36 + 4 * 3 = 48 and 5745 gives 100 + 4 * 12 + 1 = 149.
                // Integer division floors in-between values. Frequencies between 5320 and 5500
                // give 100, and those above 5825 give 0.
                if (wifiFreq <= 2412)
                    // 2.4 GHz
                    chan = 1;
                else if (wifiFreq <= 2474)
                    // 2.4 GHz
                    chan = Math.round(0.2f * (wifiFreq - 2407));
                else if (wifiFreq <= 2484)
                    // 2.4 GHz
                    chan = 14;
                else if (wifiFreq <= 5180)
                    // 5 GHz
                    chan = 36;
                else if (wifiFreq <= 5320)
                    // 5 GHz
                    chan = 36 + (4 * ((wifiFreq - 5180) / 20));
                else if (wifiFreq <= 5500)
                    // 5 GHz
                    chan = 100;
                else if (wifiFreq <= 5825)
                    // 5 GHz
                    chan = 100 + (4 * ((wifiFreq - 5500) / 20)) + (wifiFreq >= 5745 ? 1 : 0);
                else
                    chan = 0;

                channel = chan;

                ssid = wifiEntry.SSID;
                // Strips colons, then keeps 12 chars, e.g. "aa:bb:cc:dd:ee:ff" becomes
                // "aabbccddeeff"; needs a non-null BSSID with at least 12 characters left, else it
                // throws.
                bssid = wifiEntry.BSSID.replaceAll(":", "").substring(0, 12);
                level = wifiEntry.level;
                // Null capabilities map to 2, "Open" to 0, and any WEP or WPA mode to 1.
                security = getSecurity(wifiEntry) != null ? (!getSecurity(wifiEntry).contains("Open") ? 1 : 0) : 2;
            }
        }

        /**
         * Casts without checking, so comparing with a non-entry throws ClassCastException; order
         * is plain String order of the BSSIDs.
         */
        public int compareTo(Object obj) {
            NetworkEntry entry = (NetworkEntry) obj;

            return bssid.compareTo(entry.bssid);
        }

        @Override
        public int hashCode() {
            return this.bssid.hashCode();
        }

        public boolean equals(Object obj) {
            return obj instanceof NetworkEntry && this.bssid.equals(((NetworkEntry) obj).bssid);
        }
    }

}
