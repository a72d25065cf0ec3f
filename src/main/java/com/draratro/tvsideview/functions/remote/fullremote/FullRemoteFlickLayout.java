/*
 * Makes a FlickLayout start on screen index 1 while the application's remote manager is enabled,
 * and return to that screen whenever its bounds change. Once schedulePostInit in
 * FullRemoteBaseFragment clears the flag, layout changes no longer reset the screen.
 */
package com.draratro.tvsideview.functions.remote.fullremote;

import android.content.Context;
import android.util.AttributeSet;

import com.draratro.tvsideview.TvSideView;

import flick.FlickLayout;

public class FullRemoteFlickLayout extends FlickLayout {

    public final Context appContext;

    public FullRemoteFlickLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        this.appContext = context;

        applyDefaultScreen();
    }

    public FullRemoteFlickLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.appContext = context;

        applyDefaultScreen();
    }

    public final void applyDefaultScreen() {
        // The application context must be a TvSideView, or this cast fails.
        TvSideView tvSideView = (TvSideView) appContext.getApplicationContext();
        if(tvSideView.getRemoteManager().isEnabled()){
            int index = 1;
            setDefaultScreen(index);
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        if (changed) {
            TvSideView tvSideView = (TvSideView) appContext.getApplicationContext();
            if(tvSideView.getRemoteManager().isEnabled()){
                boolean reload = false;
                moveToDefaultScreen(reload);
            }
        }

        super.onLayout(changed, l, t, r, b);
    }

}
