// Stand-in for the image-loading library's ImageView target, under its shrunken name d: the view a
// request puts its image into.
package com.a.a.h.b;

import android.widget.ImageView;

public class d {
    public final ImageView a;

    public d(ImageView view) {
        this.a = view;
    }
}
