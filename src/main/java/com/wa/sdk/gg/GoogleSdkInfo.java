/*
 * Holds the Google module's version string as a mutable static.
 */
package com.wa.sdk.gg;

public abstract class GoogleSdkInfo {
    public static String version = "GOOGLE4.9.0";
}
