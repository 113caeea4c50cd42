/*
 * Version of the Firebase module, set by WAFirebaseCore.initialize.
 */
package com.wa.sdk.firebase;

public class FirebaseVersion {
    public static String version = "";
}
