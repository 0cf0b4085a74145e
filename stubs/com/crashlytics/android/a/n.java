// Stand-in for Answers' custom (named) event, under the shrunken name n this app calls: a name and
// its attributes (a com.crashlytics.android.a.c).
package com.crashlytics.android.a;

public class n {
    private final String name;
    private final c attributes = new c();

    public n(String name) {
        // Unchecked here; Answers rejects a null name and cuts a long one.
        this.name = name;
    }

    public n a(String key, String value) {
        attributes.a(key, value);
        return this;
    }

    @Override
    public String toString() {
        return "{eventName:\"" + name + "\", customAttributes:" + attributes + "}";
    }
}
