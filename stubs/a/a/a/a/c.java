// Stand-in for the Fabric kit runner, under the shrunken names this app calls: c (Fabric), its
// builder c.a_2 and its logger c.b. A plain local stand-in: nothing is sent anywhere, messages go
// to android.util.Log.
package a.a.a.a;

import android.content.Context;
import android.util.Log;

public final class c {
    private static final b LOGGER = new b();
    private static c started;
    private final Context context;
    private final com.crashlytics.android.a_2[] kits;
    private final boolean debuggable;

    private c(Context context, com.crashlytics.android.a_2[] kits, boolean debuggable) {
        this.context = context;
        this.kits = kits;
        this.debuggable = debuggable;
    }

    /** Starts the given instance with its kits and remembers it as the started one. */
    public static void a(c fabric) {
        // Only stores the instance and logs; Fabric.with would also initialize each kit.
        started = fabric;
        LOGGER.a("Fabric", "Started for " + fabric.context.getPackageName() + " with "
                + fabric.kits.length + " kit(s), debuggable " + fabric.debuggable);
    }

    public static b a() {
        return LOGGER;
    }

    public static final class a_2 {
        /** Debuggable. */
        public boolean a_5;
        private final Context context;
        private com.crashlytics.android.a_2[] kits = {};

        public a_2(Context context) {
            this.context = context;
        }

        public a_2 a(com.crashlytics.android.a_2... kits) {
            this.kits = kits;
            return this;
        }

        public c a() {
            return new c(context, kits, a_5);
        }
    }

    public static final class b {
        public void a(String tag, String message) {
            Log.d(tag, message);
        }
    }
}
