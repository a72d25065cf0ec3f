/*
 * Provides a highlight that Actions places under the touched action. It starts fully transparent,
 * fades to half opacity over 200 ms when focus begins, and fades back to transparent when focus
 * ends. Its colour comes from the Actions_Focus style, read once at construction with no XML
 * attributes.
 */
package com.draratro.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

public class Actions$Focus extends FrameLayout {

    public Actions$Focus(Context context) {
        super(context);

        ViewHelper.setAlpha(this, 0.0f);
        stylize(null);
    }

    public void onFocusBegin(View target) {

        // The target is not read here; position and size are set by Actions.focus before this is
        // called.
        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(this, "alpha", 0.5f));
        set.setDuration(200L);
        set.start();
    }

    public void onFocusEnd(View target) {

        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(this, "alpha", 0.0f));
        set.setDuration(200L);
        set.start();
    }

    protected void stylize(AttributeSet attrs) {
        // With attrs null, index 0 can only come from the theme or the Widget_Ux_Actions_Focus
        // default style.
        TypedArray ta = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.Actions_Focus, 0,
                R.style.Widget_Ux_Actions_Focus);

        if (ta != null) {
            int N = ta.getIndexCount();
            for (int i = 0; i < N; ++i) {
                int attr = ta.getIndex(i);
                switch (attr) {
                case 0:
                    setBackgroundColor(ta.getColor(attr, getResources().getColor(R.drawable.ux_light_highlight)));
                    break;
                default:
                    break;
                }
            }

            ta.recycle();
        }
    }
}
