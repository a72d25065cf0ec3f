/*
 * Hosts the touch area of the simple remote: a style attribute picks which controller receives
 * every touch on the inner operator layout, and this zone is handed to that controller as it is
 * built. Move reports show a cursor centred on the touch point that grows from a fifth of its size
 * while fading out, and five-way reports are forwarded to the locus view that draws direction
 * trails. resetZone drops the locus view and cursor images, after which the listener callbacks do
 * nothing.
 */
package com.draratro.tvsideview.functions.remote.simple;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.draratro.tvsideview.common.util.AndroidCompatUtil;
import com.draratro.tvsideview.functions.remote.RemoteActivity;
import com.draratro.tvsideview.functions.remote.RemoteManager;
import com.draratro.tvsideview.functions.remote.irccip.IrccSimpleController;
import com.draratro.tvsideview.functions.remote.xsrs.FiveWayTouchListener;

import res.R;

public class SimpleOperationZone extends RelativeLayout implements SimpleZoneListener {
    public static final String TAG = com.draratro.tvsideview.functions.remote.simple.SimpleOperationZone.class.getSimpleName();

    public ImageView cursorImage;
    public ImageView anchorImage;
    public SimpleTouchHandler controller;
    public final int cursorSize;
    public AnimationSet animationSet;
    public SimpleLocusView locusView;
    /**
     * Milliseconds shared by the scale and fade animations of the cursor.
     */
    public final int animationDuration = 600;

    /**
     * View id given to the image-less anchor so the cursor's RIGHT_OF and BELOW rules can refer to
     * it.
     */
    public final int anchorId = 99;

    public final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (controller != null) {
                return controller.onTouchEvent(view, event);
            }

            // An unrecognised style id leaves controller null, yet touches are still reported as
            // consumed.
            return true;
        }
    };


    public SimpleOperationZone(Context context, AttributeSet attrs) {
        super(context, attrs);

        View.inflate(context, R.layout.simple_layer_cursor, this);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Operator);
        // Attribute index 9 of the Operator styleable is read before recycle, because a recycled
        // TypedArray must not be accessed.
        String id = a.getString(9);
        try {
            a.recycle();
        } catch (RuntimeException rte) {
            rte.getMessage();
        }
        if ("IRCC".equals(id)) {
            controller = new IrccSimpleController(context, RemoteManager.getRemoteManager(context).getRemoteClient(), this);
        } else if ("XSRS".equals(id)) {
            controller = new FiveWayTouchListener(context, RemoteManager.getRemoteManager(context).getXsrsClient(), this);
        }

        ((RelativeLayout) findViewById(R.id.simple_operator)).setOnTouchListener(touchListener);

        // cursorSize must be set before initViews, which uses it for the scale animation's pivot.
        cursorSize = getResources().getDimensionPixelSize(R.dimen.remote_cursor_size);
        locusView = (SimpleLocusView) findViewById(R.id.zone_track);
        initViews(context);
    }

    @Override
    public void onMove(float x, float y) {
        if (cursorImage == null || anchorImage == null) {
            return;
        }

        // The anchor's width and height equal the cursor's top-left offset, so a cursor placed
        // right of and below it is centred on the touch: for cursorSize 60 at (200, 100) the
        // anchor is 170x70 and the cursor spans 170 to 230 across. Offsets clamp at zero near the
        // top or left edge.
        RelativeLayout.LayoutParams anchorParams = new RelativeLayout.LayoutParams(Math.max(0, (int) (x - cursorSize / 2)), Math.max(0, (int) (y - cursorSize / 2)));
        anchorImage.setLayoutParams(anchorParams);

        RelativeLayout.LayoutParams cursorParams = new RelativeLayout.LayoutParams(cursorSize, cursorSize);
        cursorParams.addRule(RelativeLayout.RIGHT_OF, anchorId);
        cursorParams.addRule(RelativeLayout.BELOW, anchorId);
        cursorImage.setLayoutParams(cursorParams);
        // The image is made opaque before the animation starts, since onAnimationEnd leaves it at
        // alpha 0.
        AndroidCompatUtil.setImageAlpha(cursorImage, 255);
        cursorImage.startAnimation(animationSet);
    }

    @Override
    public void onFiveWayPressed(FiveWayConfig.FiveWay fw) {
        // ENTER starts no locus here, though moved and cancelled reports pass every direction
        // through.
        if (fw != FiveWayConfig.FiveWay.ENTER && locusView != null) {
            locusView.restart(fw);
        }
    }

    @Override
    public void onFiveWayReleased(FiveWayConfig.FiveWay fw) {
        if (fw != FiveWayConfig.FiveWay.ENTER && locusView != null) {
            locusView.startLocus(fw);
        }
    }

    @Override
    public void onFiveWayMoved(FiveWayConfig.FiveWay fw) {
        if (locusView != null) {
            locusView.animatePrimary(fw);
        }
    }

    @Override
    public void onFiveWayCancelled(FiveWayConfig.FiveWay fw) {
        if (locusView != null) {
            locusView.animateSecondary(fw);
        }
    }

    public void resetZone() {
        if (locusView != null) {
            // release runs before the reference is dropped; the null fields then turn onMove and
            // the five-way callbacks into no-ops.
            locusView.release();
            locusView = null;
        }

        cursorImage = null;
        anchorImage = null;
    }

    public final void initViews(Context context) {
        anchorImage = new ImageView(context);
        anchorImage.setId(anchorId);
        addView(anchorImage);

        cursorImage = new ImageView(context);
        cursorImage.setImageResource((R.drawable.ui_popup_point));
        AndroidCompatUtil.setImageAlpha(cursorImage, 0);
        addView(cursorImage);

        animationSet = new AnimationSet(true);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (cursorImage == null) {
                    return;
                }
                AndroidCompatUtil.setImageAlpha(cursorImage, 255);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (cursorImage == null) {
                    return;
                }
                // The AlphaAnimation only alters drawing while it runs, so the image alpha is
                // zeroed here to keep the cursor hidden once the set ends.
                AndroidCompatUtil.setImageAlpha(cursorImage, 0);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Grows from 20% to full size around the cursor's centre, given in pixels because
        // cursorSize is the view's own width and height.
        Animation imageAnimation = new ScaleAnimation((float) 0.2, (float) 1.0, (float) 0.2, (float) 1.0, cursorSize / 2, cursorSize / 2);
        imageAnimation.setDuration(animationDuration);
        animationSet.addAnimation(imageAnimation);

        Animation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(animationDuration);
        animationSet.addAnimation(alphaAnimation);

        animationSet.setInterpolator(new DecelerateInterpolator());
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Only the five-way controller takes the activity; it gets it while attached and loses it
        // on detach.
        if (controller instanceof FiveWayTouchListener) {
            FiveWayTouchListener listener = (FiveWayTouchListener) controller;
            if (getContext() instanceof RemoteActivity) {
                listener.setActivity((RemoteActivity) getContext());
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (controller instanceof FiveWayTouchListener) {
            FiveWayTouchListener listener = (FiveWayTouchListener) controller;
            listener.setActivity(null);
        }
    }
}
