/*
 * Pairs a tab's fragment with its title; the pager adapter reads both for page content and page
 * titles.
 */
package detail.pager;

import androidx.fragment.app.Fragment;

public class TabEntry {

    public Fragment fragment;
    public String title;

    public TabEntry(Fragment fragment, String title) {
        this.fragment = fragment;
        this.title = title;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public String getTitle() {
        return title;
    }

}
