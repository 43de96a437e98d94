package app.device.advertising;

/**
 * One length-type-data structure of a BLE advertisement.
 */
public class AdRecord {
    public final int length;
    public final int type;
    public final byte[] data;

    public AdRecord(int length, int type, byte[] data) {
        this.length = length;
        this.type = type;
        this.data = data;
    }

    /**
     * Length in bytes of the UUID that a record of this type starts with: 2 for the 16-bit UUID
     * lists (2, 3) and service data (22), 4 for the 32-bit ones (4, 5, 32), 16 for the 128-bit
     * ones (6, 7, 33).
     */
    public static int uuidLength(int type) {
        switch (type) {
            case 2:
            case 3:
            case 22:
                return 2;
            case 4:
            case 5:
            case 32:
                return 4;
            default:
                return 16;
        }
    }
}
