/*
 * Static, independent string helpers: an emptiness check, lowercase hex encoding of bytes,
 * human-readable byte sizes, capturing a stack trace as text, and encoding ints with the letters
 * A–Z as base-26 digits.
 */
package cn.drabevex.easyandroid.util.character;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Locale;

/**
 * 字符串工具类
 */
public class StringUtils {
    /**
     * 判断文本是否为空
     *
     * @param str
     * @return
     */
    public static boolean isText(String str) {
        // Whitespace-only strings count as text; only null and "" return false.
        return str != null && str.length() != 0;
    }

    /**
     * byte[]转16进制字符串
     *
     * @param bytes 数据
     * @return 字符串
     */
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder stringBuilder = new StringBuilder();
        for (byte aByte : bytes) {
            // Masking with 0xFF stops negative bytes from sign-extending: (byte) -1 gives "ff",
            // and 10 gives "a", which is padded to "0a".
            String s = Integer.toHexString(aByte & 0xFF);
            if (s.length() == 1) {
                stringBuilder.append('0');
            }
            stringBuilder.append(s);
        }
        return stringBuilder.toString();
    }

    /**
     * 格式化字节字符串
     *
     * @param size 多少Size
     * @return 格式化之后的字符串
     */
    public static String prettyBytes(long size) {
        String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        StringBuilder formatSize = new StringBuilder();

        int unit = 0;
        // Thresholds are powers of 1024, and decimal places grow with the unit: 1536 gives "1.5
        // KB" and 1048576 gives "1.00 MB"; negative sizes fall into this branch and print
        // unchanged.
        if (size < 1024) { //B
            formatSize.append(size);
        } else if (size < 1024 * 1024) { //KB
            formatSize.append(String.format(Locale.US, "%.1f", ((double) size / 1024)));
            unit = 1;
        } else if (size < 1024 * 1024 * 1024) { //MB
            formatSize.append(String.format(Locale.US, "%.2f", ((double) size / (1024 * 1024))));
            unit = 2;
        } else if (size < 1024L * 1024L * 1024L * 1024L) { //GB
            formatSize.append(String.format(Locale.US, "%.3f", (double) size / (1024 * 1024 * 1024)));
            unit = 3;
        } else { //TB
            formatSize.append(String.format(Locale.US, "%.4f", (double) size / (1024L * 1024L * 1024L * 1024L)));
            unit = 4;
        }
        return formatSize.append(' ').append(units[unit]).toString();
    }

    public static String exceptionToString(Throwable e) {
        // A null throwable gives null, not an empty string.
        if (e == null) return null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // The trace is written into the in-memory stream, and bos.toString decodes it with the
            // platform default charset.
            e.printStackTrace(new PrintStream(bos));
        } finally {
            try {
                bos.close();
            } catch (Exception ex) {
                ex.printStackTrace();
                System.gc();
            }
        }
        return bos.toString();
    }

    public static String parse10To26(int record) {
        final StringBuilder dickRecord = new StringBuilder();
        //如果是0的话   按照26拼接应该是A
        if(record == 0){
            return "" + "ABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(0);
        }
        // Digits are produced least significant first and inserted at the front, with 'A' as zero:
        // 27 takes carry 1 ('B'), then record 1 ('B'), giving "BB"; negative input returns "".
        while (record > 0){
            if(record < 26){
                dickRecord.insert(0,"ABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(record));
                break;
            }
            else {
                int carry = record % 26;
                dickRecord.insert(0,"ABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(carry));
                record = (record - carry) / 26;
            }
        }
        return dickRecord.toString();
    }
}
