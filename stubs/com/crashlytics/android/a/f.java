// Stand-in for Answers' session events handler, under the shrunken name f this app calls. A plain
// local stand-in: nothing is sent anywhere; each event is written to android.util.Log.
package com.crashlytics.android.a;

import android.util.Log;

public class f {
    public void a(ae.a_2 event, boolean sync, boolean flush) {
        // Only logs; sync and flush are ignored.
        Log.d("Answers", event.a + " event " + event.f + ": predefined " + event.g + ", custom " + event.e);
    }
}
