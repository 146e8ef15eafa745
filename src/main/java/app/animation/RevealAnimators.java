/*
 * Builds an animator that moves a CircularRevealWidget's reveal circle to a given center and
 * radius. A property animator always drives the widget's own reveal state. On API 21 and later, it
 * is paired with the platform circular-reveal clip in one set, so both run together.
 */
package app.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;

import androidx.annotation.NonNull;

import com.google.android.material.circularreveal.CircularRevealWidget;

public final class RevealAnimators {

    @NonNull
    public static Animator createRevealAnimator(@NonNull CircularRevealWidget revealView, float circleCenterX, float circleCenterY, float circleRadius) {
        // With a single target value, ObjectAnimator reads the start value from the widget's
        // current reveal info when the animation starts.
        ObjectAnimator revealAnim = ObjectAnimator.ofObject(revealView, CircularRevealWidget.CircularRevealProperty.CIRCULAR_REVEAL, CircularRevealWidget.CircularRevealEvaluator.CIRCULAR_REVEAL, new CircularRevealWidget.RevealInfo(circleCenterX, circleCenterY, circleRadius));
        if (Build.VERSION.SDK_INT >= 21) {
            CircularRevealWidget.RevealInfo revealInfo = revealView.getRevealInfo();
            // The platform reveal needs a start radius, so on API 21 and later the widget must
            // already hold reveal info before this is called.
            if (revealInfo == null) {
                throw new IllegalStateException("Caller must set a non-null RevealInfo before calling this.");
            }
            float startRadius = revealInfo.radius;
            // The center is truncated to whole pixels for the platform call: 10.7 becomes 10.
            Animator circularRevealAnim = ViewAnimationUtils.createCircularReveal((View)revealView, (int)circleCenterX, (int)circleCenterY, startRadius, circleRadius);
            AnimatorSet set = new AnimatorSet();
            set.playTogether(new Animator[] { revealAnim, circularRevealAnim });
            return set;
        }
        return revealAnim;
    }
}
