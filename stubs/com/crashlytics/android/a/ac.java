// Stand-in for Answers' analytics manager, under the shrunken name ac this app calls: holds the
// events handler b.
package com.crashlytics.android.a;

public class ac {
    public final f b = new f();
}
