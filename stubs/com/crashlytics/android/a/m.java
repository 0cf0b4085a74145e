// Stand-in for Answers' content-view event, under the shrunken name m this app calls: predefined
// attributes d and custom attributes c_3, both com.crashlytics.android.a.c.
package com.crashlytics.android.a;

public class m {
    public final c d = new c();
    public final c c_3 = new c();

    /** Adds a custom attribute. */
    public m a(String key, String value) {
        c_3.a(key, value);
        return this;
    }

    /** The event's type name. */
    public String a() {
        return "contentView";
    }

    @Override
    public String toString() {
        return "{type:\"" + a() + "\", predefinedAttributes:" + d + ", customAttributes:" + c_3 + "}";
    }
}
