/*
 * Shows a drawable over a circular-reveal view only while an animation runs. It sets the overlay
 * when the animation starts and clears it with null when it ends, so the overlay never stays after
 * the animation.
 */
package app.transform;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.drawable.Drawable;

import com.google.android.material.transformation.FabTransformationBehavior;

import com.google.android.material.circularreveal.CircularRevealWidget;

public class OverlayDrawableListener extends AnimatorListenerAdapter {
    public final CircularRevealWidget view;
    public final Drawable overlay;

    public OverlayDrawableListener(FabTransformationBehavior behavior, CircularRevealWidget view, Drawable overlay) {
      this.view = view;
      this.overlay = overlay;
    }

    @Override
    public void onAnimationStart(Animator animation) {
      view.setCircularRevealOverlayDrawable(overlay);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
      view.setCircularRevealOverlayDrawable(null);
    }
  }
