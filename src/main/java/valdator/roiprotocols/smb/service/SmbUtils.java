/*
 * Static helpers for packing and unpacking protocol fields: little-endian integers of 2, 4 and 8
 * bytes, single-byte and UTF-16LE strings that end at a zero, alignment of offsets, zero and space
 * padding, byte comparisons and a stream read that fills a whole buffer. None of them keep state;
 * each works only on the array, offset and values passed in.
 */
package valdator.roiprotocols.smb.service;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;

/**
 * This class contains shared functionality
 * used by several classes in this package.
 */
public class SmbUtils {

    /**
     * Produces lowercase hex padded on the left: padHexString(255, 4) gives "00ff"; longer hex is
     * returned unchanged.
     */
    static String padHexString(int i, int n) {
        return zeroPad(Integer.toHexString(i), n);
    }

    static String padHexString(long k, int n) {
        return zeroPad(Long.toHexString(k), n);
    }

    static String zeroPad(String s, int n) {
        while (s.length() < n) {
            int d = n - s.length();
            if (d > "0000000000000000".length()) {
                d = "0000000000000000".length();
            }
            // At most sixteen zeros are added per pass, so n = 20 for "1" adds 16 zeros and then 3
            // more.
            s = "0000000000000000".substring(0, d) + s;
        }
        return s;
    }

    /**
     * Reads until <tt>b</tt> is full or the stream ends.
     * Returns -1 if nothing could be read.
     */
    public static final int read(InputStream in, byte[] b) throws IOException, SocketTimeoutException {
        final int len = b.length;
        int n = 0;
        // Keeps reading because one read may return fewer bytes than requested.
        while (n < len) {
            int count = in.read(b, n, len - n);
            if (count < 0) {
                // -1 is returned only when the stream ends before any byte arrives; otherwise the
                // partial count is returned, so a caller must compare the result with b.length. An
                // empty array returns 0 without reading.
                return (n <= 0) ? -1 : n;
            }
            n += count;
        }
        return n;
    }

    /**
     * Pad a string to the given length.
     * Spaces will be added if len is greater the length
     * of s.
     */
    static String padString(String s, int len) {
        // A string longer than len is not cut but gets one trailing space: padString("abcdef", 3)
        // gives "abcdef ".
        if (s.length() > len) {
            return s + " ";
        } else {
            if (len - s.length() > "                                                                    ".length()) {
                // Padding is capped at the length of the space literal; padString("ab", 5) gives
                // "ab   ", and a string already of length len is returned unchanged.
                len = s.length() + "                                                                    ".length();
            }
            return s + "                                                                    ".substring(0, len - s.length());
        }
    }

    /**
     * Get a 16 bit short from a byte array.
     */
    static int byteToShort(byte[] data, int ptr) {
        // Little-endian: bytes 0x34, 0x12 give 0x1234.
        return (data[ptr] & 0xFF) + ((data[ptr + 1] & 0xFF) << 8);
    }

    static int compareBytes(byte[] d1, int ptr1, byte[] d2, int ptr2, int len) {
        for (int t = 0; t < len; t++) {
            if (d1[ptr1 + t] != d2[t + ptr2]) {
                // Bytes compare as signed values, so 0x80 (-128) sorts below 0x7F and yields -1.
                return d1[ptr1 + t] >= d2[t + ptr2] ? 1 : -1;
            }
        }
        return 0;
    }

    static int compateBytes(byte[] d1, int ptr1, int[] d2, int ptr2, int len) {
        for (int t = 0; t < len; t++) {
            // Unlike compareBytes, the byte is taken as unsigned against an int array, so 0x80
            // compares as 128 and yields 1 against 0x7F.
            if ((d1[ptr1 + t] & 0xFF) != d2[t + ptr2]) {
                return (d1[ptr1 + t] & 0xFF) >= d2[t + ptr2] ? 1 : -1;
            }
        }
        return 0;
    }

    /**
     * Get a non-unicode string from the given byte array, ending at the
     * first zero byte or at the end of the array.
     */
    public static String byteToString(byte[] src, int src_offset) {
        int r = 0;
        // Stops at the first zero byte or the array end, so a missing terminator still gives a
        // string; the bytes are decoded with the platform default charset.
        while (src_offset + r < src.length && src[src_offset + r] != '\0') {
            r++;
        }
        return new String(src, src_offset, r);
    }

    public static void shortToByte(byte[] dst, int i, int k) {
        // Stores the low 16 bits of k, low byte first.
        dst[i] = (byte) (k & 0xFF);
        dst[i + 1] = (byte) ((k >> 8) & 0xFF);
    }

    public static void intToByte(byte[] dst, int i, long k) {
        // Writes the low 32 bits little-endian: 0x12345678 becomes 78 56 34 12.
        dst[i] = (byte) (k & 0xFF);
        dst[i + 1] = (byte) ((k >> 8) & 0xFF);
        dst[i + 2] = (byte) ((k >> 16) & 0xFF);
        dst[i + 3] = (byte) ((k >> 24) & 0xFF);
    }

    public static void longToByte(byte[] dst, int i, long k) {
        // Writes all 64 bits little-endian, lowest byte at index i.
        dst[i] = (byte) (k & 0xFF);
        dst[i + 1] = (byte) ((k >> 8) & 0xFF);
        dst[i + 2] = (byte) ((k >> 16) & 0xFF);
        dst[i + 3] = (byte) ((k >> 24) & 0xFF);
        dst[i + 4] = (byte) ((k >> 32) & 0xFF);
        dst[i + 5] = (byte) ((k >> 40) & 0xFF);
        dst[i + 6] = (byte) ((k >> 48) & 0xFF);
        dst[i + 7] = (byte) ((k >> 56) & 0xFF);
    }

    /**
     * Write a unicode (UTF-16LE) string to the given byte array.
     *
     * @param dst    destination byte array
     * @param dstIdx offset in dst to begin writing
     * @param src    source string
     * @return the number of bytes written (no null
     * terminator is written)
     */
    public static int unicodeToByte(byte[] dst, int dstIdx, String src) {

        int ps = dstIdx;
        for (int i = 0; i < src.length(); i++) {
            char ch = src.charAt(i);
            // Each char takes two bytes, low byte first: "AB" becomes 41 00 42 00 and the method
            // returns 4.
            dst[ps++] = (byte) (ch & 0xFF);
            dst[ps++] = (byte) ((ch >> 8) & 0xFF);
        }
        return ps - dstIdx;
    }

    /**
     * Create a non-unicode string in a new byte array.
     */
    public static byte[] stringToByte(String src) {
        // One extra byte is allocated for the zero terminator written by the overload below.
        byte[] dst = new byte[src.length() + 1];
        stringToByte(dst, 0, src);
        return dst;
    }

    public static int stringToByte(byte[] dst, int dst_offset, String src) {
        int d = 0;
        for (d = 0; d < src.length(); d++) {
            // Only the low 8 bits of each char are kept, so characters above 0xFF lose their high
            // byte.
            dst[dst_offset + d] = (byte) src.charAt(d);
        }
        dst[dst_offset + d] = 0;
        // The returned count includes the terminator: "abc" writes 4 bytes and returns 4.
        return d + 1;
    }

    public static int byteToInt(byte[] src, int src_offset) {
        int c0 = src[src_offset++] & 0xFF;
        int c1 = src[src_offset++] & 0xFF;
        int c2 = src[src_offset++] & 0xFF;
        int c3 = src[src_offset] & 0xFF;

        // The top byte is shifted into the sign bit, so bytes FF FF FF FF give -1.
        return c0 + (c1 << 8) + (c2 << 16) + (c3 << 24);
    }

    public static long byteToUInt(byte[] src, int src_offset) {
        int c0 = src[src_offset++] & 0xFF;
        int c1 = src[src_offset++] & 0xFF;
        int c2 = src[src_offset++] & 0xFF;
        // Making the top byte a long promotes the sum to long, so FF FF FF FF gives 4294967295
        // instead of -1.
        long c3 = src[src_offset] & 0xFF;

        return c0 + (c1 << 8) + (c2 << 16) + (c3 << 24);
    }

    public static int alignOnShort(int pos) {
        // Rounds an odd offset up by one: 5 gives 6 and 6 stays 6.
        return pos + (pos & 1);
    }

    public static String byteToUnicode(byte[] src, int src_offset) {
        int c0, c1;
        char ch;

        StringBuffer sb = new StringBuffer(32);
        // Reads UTF-16LE chars until a zero char or until fewer than two bytes remain, so a
        // trailing odd byte is ignored.
        while (src_offset <= src.length - 2) {
            c0 = src[src_offset++] & 0xFF;
            c1 = src[src_offset] & 0xFF;
            ch = (char) (((c1 << 8) & 0xFF00) | c0);
            if (ch == '\0') {
                break;
            }
            sb.append(ch);
            src_offset++;
        }
        return sb.toString();
    }

    static int alignOnInt(int pos) {
        if ((pos & 0x03) != 0) {
            // Subtraction binds tighter than &, so this adds (4 - pos) & 3, the gap to the next
            // multiple of four: 5 gives 8 and 6 gives 8.
            pos += 4 - pos & 0x03;
        }
        return pos;
    }

    static int alignOnLong(int pos) {
        if ((pos & 0x07) != 0) {
            // Likewise adds (8 - pos) & 7: 9 gives 16 and 12 gives 16.
            pos += 8 - pos & 0x07;
        }
        return pos;
    }

    public static long byteToLong(byte[] src, int src_offset) {
        long c0 = src[src_offset++] & 0xFFL;
        long c1 = src[src_offset++] & 0xFFL;
        long c2 = src[src_offset++] & 0xFFL;
        long c3 = src[src_offset++] & 0xFFL;

        // Each half is assembled in long arithmetic, so a set top bit in the low half cannot turn
        // negative before the halves are combined.
        long loval = c0 + (c1 << 8) + (c2 << 16) + (c3 << 24);

        c0 = src[src_offset++] & 0xFFL;
        c1 = src[src_offset++] & 0xFFL;
        c2 = src[src_offset++] & 0xFFL;
        c3 = src[src_offset] & 0xFFL;

        long hival = c0 + (c1 << 8) + (c2 << 16) + (c3 << 24);

        return loval + (hival << 32);
    }

    public static String byteToUnicode(byte[] src, int src_offset, int max_len) {
        int c0, c1;
        char ch;

        StringBuffer sb = new StringBuffer(32);
        // Same decoding as the two-argument form, but it also stops once max_len chars have been
        // collected.
        while (sb.length() < max_len && src_offset <= src.length - 2) {
            c0 = src[src_offset++] & 0xFF;
            c1 = src[src_offset] & 0xFF;
            ch = (char) (((c1 << 8) & 0xFF00) | c0);
            if (ch == '\0') {
                break;
            }
            sb.append(ch);
            src_offset++;
        }
        return sb.toString();
    }

    /**
     * Returns the long name as given, so any caller expecting an abbreviated form receives the
     * full name.
     */
    public static String generateShortName(String longName) {
        //TODO implement shortname (sub-optimal)
        return longName;
    }

}
