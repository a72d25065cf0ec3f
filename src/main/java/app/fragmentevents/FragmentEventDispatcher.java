/*
 * Contract for sending an event Bundle to fragments identified by tag.
 */
package app.fragmentevents;

import android.os.Bundle;

public interface FragmentEventDispatcher {

    boolean dispatchToFragment(Bundle bundle, String fragmentTag);

    int dispatchToFragments(Bundle bundle, String... fragmentTags);

}
