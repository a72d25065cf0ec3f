/*
 * Delivers event Bundles from the host activity to its fragments, looking each one up by tag in
 * the support FragmentManager; only fragments that implement FragmentEventListener receive the
 * event.
 */
package app.fragmentevents;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.draratro.tvsideview.ToolbarActivity;

public class FragmentEventsActivity extends ToolbarActivity implements FragmentEventDispatcher {

    public static final String logTag = "FragmentEventsActivity";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns false when no fragment has the tag or the fragment is not a FragmentEventListener,
     * so callers can tell whether anyone handled the event.
     */
    @Override
    public boolean dispatchToFragment(Bundle bundle, String fragmentTag) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
        if (fragment != null && fragment instanceof FragmentEventListener) {
            FragmentEventListener listener = (FragmentEventListener) fragment;
            listener.onFragmentEvent(bundle);
            return true;
        }
        return false;
    }

    /**
     * Passes the same Bundle to each tag in turn and counts deliveries; an empty tag list gives 0,
     * and a repeated tag is delivered and counted twice.
     */
    @Override
    public int dispatchToFragments(Bundle bundle, String... fragmentTags) {
        int sendCount = 0;
        for (String tag : fragmentTags) {
            if (dispatchToFragment(bundle, tag)) {
                sendCount++;
            }
        }
        return sendCount;
    }

}
