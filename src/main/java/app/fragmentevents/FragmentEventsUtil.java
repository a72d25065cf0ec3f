/*
 * Lets a fragment or activity send events without knowing its host's type. Each dispatch call is
 * forwarded to the FragmentActivity when that activity implements FragmentEventDispatcher;
 * otherwise it reports that nothing was delivered. The two helpers build event Bundles with the
 * type stored under FragmentEventListener.typeKey.
 */
package app.fragmentevents;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public class FragmentEventsUtil implements FragmentEventDispatcher {

    public static final String logTag = "FragmentEventsUtil";

    public FragmentActivity activity;

    /**
     * getActivity() is read only once, here, so a fragment that is not yet attached leaves
     * activity null, and every dispatch then returns false or 0.
     */
    public FragmentEventsUtil(Fragment fragment) {
        this(fragment.getActivity());
    }

    public FragmentEventsUtil(FragmentActivity activity) {
        this.activity = activity;
    }

    public Bundle createIntBundle(int intType) {
        Bundle bundle = new Bundle();
        bundle.putInt(FragmentEventListener.typeKey, intType);
        return bundle;
    }

    /**
     * Stores a String under the same key that createIntBundle uses for an int, so a listener must
     * read the type with the getter that matches the helper used.
     */
    public Bundle createStringBundle(String typeKey) {
        Bundle bundle = new Bundle();
        bundle.putString(FragmentEventListener.typeKey, typeKey);
        return bundle;
    }

    public FragmentEventDispatcher getListener() {
        if (activity != null && activity instanceof FragmentEventDispatcher) {
            return (FragmentEventDispatcher) activity;
        }
        return null;
    }

    @Override
    public boolean dispatchToFragment(Bundle bundle, String fragmentTag) {
        FragmentEventDispatcher dispatcher = getListener();
        if (dispatcher != null) {
            return dispatcher.dispatchToFragment(bundle, fragmentTag);
        }
        return false;
    }

    @Override
    public int dispatchToFragments(Bundle bundle, String... fragmentTags) {
        FragmentEventDispatcher dispatcher = getListener();
        if (dispatcher != null) {
            return dispatcher.dispatchToFragments(bundle, fragmentTags);
        }
        return 0;
    }

}
