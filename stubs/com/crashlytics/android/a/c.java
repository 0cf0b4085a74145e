// Stand-in for Answers' event attributes, under the shrunken names this app calls: c holds the
// validator a (a c.a_2) and the attribute map b, and adds only attributes that pass validation.
package com.crashlytics.android.a;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class c {
    public final a_2 a = new a_2();
    public final Map<String, Object> b = new LinkedHashMap<>();

    public void a(String key, Number value) {
        put(key, value);
    }

    public void a(String key, String value) {
        put(key, value);
    }

    private void put(String key, Object value) {
        if (!a.a(key, "key") && !a.a(value, "value")) {
            // Only the key is cut here; Answers also cuts long string values and caps how many
            // attributes an event holds.
            b.put(a.a(key), value);
        }
    }

    @Override
    public String toString() {
        return b.toString();
    }

    public static final class a_2 {
        private static final int MAX_KEY_LENGTH = 100;

        /** Whether value is null, which is logged. */
        public boolean a(Object value, String name) {
            if (value == null) {
                Log.w("Answers", name + " must not be null");
                return true;
            }
            return false;
        }

        /** The key cut to the maximum length. */
        public String a(String key) {
            return key.length() > MAX_KEY_LENGTH ? key.substring(0, MAX_KEY_LENGTH) : key;
        }
    }
}
