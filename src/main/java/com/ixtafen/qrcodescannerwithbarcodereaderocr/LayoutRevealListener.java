/*
 * Chains two animations. When the animation it listens to ends, it makes the stored layout visible
 * and starts the stored second animation on it. Start and repeat events are ignored.
 */
package com.ixtafen.qrcodescannerwithbarcodereaderocr;

import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;

public final class LayoutRevealListener implements Animation.AnimationListener {

    final LinearLayout layout;
    final Animation animation;

    LayoutRevealListener(LinearLayout layout, Animation animation){
        this.layout = layout;
        this.animation = animation;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation pAnimation) {
        layout.clearAnimation();
        layout.setVisibility(View.VISIBLE);
        layout.startAnimation(animation);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
