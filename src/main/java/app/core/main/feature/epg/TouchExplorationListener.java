package app.core.main.feature.epg;

import android.view.accessibility.AccessibilityManager;

import com.draratro.tvsideview.common.util.DebugLog;
import com.draratro.tvsideview.functions.epg.RootEpgFragment;

import java.lang.ref.WeakReference;

/**
 * Swaps the EPG root's child between the normal guide and the TalkBack lists when touch
 * exploration is switched on or off. Holds the root only weakly.
 */
public class TouchExplorationListener implements AccessibilityManager.TouchExplorationStateChangeListener {

    private static final String TAG = TouchExplorationListener.class.getSimpleName();

    private final WeakReference<RootEpgFragment> fragmentRef;

    public TouchExplorationListener(RootEpgFragment fragment) {
        fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void onTouchExplorationStateChanged(boolean enabled) {
        DebugLog.logDebug(TAG, "onTouchExplorationStateChanged : " + enabled);
        RootEpgFragment fragment = fragmentRef.get();
        if (fragment == null || fragment.getActivity() == null) {
            return;
        }
        RootEpgFragment.updateEpgFragment(fragment);
    }
}
