// Stand-in for the image-loading library's entry point (Glide), under the shrunken name this app
// calls: e_2.b(context) gives the request manager k, whose a(resId) gives the request j.
package com.a.a;

import android.content.Context;

public final class e_2 {
    private e_2() {
    }

    public static k b(Context context) {
        return new k(context);
    }
}
