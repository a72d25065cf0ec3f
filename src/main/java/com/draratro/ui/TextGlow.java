/*
 * Shows a TextView with a glow image that fades in and out behind it. The constructors put a child
 * ImageView and TextView, both centred, in this FrameLayout and create default glow and gradient
 * filters. show() snapshots the text view's drawing cache, passes it through the glow filter and
 * then the gradient filter, keeps the result in mGlow and fades the image in. hide() fades the
 * image out again. Both methods share mAnimation, so each cancels the other's running animation
 * before starting its own.
 */
package com.draratro.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.draratro.fx.Gradient;
import com.draratro.fx.GradientOverlayFilter;
import com.draratro.fx.TextGlowFilter;
import com.draratro.ui.utils.TypefaceFactory;

public class TextGlow extends FrameLayout
{
    /**
     * setText() replaces this filter, so any glow colour, radius or strength set earlier through
     * the setters is lost at that point.
     */
    private TextGlowFilter mGlowFilter;
    private GradientOverlayFilter mGradientFilter;

    private ImageView mImageView;
    /**
     * Built on the first successful show() and reused by every later call; nothing here resets it,
     * so later text or filter changes never reach the image.
     */
    private Bitmap mGlow;
    private AnimatorSet mAnimation;

    private long mDuration;

    TextView mTextView;

    public TextGlow(Context context, TextView textView, TextGlowFilter glowFilter, GradientOverlayFilter gradientFilter)
    {
        // The delegated constructor first builds the default filters, and the filters passed in
        // then replace them.
        this(context, textView);

        mGlowFilter = glowFilter;
        mGradientFilter = gradientFilter;
    }

    public TextGlow(Context context)
    {
        this(context, "", 18f, "fonts/SSTRoman.otf", Color.BLACK);
    }

    public TextGlow(Context context, TextView textView)
    {
        // Copies the source view's text, size, typeface and colour once; later changes to that
        // view are not followed.
        this(context, textView.getText().toString(), textView.getTextSize(), textView.getTypeface(), textView.getTextColor());
    }

    public TextGlow(Context context, String text, float size, String path, int textColor)
    {
        this(context, text, size, TypefaceFactory.fromPath(context.getAssets(), path), textColor);
    }

    public TextGlow(Context context, String text, float size, Typeface typeface, int textColor)
    {
        super(context);

        TextGlowFilter.useCache(true);

        mImageView = new ImageView(getContext());
        mImageView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Shifts the glow image down by one pixel relative to the text.
        ViewHelper.setTranslationY(mImageView, 1f);

        mTextView = new TextView(getContext());
        mTextView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mTextView.setTextSize(size);
        mTextView.setTypeface(typeface);
        mTextView.setText(text);
        mTextView.setTextColor(textColor);

        // The image is added before the text, so the text is drawn on top of the glow.
        addView(mImageView);
        addView(mTextView);

        mAnimation = new AnimatorSet();

        mGlowFilter      = new TextGlowFilter(text, size, typeface, 0xfff0ffa0, 2, 3.2f);
        mGradientFilter  = new GradientOverlayFilter(new int[]{ 0xfff04040, 0x80ffffff, 0xfff04040 }, new float[] { 0f, .5f, 1f }, new Rect(), PorterDuff.Mode.SRC_IN);
        mGradientFilter.adjustGradient(true);

        setBackgroundColor(Color.TRANSPARENT);
        setPadding(4, 4, 4, 4);

        // Lets the glow image draw outside this layout's bounds and padding.
        setClipChildren(false);
        setClipToPadding(false);
    }

    public TextGlow setAnimationDuration(long duration)
    {
        mDuration = duration;
        return this;
    }

    public TextGlow setText(CharSequence text)
    {
        mTextView.setText(text);

        // The new filter takes the text view's current size and typeface, but it gets the fixed
        // default colour and values rather than any set through the glow setters.
        mGlowFilter = new TextGlowFilter(text.toString(), mTextView.getTextSize(), mTextView.getTypeface(), 0xfff0ffa0, 2, 3.2f);

        return this;
    }

    public TextGlow setTextColor(int color)
    {
        mTextView.setTextColor(color);
        return this;
    }

    public TextGlow setTextSize(float size)
    {
        mTextView.setTextSize(size);
        return this;
    }

    public TextGlow setTypeface(String path)
    {
        mTextView.setTypeface(path);
        return this;
    }

    public TextGlow setTypeface(Typeface typeface)
    {
        mTextView.setTypeface(typeface);
        return this;
    }

    public TextGlow setGradient(Gradient gradient)
    {
        mGradientFilter.gradient(gradient);
        return this;
    }

    public TextGlow setGlowColor(int color)
    {
        mGlowFilter.color(color);
        return this;
    }

    public TextGlow setRadius(int radius)
    {
        mGlowFilter.radius(radius);
        return this;
    }

    public TextGlow setStrength(float strength)
    {
        mGlowFilter.strength(strength);
        return this;
    }

    public void destroy()
    {
        mGlowFilter.destroy();
    }

    public void show(TextView textView)
    {
        // Only the first call does the filter work. If the drawing cache or the glow filter gives
        // null, the method returns without animating, and the next call tries again.
        if (mGlow == null)
        {
            textView.buildDrawingCache();

            Bitmap bitmap = textView.getDrawingCache();

            if (bitmap == null)
            {
                return;
            }

            bitmap = mGlowFilter.apply(bitmap);

            if (bitmap == null)
            {
                return;
            }

            mGlow = mGradientFilter.apply(bitmap);
        }

        // Listeners are removed before cancelling so that the end listener of a running hide()
        // animation does not free the drawing cache when it is cancelled.
        mAnimation.removeAllListeners();
        mAnimation.cancel();

        ViewHelper.setAlpha(mImageView, 0.0f);
        setPadding(0, 0, 0, 0);
        mImageView.setImageBitmap(mGlow);
        // The image is measured and laid out at the origin to exactly the glow bitmap's size right
        // away, instead of waiting for the next layout pass.
        mImageView.measure(MeasureSpec.makeMeasureSpec(mGlow.getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(mGlow.getHeight(), MeasureSpec.EXACTLY));
        mImageView.layout(0, 0, mImageView.getMeasuredWidth(), mImageView.getMeasuredHeight());

        AnimatorSet set = mAnimation = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(mImageView, "alpha", 1f));
        set.setDuration(mDuration);
        set.start();
    }

    public void show()
    {
        show(mTextView);
    }

    public void hide()
    {
        if (mAnimation != null)
        {
            mAnimation.removeAllListeners();
            mAnimation.cancel();
        }

        mAnimation = new AnimatorSet();
        mAnimation.setDuration(mDuration);
        mAnimation.play(ObjectAnimator.ofFloat(mImageView, "alpha", 0f));
        // When the fade-out ends, the text view's drawing cache is freed. mGlow is kept, so a
        // later show() does not need the cache again.
        mAnimation.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                mTextView.destroyDrawingCache();
            }
        });
        mAnimation.start();
        mImageView.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);

        // Rebuilds the text view's drawing cache whenever this layout's bounds change, so the
        // first show() finds a snapshot ready.
        if (changed)
        {
            mTextView.buildDrawingCache();
        }
    }
}
