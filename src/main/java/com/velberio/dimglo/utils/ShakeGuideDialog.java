/*
 * Shows a dialog without a title that plays an animated shake guide loaded through Glide. The
 * got_it button stores false under showEditor in the private preferences file "value" and then
 * closes the dialog.
 */
package com.velberio.dimglo.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.velberio.dimglo.R;

public final class ShakeGuideDialog extends Dialog implements View.OnClickListener {
  private SharedPreferences.Editor editor;
  private Context context;

  public ShakeGuideDialog(Context context) {
    super(context);
    this.context = context;
  }

  @Override public final void onClick(View v) {
    // "Got it" stops the guide from being shown again
    if (v.getId() == R.id.got_it) {
      // editor is created in onCreate, so this relies on onCreate having run first; commit writes
      // the value synchronously before the dismiss call.
      editor.putBoolean("showEditor", false);
      editor.commit();
    }
    dismiss();
  }

  @Override protected final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    editor = context.getSharedPreferences("value", Context.MODE_PRIVATE).edit();
    editor.apply();
    // Android requires window features to be requested before setContentView, or it throws.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.shake_guide_popup);
    // Views can only be found after setContentView has inflated the layout.
    ImageView imageView = findViewById(R.id.imgGIf);
    findViewById(R.id.got_it).setOnClickListener(this);
    // Loads the animated shake guide into the image view
    Glide.with(context).load(R.raw.shake2).into(new GlideDrawableImageViewTarget(imageView));
  }
}
