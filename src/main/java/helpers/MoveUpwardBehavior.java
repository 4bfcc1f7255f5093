/*
 * Lifts a view inside a CoordinatorLayout so a Snackbar does not cover it, follows the snackbar as
 * it slides, and eases the view back when the snackbar leaves.
 */
package helpers;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

public class MoveUpwardBehavior extends CoordinatorLayout.Behavior<View> {

        public MoveUpwardBehavior() { }

        @SuppressWarnings("unused")
        public MoveUpwardBehavior(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
            return dependency instanceof Snackbar.SnackbarLayout;
        }

        @Override
        public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
            // Example: a 144 px snackbar that is fully shown has translation 0, which gives -144;
            // halfway in, at 72, it gives -72. The min with 0 keeps the child from moving
            // downward.
            float translationY = Math.min(0, ViewCompat.getTranslationY(dependency) - dependency.getHeight());
            ViewCompat.setTranslationY(child, translationY);
            return true;
        }

        @Override
        public void onDependentViewRemoved(CoordinatorLayout parent, View child, View dependency) {
            ViewCompat.animate(child).translationY(0).start();
        }
    }
