/*
 * Flips an image view by collapsing its horizontal scale to zero, swapping the drawable, then
 * expanding it to the given scale.
 */
package com.velberio.dimglo.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.widget.ImageView;

public final class ImageSwapAnimator {
  // Shrinks the view horizontally, swaps its image, then scales it back out
  public final void animateSwap(final ImageView view, final int resId, final float scale) {
    ObjectAnimator animator = ObjectAnimator.ofFloat(view, "scaleX", 0.f).setDuration(250L);
    animator.addListener(new AnimatorListenerAdapter() {
          @Override public final void onAnimationEnd(Animator animation) {
            view.setImageResource(resId);
            // This starts only after the collapse ends, so the new image appears at zero width and
            // grows to scale, which need not be 1.
            ObjectAnimator.ofFloat(view, "scaleX", scale).setDuration(250L).start();
          }
        });
    animator.start();
  }
}
