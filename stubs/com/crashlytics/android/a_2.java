// Stand-in for the Crashlytics kit, under the shrunken name a_2 this app calls. A plain local
// stand-in: nothing is reported anywhere; the user details are written to android.util.Log.
package com.crashlytics.android;

import android.util.Log;

public class a_2 {
    private static final String TAG = "Crashlytics";

    /** User id. */
    public static void a(String id) {
        // Only logged; Crashlytics keeps these details for later crash reports.
        Log.d(TAG, "User id: " + id);
    }

    /** User name. */
    public static void b(String name) {
        Log.d(TAG, "User name: " + name);
    }

    /** User e-mail. */
    public static void c(String email) {
        Log.d(TAG, "User e-mail: " + email);
    }
}
