package com.lanvifen.http.common.utils;

import java.util.Collection;
import java.util.Objects;

/**
 *    Function: 工具类
 */
public class Utils {
    /**
     * Returns the same object, so the check can be used inline; a null throws NullPointerException
     * carrying the message.
     */
    public static <T> T checkNotNull(T object, String message) {
        return Objects.requireNonNull(object, message);
    }

    /**
     * this CharSequence is empty.
     * @param str this CharSequence
     * @return true if this CharSequence is empty,false else.
     * @see CharSequence
     */
    public static boolean isEmpty(final CharSequence str) {
        // The literal text "null" also counts as empty, so a value that was turned into the string
        // "null" is treated like a missing one.
        return str == null || str.length() == 0 || str.equals("") || str.equals("null");
    }

    /**
     * this Collection is empty.
     * @param c this Collection
     * @return true if this Collection is empty,false else.
     * @see Collection
     */
    public static boolean isEmpty(final Collection c) {
        return c == null || c.isEmpty();
    }
}
