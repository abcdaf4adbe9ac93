package cn.drabevex.easyandroid.util.character;

import java.util.regex.Pattern;

/**
 * Input checks for account forms.
 */
public class ValidatorUtils {
    /**
     * Mainland mobile number: 11 digits starting with 1 and a second digit from 3 to 9.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    /**
     * Login password: 6 to 20 characters, no whitespace.
     */
    private static final Pattern PASSWORD = Pattern.compile("^\\S{6,20}$");

    public static boolean isMobile(String text) {
        return text != null && MOBILE.matcher(text).matches();
    }

    public static boolean isPassword(String text) {
        return text != null && PASSWORD.matcher(text).matches();
    }
}
