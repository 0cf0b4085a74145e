// Stand-in for the image-loading library's request, under its shrunken name j: puts one drawable
// or raw image resource into an ImageView or an ImageView target (com.a.a.h.b.d).
package com.a.a;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.a.a.h.b.d;

import java.io.IOException;
import java.io.InputStream;

public final class j {
    private final Context context;
    private final int resId;

    j(Context context, int resId) {
        this.context = context;
        this.resId = resId;
    }

    public void a(d target) {
        a(target.a);
    }

    /** Decodes a raw resource as a bitmap; anything else is left to the view. */
    public void a(ImageView view) {
        Resources resources = context.getResources();
        Bitmap bitmap = null;
        if ("raw".equals(resources.getResourceTypeName(resId))) {
            try (InputStream in = resources.openRawResource(resId)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                // left to setImageResource below
            }
        }
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        } else {
            view.setImageResource(resId);
        }
    }
}
