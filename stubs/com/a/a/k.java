// Stand-in for the image-loading library's request manager, under its shrunken name k: starts a
// request for one resource.
package com.a.a;

import android.content.Context;

public final class k {
    private final Context context;

    k(Context context) {
        this.context = context;
    }

    public j a(Integer resId) {
        return new j(context, resId);
    }
}
