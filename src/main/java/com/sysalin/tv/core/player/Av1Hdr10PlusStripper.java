/*
 * Removes from a buffer of AV1 OBUs every metadata OBU whose ITU-T T.35 payload starts with a
 * fixed five-byte prefix, and copies all other bytes in order into a caller's stream.
 * stripHdr10PlusObus first calls containsHdr10PlusObu, so input with no match, or with a header
 * that cannot be parsed before a match, returns -1 before anything is written. Both walks decode
 * each header the same way (forbidden bit, four-bit type, extension flag, optional LEB128 size)
 * and step to the next OBU by that size.
 */
package com.sysalin.tv.core.player;

import java.io.ByteArrayOutputStream;

final class Av1Hdr10PlusStripper {
    private static final int OBU_METADATA = 5;
    private static final int METADATA_TYPE_ITUT_T35 = 4;
    /**
     * Length of the prefix isHdr10PlusT35 compares; the metadata type byte comes before it.
     */
    private static final int T35_MIN_PAYLOAD = 5;

    private Av1Hdr10PlusStripper() {
    }

    /**
     * Returns -1 if nothing matches or parsing fails, else output.size(), which includes bytes the
     * stream already held. A failure after a match has been written still leaves those bytes in
     * output.
     */
    static int stripHdr10PlusObus(byte[] data, int length, ByteArrayOutputStream output) {
        if (!containsHdr10PlusObu(data, length)) return -1;

        // copyFrom is the first byte not yet written. With OBUs at 0-9, 10-29 (matched) and 30-39,
        // bytes 0-9 are written at the match and bytes 30-39 at the end.
        int copyFrom = 0;
        int pos = 0;
        while (pos < length) {
            int obuStart = pos;
            int header = data[pos++] & 0xFF;
            if ((header & 0x80) != 0) return -1; // OBU forbidden bit set
            // Example: header 0x2A gives type 5, no extension, size field present.
            int type = (header >> 3) & 0x0F;
            boolean hasSize = ((header >> 1) & 0x01) != 0;
            boolean hasExt = ((header >> 2) & 0x01) != 0;
            if (hasExt) {
                if (pos >= length) return -1;
                pos++;
            }
            int payloadSize;
            if (hasSize) {
                int size = 0;
                int factor = 0;
                boolean ok = false;
                // LEB128, least significant seven bits first, at most five bytes: 0x96 0x01 gives
                // 22 + 128 = 150. A fifth byte with bit 3 set reaches the sign bit and is rejected
                // below.
                while (pos < length && factor <= 28) {
                    int sb = data[pos++] & 0xFF;
                    size |= (sb & 0x7F) << factor;
                    if ((sb & 0x80) == 0) {
                        ok = true;
                        break;
                    }
                    factor += 7;
                }
                if (!ok) return -1;
                payloadSize = size;
            } else {
                // Without a size field the OBU runs to the buffer's end, so it must be last.
                payloadSize = length - pos;
            }
            if (payloadSize < 0) return -1;
            if (pos + payloadSize > length) return -1;

            int obuEnd = pos + payloadSize;
            // metadata type byte followed by at least the T.35 header
            if (type == OBU_METADATA && payloadSize >= T35_MIN_PAYLOAD + 1) {
                int metaType = data[pos] & 0xFF;
                if (metaType == METADATA_TYPE_ITUT_T35 && isHdr10PlusT35(data, pos + 1, payloadSize - 1)) {
                    output.write(data, copyFrom, obuStart - copyFrom);
                    copyFrom = obuEnd;
                }
            }
            pos = obuEnd;
        }

        output.write(data, copyFrom, length - copyFrom);
        return output.size();
    }

    /**
     * Stops at the first match, so OBUs after it are only checked during stripping.
     */
    private static boolean containsHdr10PlusObu(byte[] data, int length) {
        int pos = 0;
        while (pos < length) {
            int header = data[pos++] & 0xFF;
            if ((header & 0x80) != 0) return false;
            int type = (header >> 3) & 0x0F;
            boolean hasSize = ((header >> 1) & 0x01) != 0;
            boolean hasExt = ((header >> 2) & 0x01) != 0;
            if (hasExt) {
                if (pos >= length) return false;
                pos++;
            }
            int payloadSize;
            if (hasSize) {
                int size = 0;
                int factor = 0;
                boolean ok = false;
                while (pos < length && factor <= 28) {
                    int sb = data[pos++] & 0xFF;
                    size |= (sb & 0x7F) << factor;
                    if ((sb & 0x80) == 0) {
                        ok = true;
                        break;
                    }
                    factor += 7;
                }
                if (!ok) return false;
                payloadSize = size;
            } else {
                payloadSize = length - pos;
            }
            if (payloadSize < 0) return false;
            if (pos + payloadSize > length) return false;

            if (type == OBU_METADATA && payloadSize >= T35_MIN_PAYLOAD + 1) {
                int metaType = data[pos] & 0xFF;
                if (metaType == METADATA_TYPE_ITUT_T35 && isHdr10PlusT35(data, pos + 1, payloadSize - 1)) {
                    return true;
                }
            }
            pos += payloadSize;
        }
        return false;
    }

    private static boolean isHdr10PlusT35(byte[] data, int pos, int remaining) {
        if (remaining < T35_MIN_PAYLOAD) return false;
        if ((data[pos] & 0xFF) != 0xB5) return false;
        if ((data[pos + 1] & 0xFF) != 0x00) return false;
        if ((data[pos + 2] & 0xFF) != 0x3C) return false;
        if ((data[pos + 3] & 0xFF) != 0x00) return false;
        if ((data[pos + 4] & 0xFF) != 0x01) return false;
        return true;
    }
}
