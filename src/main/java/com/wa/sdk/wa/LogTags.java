/*
 * Log tag shared by the SDK's own screens in this package.
 */
package com.wa.sdk.wa;

public class LogTags {
    public static final String TAG = "WASDK_WA";
}
