package com.draratro.tvsideview.functions.epg.talkback;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * The toolbar's up arrow on the TalkBack program list: goes back to the channel list.
 */
class NavigationClickListener implements View.OnClickListener {

    private final WeakReference<TalkBackEpgProgramFragment> fragmentRef;

    NavigationClickListener(TalkBackEpgProgramFragment fragment) {
        fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void onClick(View view) {
        TalkBackEpgProgramFragment fragment = fragmentRef.get();
        if (fragment != null) {
            fragment.popBackStack();
        }
    }
}
