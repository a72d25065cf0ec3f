/*
 * Full-size, half-transparent black overlay that starts invisible and fades in or out by animating
 * its view alpha over a caller-given duration in milliseconds.
 */
package com.draratro.ui;

import android.content.Context;
import android.widget.FrameLayout;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

public class Fade extends ImageView
{
    public Fade(Context pContext)
    {
        super(pContext);
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setBackgroundColor(0x80000000);
        // Starts fully transparent, so nothing shows until show() runs.
        ViewHelper.setAlpha(this, 0f);
    }

    public void show(long pDuration)
    {
        AnimatorSet mSet = new AnimatorSet();
        // With a single target value, the animation starts from the current alpha, so show or hide
        // called mid-fade continues from there.
        mSet.play(ObjectAnimator.ofFloat(this, "alpha", 1f));
        mSet.setDuration(pDuration);
        mSet.start();
    }

    public void hide(long pDuration)
    {
        AnimatorSet mSet = new AnimatorSet();
        mSet.play(ObjectAnimator.ofFloat(this, "alpha", 0f));
        mSet.setDuration(pDuration);
        mSet.start();
    }
}
