package app.fragmentevents;

import android.os.Bundle;

/**
 * Fragments must implement this to receive events. Any other fragment is skipped and reported as
 * not delivered.
 */
public interface FragmentEventListener {

    /**
     * Key for the event type
     */
    String typeKey = "FragmentEventListener.type";
    /**
     * Key for the event data
     */
    String dataKey = "FragmentEventListener.data";

    /**
     * Called by the Activity it's hosted in through {@link FragmentEventDispatcher#dispatchToFragment(Bundle, String)}
     *
     * @param bundle the event bundle
     */
    void onFragmentEvent(Bundle bundle);

}
