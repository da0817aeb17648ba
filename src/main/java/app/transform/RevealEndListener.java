/*
 * When an animation ends, sets the view's reveal radius to Float.MAX_VALUE. That radius is larger
 * than any view's bounds, so the reveal circle clips nothing and the whole view shows.
 */
package app.transform;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.transformation.FabTransformationBehavior;

import com.google.android.material.circularreveal.CircularRevealWidget;

public class RevealEndListener extends AnimatorListenerAdapter {
    public final CircularRevealWidget view;

    public RevealEndListener(FabTransformationBehavior behavior, CircularRevealWidget view) {
      this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
      CircularRevealWidget.RevealInfo revealInfo = view.getRevealInfo();
      revealInfo.radius = Float.MAX_VALUE;
      view.setRevealInfo(revealInfo);
    }
  }
