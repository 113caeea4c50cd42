/*
 * String checks shared by the SDK.
 */
package com.wa.sdk.common.utils;

public class StringUtil {
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
