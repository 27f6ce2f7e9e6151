/*
 * Converts between hex text and byte arrays, two hex digits per byte.
 */
package com.evtevik.mpulib.util;

public class ByteUtil {

    /**
     * "00A4" gives {0x00, (byte) 0xA4}.
     */
    public static byte[] hexStr2Bytes(String hexStr) {
        // Length / 2 rounds down, so an odd-length string drops its last digit; a non-hex pair
        // makes parseInt throw NumberFormatException.
        byte[] bytes = new byte[hexStr.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hexStr.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /**
     * Two upper-case hex digits a byte.
     */
    public static String bytes2HexStr(byte[] bytes) {
        StringBuilder hexStr = new StringBuilder();
        for (byte b : bytes) {
            hexStr.append(byte2HexStr(b));
        }
        return hexStr.toString();
    }

    public static String byte2HexStr(byte b) {
        // & 0xFF turns (byte) 0xA4 into 164, which prints as A4.
        return String.format("%02X", b & 0xFF);
    }
}
