// Stand-in for Answers (usage events), under the shrunken name b this app calls. A plain local
// stand-in: nothing is sent anywhere; events are written to android.util.Log.
package com.crashlytics.android.a;

import android.util.Log;

public class b {
    private static b instance;
    /** Disabled. */
    public boolean a_5;
    /** The analytics manager holding the events handler. */
    public ac b_3 = new ac();

    public static b c() {
        if (instance == null) {
            instance = new b();
        }
        return instance;
    }

    /** Notes that a call was skipped because Answers is disabled. */
    public static void a(String method) {
        Log.w("Answers", "Answers is disabled, skipping " + method);
    }

    public void a(n event) {
        if (a_5) {
            a("logCustom");
        } else {
            // Only logged here; Answers passes the event to its analytics manager for sending.
            Log.d("Answers", "Logged custom event: " + event);
        }
    }
}
