package com.socdm.d.adgeneration;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

/**
 * STAND-IN for the ad network SDK's banner view (ADG). Ad services are not rebuilt: start() fills
 * the slot with a blank view of the frame size, reports onReceiveAd to the listener on the main
 * thread, and asks no ad server. stop() ends the delivery.
 */
public class ADG extends FrameLayout {

    /** Banner sizes in dp. */
    public enum AdFrameSize {
        SP(320, 50), RECT(300, 250), TABLET(728, 90), LARGE(320, 100);

        final int width;
        final int height;

        AdFrameSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mLocationId;
    private AdFrameSize mFrameSize = AdFrameSize.SP;
    private ADGListener mListener;
    private boolean mStarted;

    public ADG(Context context) {
        super(context);
    }

    public void setLocationId(String locationId) {
        mLocationId = locationId;
    }

    public void setAdFrameSize(AdFrameSize size) {
        mFrameSize = size;
    }

    public void setAdListener(ADGListener listener) {
        mListener = listener;
    }

    public void start() {
        mStarted = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mStarted) {
                    return;
                }
                float density = getResources().getDisplayMetrics().density;
                removeAllViews();
                addView(new View(getContext()), new LayoutParams((int) (mFrameSize.width * density),
                        (int) (mFrameSize.height * density)));
                if (mListener != null) {
                    mListener.onReceiveAd();
                }
            }
        });
    }

    public void stop() {
        mStarted = false;
    }
}
