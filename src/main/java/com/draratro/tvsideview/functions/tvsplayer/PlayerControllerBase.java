/*
 * Base fragment for player control overlays. It reads the title argument and keeps the root view,
 * title view, DtcpPlayerSession and video view. It fades the overlay in and out, and pads the root
 * view so controls stay clear of a navigation bar. setupViews uses titleView, so bindView must run
 * first. setVideoView registers the overlay as the video view's seek-complete listener.
 */
package com.draratro.tvsideview.functions.tvsplayer;

import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.draratro.tvsideview.common.util.DevLog;
import com.draratro.tvsideview.common.util.DeviceUtils;
import com.draratro.tvsideview.dtcpplayer.DtcpPlayerSession;
import com.draratro.tvsideview.phone.R;

import jp.co.prirolix.dlna.dmp.DtcpIpVideoView;

public abstract class PlayerControllerBase extends Fragment implements DtcpIpVideoView.OnSeekCompleteListener {
    private static final String TAG = PlayerControllerBase.class.getSimpleName();

    protected static final String ARG_TITLE = "title";

    protected View rootView;
    /**
     * Kept across view rebuilds because the instance is retained; bindView applies it to each new
     * root view.
     */
    boolean visible;
    /**
     * Padding from the layout itself, captured in bindView. setLayoutPadding adds the bar size to
     * this base value rather than to padding it set earlier.
     */
    private int paddingRight;
    private int paddingBottom;

    protected TextView titleView;

    protected String title;
    protected DtcpPlayerSession playerHelper;
    protected DtcpIpVideoView videoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        title = getArguments().getString(ARG_TITLE);

        playerHelper = DtcpPlayerSession.getInstance();

        // The fragment instance survives activity recreation, so fields such as visible and the
        // subclass's seek and chapter state carry over.
        setRetainInstance(true);

        visible = true;
    }

    @Override
    public void onStart() {
        super.onStart();

        DevLog.d(TAG, "onStart");

        // The same check is repeated inside setLayoutPadding.
        if (DeviceUtils.hasNavigationBar()) {
            setLayoutPadding();
        }
    }


    protected void bindView(View view) {
        rootView = view;

        paddingRight = rootView.getPaddingRight();
        paddingBottom = rootView.getPaddingBottom();

        if (visible) {
            rootView.setVisibility(View.VISIBLE);
        } else {
            rootView.setVisibility(View.INVISIBLE);
        }

        titleView = (TextView) view.findViewById(R.id.title);
    }

    protected void setupViews() {
        titleView.setText(title);
    }

    public void fadeIn() {
        Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
        fadeIn.setAnimationListener(new FadeInListener(this));
        rootView.startAnimation(fadeIn);
    }

    public void fadeOut() {
        Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
        DevLog.d(TAG, "feed out Animation time : " + fadeOut.getDuration());
        fadeOut.setAnimationListener(new FadeOutListener(this));
        rootView.startAnimation(fadeOut);
    }

    public void setVideoView(DtcpIpVideoView videoView) {
        this.videoView = videoView;
        this.videoView.setOnSeekCompleteListener(this);
    }


    private void setLayoutPadding() {
        DevLog.d(TAG, "setLayoutPadding");

        if (DeviceUtils.hasNavigationBar()) {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            // The real size includes system decorations and display.getSize excludes them, so the
            // difference is the navigation bar. For example, a real height of 1920 with a usable
            // height of 1776 adds 144 to the bottom padding; a side bar shows up on x instead.
            Point realSize = DtcpPlayerSession.getRealScreenSize(getActivity());
            Point size = new Point(0, 0);
            display.getSize(size);

            int nextPaddingBottom = realSize.y - size.y;
            int nextPaddingRight = realSize.x - size.x;

            DevLog.d(TAG, "NavigationBar");
            DevLog.d(TAG, "paddingBottom : " + nextPaddingBottom);
            DevLog.d(TAG, "paddingRight : " + nextPaddingRight);

            int layoutPaddingRight = paddingRight + nextPaddingRight;
            int layoutPaddingBottom = paddingBottom + nextPaddingBottom;

            DevLog.d(TAG, "layoutPaddingRight : " + layoutPaddingRight);
            DevLog.d(TAG, "layoutPaddingBottom : " + layoutPaddingBottom);

            rootView.setPadding(rootView.getPaddingLeft(),
                    rootView.getPaddingTop(),
                    layoutPaddingRight,
                    layoutPaddingBottom
            );
        }
    }
}
