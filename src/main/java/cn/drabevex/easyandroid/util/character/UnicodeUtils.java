package cn.drabevex.easyandroid.util.character;

import java.util.Locale;

public class UnicodeUtils {

    public static String encodeUnicode(String content) {
        char[] utfBytes = content.toCharArray();
        StringBuilder unicodeBytes = new StringBuilder();
        for (int i = 0; i < content.length(); i++) {
            char p = utfBytes[i];
            if (p < 10) {
                unicodeBytes.append("\\u000");
                unicodeBytes.append((int) p);
                continue;
            }

            Character.UnicodeBlock ub = Character.UnicodeBlock.of(p);
            if (ub == Character.UnicodeBlock.BASIC_LATIN) {
                //英文及数字等
                unicodeBytes.append(utfBytes[i]);
            } else if (ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) {
                //全角符号 or 半角符号
                unicodeBytes.append((char) (utfBytes[i] - 65248));
            } else {
                //其他语言
                String hexB = Integer.toHexString(0x10000 | utfBytes[i]).substring(1);
                String unicode = "\\u" + hexB;
                unicodeBytes.append(unicode.toLowerCase(Locale.CHINA));
            }

        }
        return unicodeBytes.toString();
    }

    public static String decodeUnicode(String str) {
        int len = str.length();
        StringBuilder outBuffer = new StringBuilder(len);
        for (int x = 0; x < len; ) {
            char aChar = str.charAt(x++);
            if (aChar == '\\') {
                aChar = str.charAt(x++);
                if (aChar == 'u') {
                    int value = 0;
                    for (int i = 0; i < 4; i++) {
                        aChar = str.charAt(x++);
                        switch (aChar) {
                            case '0':
                            case '1':
                            case '2':
                            case '3':
                            case '4':
                            case '5':
                            case '6':
                            case '7':
                            case '8':
                            case '9':
                                value = (value << 4) + aChar - '0';
                                break;
                            case 'A':
                            case 'B':
                            case 'C':
                            case 'D':
                            case 'E':
                            case 'F':
                                value = (value << 4) + 10 + aChar - 'A';
                                break;
                            case 'a':
                            case 'b':
                            case 'c':
                            case 'd':
                            case 'e':
                            case 'f':
                                value = (value << 4) + 10 + aChar - 'a';
                                break;
                            default:
                                throw new IllegalArgumentException("Malformed   \\uxxxx   encoding.");
                        }
                    }
                    outBuffer.append((char) value);
                } else {
                    if (aChar == 't')
                        aChar = '\t';
                    else if (aChar == 'r')
                        aChar = '\r';
                    else if (aChar == 'n')
                        aChar = '\n';
                    else if (aChar == 'f')
                        aChar = '\f';
                    outBuffer.append(aChar);
                }
            } else
                outBuffer.append(aChar);
        }
        return outBuffer.toString();
    }
}
