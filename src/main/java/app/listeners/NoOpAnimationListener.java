/*
 * Implements Animation.AnimationListener with empty callbacks, for callers that must supply a
 * listener but need no reaction to start, end or repeat.
 */
package app.listeners;

import android.view.animation.Animation;

public final class NoOpAnimationListener implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    public NoOpAnimationListener() {
    }
}
