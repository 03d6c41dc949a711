/*
 * Converts between bytes, hex strings, binary strings and numbers. Hex output is always uppercase.
 * byteArrayToInt parses through hexStringToBytes, and the padding helpers back the number-to-hex
 * formatters.
 */
package com.welrinor.yixuebangbang.midatix.utils;

public class HexUtil {

    /**
     * 字节数组转为16进制字符串
     *
     * @param b byte[] 需要转换的字节数组
     * @return String 16进制字符串
     */
    public static String bytesToHexString(byte[] b) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (b == null || b.length <= 0) {
            return "";
        }
        for (int i = 0; i < b.length; i++) {
            // Masking gives 0 to 255, and a single digit gets a leading zero, so {0x0A,
            // (byte)0xFF} becomes "0AFF"; null or empty input gives "".
            int v = b[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString().toUpperCase();
    }

    /**
     * 16进制字符串转为字节数组
     *
     * @param hexString String 16进制字符串
     * @return byte[] 字节数组
     */
    public static byte[] hexStringToBytes(String hexString) {
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        hexString = hexString.toUpperCase();
        // Two characters make one byte, so an odd trailing character is dropped: "ABC" gives the
        // single byte 0xAB. Lowercase input works because of the toUpperCase call above.
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            d[i] = (byte) (hexCharToByte(hexChars[pos]) << 4 | hexCharToByte(hexChars[pos + 1]));
        }
        return d;
    }

    private static byte hexCharToByte(char c) {
        // The digit's position in the table is its nibble value.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /**
     * Reads the bytes big-endian; only the first byte is sign-extended before the shift. "7F" gives
     * 127, "80" gives -128, and "01FF" gives 511.
     */
    public static int byteArrayToInt(String hexStr) {
        byte[] b = hexStringToBytes(hexStr);
        if (b == null || b.length == 0)
            return 0;
        int len = b.length;
        int r = 0;
        for (int i = 0; i < b.length; i++) {
            r |= (i == 0 ? b[i] : b[i] & 0xFF) << (len - i - 1) * 8;
        }
        return r;
    }

    public static String intToHex(int n, int paddingCount) {
        String s = Integer.toHexString(n);
        // Pads to paddingCount bytes of digits but never truncates: intToHex(10, 2) gives "000A",
        // and intToHex(0x1234, 1) gives "1234".
        s = padLeft(s, paddingCount * 2, '0');
        return s.toUpperCase();
    }

    /**
     * 把16进制字符串的测试结果转为2进制字符串
     *
     * @param hex
     * @return
     */
    public static String hexToBinary(String hex) {
        // Each hex digit becomes four zero-filled bits, so "A5" gives "10100101"; null or
        // odd-length input returns null.
        if (hex == null || hex.length() % 2 != 0) {
            return null;
        }
        String bin = "";
        String binFragment = "";
        for (int i = 0; i < hex.length(); i++) {
            binFragment = Integer.toBinaryString(Integer.parseInt(
                    hex.substring(i, i + 1), 16));
            binFragment = "0000" + binFragment;
            binFragment = binFragment.substring(binFragment.length() - 4);
            bin += binFragment;
        }
        return bin;
    }

    public static String longToHex(long n, int paddingCount) {
        String s = Long.toHexString(n);
        s = padLeft(s, paddingCount * 2, '0');
        return s.toUpperCase();
    }

    public static String longToHex(long n) {
        String s = Long.toHexString(n);
        // Prefixes one zero to reach whole bytes: 0xABC gives "0ABC".
        if (s.length() % 2 != 0) {
            s = "0" + s;
        }
        return s.toUpperCase();
    }

    public static String bytes2AssciiStr(byte[] bs) {
        if (bs == null || bs.length == 0)
            return "";
        StringBuffer stringBuilder = new StringBuffer();
        for (byte b : bs) {
            // Each byte is cast straight to a char, so bytes 0x00 to 0x7F map to the same ASCII
            // characters.
            stringBuilder.append((char) b);
        }
        return stringBuilder.toString();
    }

    public static String padLeft(String s, int len, char c) {
        int pl = len - s.length();
        // Strings already at or beyond len come back unchanged; padLeft("7", 4, '0') gives "0007".
        if (pl <= 0) {
            return s;
        }
        char[] charbuff = new char[len];
        char[] cs = s.toCharArray();
        System.arraycopy(cs, 0, charbuff, pl, s.length());
        for (int i = 0; i < pl; i++) {
            charbuff[i] = c;
        }
        return new String(charbuff);
    }

    public static String padRight(String s, int len, char c) {
        int l = s.length();
        int pl = len - l;
        if (pl <= 0) {
            return s;
        }
        char[] data = new char[len];
        System.arraycopy(s.toCharArray(), 0, data, 0, l);
        for (int i = l; i < len; i++) {
            data[i] = c;
        }
        return new String(data);
    }

    /**
     * Inverts the low 8 bits and returns two hex digits: 5 is 00000101, inverted 11111010, which
     * is 250, giving "FA".
     */
    public static String reverseNum(int negative1) {
        String bin = padLeft(Integer.toBinaryString(negative1), 8, '0');
        char[] data = new char[bin.length()];
        for (int i = 0; i < data.length; i++) {
            if (bin.charAt(i) == '0')
                data[i] = '1';
            else
                data[i] = '0';
        }
        String dataStr = new String(data);
        dataStr = padLeft(dataStr, 8, '0');
        return HexUtil.intToHex(Integer.parseInt(dataStr, 2), 1);
    }
}
