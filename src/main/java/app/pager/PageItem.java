/*
 * Pairs a TabEntry with its position in a pager and passes fragment and title requests on to that
 * entry.
 */
package app.pager;

import androidx.fragment.app.Fragment;

import detail.pager.TabEntry;

public class PageItem {

    /**
     * Must not be null, because getFragment and getTitle call it directly.
     */
    public TabEntry page;

    public int index;

    public PageItem(TabEntry page, int index) {
        this.page = page;
        this.index = index;
    }

    public Fragment getFragment() {
        return page.getFragment();
    }

    public int getIndex() {
        return this.index;
    }

    public String getTitle() {
        return page.getTitle();
    }

    public TabEntry getPage() {
        return this.page;
    }

}
