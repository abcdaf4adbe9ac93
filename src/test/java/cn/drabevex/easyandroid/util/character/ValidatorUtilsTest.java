/*
 * Pins ValidatorUtils' password and mobile rules at their edges. Passwords are accepted at 6 and
 * at 20 characters and refused at 5 and 21, with a space, when empty, or when null. Mobiles must
 * be exactly 11 digits whose first two are 13 through 19, with no country prefix and no null.
 */
package cn.drabevex.easyandroid.util.character;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules the sign-up, password and address screens check their input with. */
public class ValidatorUtilsTest {

    @Test
    public void passwordsAreSixToTwentyCharactersWithoutSpaces() {
        assertTrue(ValidatorUtils.isPassword("abc123"));
        assertTrue(ValidatorUtils.isPassword("12345678901234567890"));
        assertFalse(ValidatorUtils.isPassword("12345"));
        assertFalse(ValidatorUtils.isPassword("123456789012345678901"));
        assertFalse(ValidatorUtils.isPassword("abc 123"));
        assertFalse(ValidatorUtils.isPassword(""));
        assertFalse(ValidatorUtils.isPassword(null));
    }

    @Test
    public void mobilesAreElevenDigitsFrom13To19() {
        assertTrue(ValidatorUtils.isMobile("13800138000"));
        assertTrue(ValidatorUtils.isMobile("19912345678"));
        // A first pair of 12 is just below the accepted range.
        assertFalse(ValidatorUtils.isMobile("12800138000"));
        assertFalse(ValidatorUtils.isMobile("1380013800"));
        assertFalse(ValidatorUtils.isMobile("138001380000"));
        // The plus sign and country code make this fail even though the rest is a valid number.
        assertFalse(ValidatorUtils.isMobile("+8613800138000"));
        assertFalse(ValidatorUtils.isMobile(null));
    }
}
