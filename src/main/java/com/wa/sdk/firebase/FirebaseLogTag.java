/*
 * Log tag of the Firebase module. WAFirebaseCore.initialize replaces it with one that carries the
 * module version, before push and tracking start logging.
 */
package com.wa.sdk.firebase;

public class FirebaseLogTag {
    public static String tag = "WASDK_FIREBASE";
}
