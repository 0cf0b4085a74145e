// Stand-in for Answers' session event, under the shrunken names this app calls: the builder ae.a_2
// (type, event name f, predefined attributes g, custom attributes e) and the event type enum ae.b.
package com.crashlytics.android.a;

import java.util.Map;

public final class ae {
    private ae() {
    }

    public enum b {
        /**
         * Only PREDEFINED here, unlike Answers, which also has CUSTOM and other types.
         */
        PREDEFINED
    }

    public static final class a_2 {
        final b a;
        public String f;
        public Map<String, Object> g;
        public Map<String, Object> e;

        public a_2(b type) {
            this.a = type;
        }
    }
}
