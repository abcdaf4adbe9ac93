package cn.drabevex.easyandroid.util;

/**
 * Checks for optional SDKs on the class path.
 */
public class ClassUtils {

    /**
     * Whether the class can be loaded, without running its static initializer.
     */
    public static boolean hasClass(String className) {
        try {
            Class.forName(className, false, ClassUtils.class.getClassLoader());
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
