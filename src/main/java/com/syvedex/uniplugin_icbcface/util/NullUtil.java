/*
 * True for null or an empty string; whitespace counts as content.
 */
package com.syvedex.uniplugin_icbcface.util;

public class NullUtil {

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
