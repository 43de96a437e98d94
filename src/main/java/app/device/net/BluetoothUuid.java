/*
 * Wraps a ParcelUuid and derives a short value when the UUID sits on the Bluetooth base UUID, so
 * it can be written in 2, 4 or 16 bytes. A shortValue of -1 marks a full 128-bit UUID, and
 * isValid, isSixteenBit, getByteLength, toBytes and toString all branch on it. fromBytes does the
 * reverse, rebuilding a ParcelUuid from 2, 4 or 16 big-endian bytes.
 */
package app.device.net;

import android.os.ParcelUuid;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.UUID;

import app.common.util.PermissionUtils;

public class BluetoothUuid {
    public ParcelUuid uuid;
    public Long shortValue;

    public BluetoothUuid(ParcelUuid uuid) {
        this.uuid = uuid;
        // UUIDs built on the Bluetooth base UUID keep their short form, others get -1
        Long decodedShort = Long.valueOf(-1);
        // Example: "0000180d-0000-1000-8000-00805f9b34fb" has the base suffix from index 8, so its
        // first eight hex digits "0000180d" parse to 6157.
        if (uuid.toString().substring(8).equalsIgnoreCase("-0000-1000-8000-00805f9b34fb")) {
            decodedShort = Long.valueOf(Long.parseLong(uuid.toString().substring(0, 8), 16));
        }
        shortValue = decodedShort;
    }

    public static ParcelUuid fromBytes(byte[] uuidBytes) {
        String stringUuid;
        String prefix;
        int length = uuidBytes.length;
        // Example: bytes {0x18, 0x0D} give short 0x180D, formatted "0000180D" and completed with
        // the base suffix below.
        if (length == 2) {
            prefix = "0000%04X";
            stringUuid = String.format(prefix, Short.valueOf(ByteBuffer.wrap(uuidBytes).getShort()));
        } else if (length == 4) {
            prefix = "%04x";
            stringUuid = String.format(prefix, Integer.valueOf(ByteBuffer.wrap(uuidBytes).getInt()));
        } else {
            // Any other length is read as a full UUID: bytes 0-7 big-endian form the most
            // significant half and bytes 8-15 the least significant half.
            return new ParcelUuid(new UUID(ByteBuffer.wrap(uuidBytes).getLong(), ByteBuffer.wrap(Arrays.copyOfRange(uuidBytes, 8, 16)).getLong()));
        }
        stringUuid = stringUuid + "-0000-1000-8000-00805f9b34fb";
        return ParcelUuid.fromString(stringUuid);
    }

    /**
     * Yields 2 for short values below 65536, 4 for larger short values, and 16 when there is no
     * short value.
     */
    public int getByteLength() {
        int len = isSixteenBit() ? 2 : 16;
        if (isValid() && !isSixteenBit()) {
            return 4;
        }
        return len;
    }

    public boolean isValid() {
        return shortValue.longValue() != -1;
    }

    public boolean isSixteenBit() {
        // Values from 65536 up still count as valid but take the 4-byte form.
        return isValid() && shortValue.longValue() < Math.pow(2.0d, 16.0d);
    }

    /**
     * Bytes are big-endian (ByteBuffer's default order) and their length always matches
     * getByteLength.
     */
    public byte[] toBytes() {
        if (isSixteenBit()) {
            short sv = shortValue.shortValue();
            ByteBuffer shortBuffer = ByteBuffer.allocate(2);
            shortBuffer.putShort(sv);
            byte[] shortBytes = shortBuffer.array();
            PermissionUtils.validate(shortBytes);
            return shortBytes;
        }
        if (isValid() && !isSixteenBit()) {
            int iv = shortValue.intValue();
            ByteBuffer intBuffer = ByteBuffer.allocate(4);
            intBuffer.putInt(iv);
            byte[] intBytes = intBuffer.array();
            PermissionUtils.validate(intBytes);
            return intBytes;
        } else {
            byte[] fullBytes = ByteBuffer.wrap(new byte[16]).putLong(uuid.getUuid().getMostSignificantBits()).putLong(uuid.getUuid().getLeastSignificantBits()).array();
            PermissionUtils.validate(fullBytes);
            return fullBytes;
        }
    }

    @Override
    public String toString() {
        // Short forms print as 4 or 8 lowercase hex digits, e.g. 6157 prints as "180d".
        if (!isValid()) {
            return uuid.toString();
        }
        if (isSixteenBit()) {
            return String.format("%04x", shortValue);
        }
        return String.format("%08x", shortValue);
    }
}
