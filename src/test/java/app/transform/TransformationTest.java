/*
 * Exercises the floating-action-button transformation pieces under Robolectric with the app theme.
 * An overlay listener must set the reveal overlay only while an animator runs, and a reveal-end
 * listener must leave the reveal fully open. The default behavior must depend on the sibling
 * FloatingActionButton in a CoordinatorLayout. Each animator test calls start then end on a
 * ValueAnimator, which fires the listener's start and end callbacks at once, so no frames need to
 * pass.
 */
package app.transform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.circularreveal.CircularRevealFrameLayout;
import com.google.android.material.circularreveal.CircularRevealWidget;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.velberia.addonmaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class TransformationTest {
    /**
     * Material widgets such as FloatingActionButton check the theme of the context they are built
     * with, so they get the app theme rather than the bare application.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
    /**
     * The listeners and the layout params share one behavior instance within a test. JUnit builds
     * a new test object per test, so nothing carries over between tests.
     */
    private final FabTransformationDefaultBehavior behavior = new FabTransformationDefaultBehavior();

    @Test
    public void overlayIsShownOnlyWhileTheAnimationRuns() {
        CircularRevealFrameLayout view = new CircularRevealFrameLayout(context);
        Drawable overlay = new ColorDrawable();
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.addListener(new OverlayDrawableListener(behavior, view, overlay));

        animator.start();
        assertSame(overlay, view.getCircularRevealOverlayDrawable());
        // end() fires the end callback, which must take the overlay off again.
        animator.end();
        assertNull(view.getCircularRevealOverlayDrawable());
    }

    @Test
    public void revealEndsFullyOpen() {
        CircularRevealFrameLayout view = new CircularRevealFrameLayout(context);
        // Center (3, 4) with radius 1. The view is never laid out, so all its corners sit at the
        // origin, and the distance to them is sqrt(3² + 4²) = 5.
        view.setRevealInfo(new CircularRevealWidget.RevealInfo(3, 4, 1));
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.addListener(new RevealEndListener(behavior, view));

        animator.start();
        animator.end();
        // A radius of Float.MAX_VALUE reads back as the distance to the furthest corner, here (0, 0).
        assertEquals(5f, view.getRevealInfo().radius, 0.001f);
    }

    @Test
    public void behaviorDependsOnTheFloatingActionButtonBesideIt() {
        CoordinatorLayout coordinator = new CoordinatorLayout(context);
        FloatingActionButton fab = new FloatingActionButton(context);
        View label = new View(context);
        FrameLayout sheet = new FrameLayout(context);
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(100, 100);
        params.setBehavior(behavior);
        coordinator.addView(fab);
        coordinator.addView(label);
        coordinator.addView(sheet, params);

        // CoordinatorLayout works out its dependency graph during measure, so getDependencies is
        // only meaningful after this pass. The plain View label must not appear in the list.
        coordinator.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        assertEquals(Collections.singletonList(fab), coordinator.getDependencies(sheet));
    }
}
