/*
 * Null-tolerant checks where null counts as blank or empty. isBlank trims first, removing only
 * characters up to U+0020, so "  " is blank while " a " is not.
 */
package shz;

import java.util.Collection;

/**
 * 校验工具
 */
public final class Validator {
    private Validator() {
    }

    /**
     * @return 为null或仅含空白字符
     */
    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static boolean nonBlank(String s) {
        return !isBlank(s);
    }

    public static boolean isEmpty(byte[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean nonEmpty(Object[] array) {
        return array != null && array.length > 0;
    }
}
