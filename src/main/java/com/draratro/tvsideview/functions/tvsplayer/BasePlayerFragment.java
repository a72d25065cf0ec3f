/*
 * Holds the state and view handling shared by the player's overlay fragments: a title view,
 * fade-in and fade-out of the whole overlay, and padding that follows the window's system insets.
 * onCreate reads the title argument and marks the fragment as retained and visible. A subclass's
 * onCreateView calls bindViews and then bindTitle, because bindTitle writes to the view that
 * bindViews finds. attachPlayer stores the player view and registers the fragment for its
 * seek-complete callback. The visible flag changes only when a fade ends, and bindViews reads it
 * back, so a rebuilt view keeps the shown or hidden state.
 */
package com.draratro.tvsideview.functions.tvsplayer;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.WindowInsets;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.draratro.avbase.player.AvCorePlayerView;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.util.AndroidCompatUtil;

import app.player.PlayerUtils;

public abstract class BasePlayerFragment extends Fragment implements AvCorePlayerView.OnSeekCompleteListener {
    public static final String TAG = "g";

    public static final String KEY_TITLE = "title";
    public AvCorePlayerView player;

    public View rootView;
    /**
     * Layout padding captured by bindViews. applyInsets always adds the insets to these base
     * values, so repeated inset passes never add up. Example: left padding 16 with a left inset of
     * 48 gives 64 on every call, not 64 and then 112.
     */
    public int paddingLeft;
    public int paddingRight;
    public int paddingBottom;
    /**
     * Shared instance from PlayerUtils.getInstance(); subclasses use it to format times.
     */
    public PlayerUtils model;
    public boolean visible;
    public TextView titleView;
    public String title;

    public void bindTitle() {
        titleView.setText(title);
    }

    public void fadeOut() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        Animation fadeOut = AnimationUtils.loadAnimation(activity, android.R.anim.fade_out);
        fadeOut.getDuration();
        // Visibility is set only when the animation ends. The animation changes only how the view
        // is drawn, so without this the overlay would be drawn fully again afterwards.
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                visible = false;
                rootView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        rootView.startAnimation(fadeOut);
    }

    public void bindViews(View aRootView) {
        // Must run before bindTitle and applyInsets, which both depend on the views and padding
        // stored here.
        rootView = aRootView;
        paddingLeft = rootView.getPaddingLeft();
        paddingRight = rootView.getPaddingRight();
        paddingBottom = rootView.getPaddingBottom();

        // Puts the last faded state onto a newly inflated view; the fragment is retained, so this
        // flag outlives its views.
        if (visible) {
            rootView.setVisibility(View.VISIBLE);
        } else {
            rootView.setVisibility(View.INVISIBLE);
        }

        titleView = (TextView) aRootView.findViewById(R.id.content_title);
    }

    public void attachPlayer(AvCorePlayerView aPlayer) {
        player = aPlayer;
        // The fragment becomes the player's seek-complete listener, and each subclass decides what
        // onSeekComplete does.
        player.setOnSeekCompleteListener(this);
    }

    public void applyInsets(WindowInsets aInsets) {
        // getRootWindowInsets returns null while the decor view is not attached, and rootView
        // stays unset until bindViews runs; both cases leave the padding unchanged.
        if (aInsets == null || rootView == null) {
            return;
        }

        Rect systemInsets = AndroidCompatUtil.getSystemInsetsRect(aInsets);
        int bottomInset = systemInsets.bottom;
        int leftInset = systemInsets.left;
        int rightInset = systemInsets.right;
        int paddedLeft = paddingLeft + leftInset;
        int paddedRight = paddingRight + rightInset;
        int paddedBottom = paddingBottom + bottomInset;
        // Top padding is kept as it is; only the left, right and bottom edges follow the insets.
        rootView.setPadding(paddedLeft, rootView.getPaddingTop(), paddedRight, paddedBottom);
    }

    /**
     * Mirrors fadeOut: the view is marked visible only once the animation completes.
     */
    public void fadeIn() {
        Animation fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                visible = true;
                rootView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        rootView.startAnimation(fadeInAnimation);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() must be non-null; the subclasses' newInstance factories always supply a
        // bundle with KEY_TITLE.
        title = getArguments().getString(KEY_TITLE);
        model = PlayerUtils.getInstance();

        // With a retained instance, onCreate does not run again on a configuration change but
        // onCreateView does, so fields such as title and visible carry over into the new views.
        setRetainInstance(true);
        visible = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        FragmentActivity activity = getActivity();
        View decorView = activity.getWindow().getDecorView();
        // Takes the current insets from the decor view so the padding is correct as soon as the
        // fragment starts.
        WindowInsets windowInsets = decorView.getRootWindowInsets();
        applyInsets(windowInsets);
    }
}
