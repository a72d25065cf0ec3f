/*
 * Holds one pager tab: its key, title, category and the child fragment set for it. Start and stop
 * events are passed on only when that fragment is a TopPicksFragment2. Equality and hashing use
 * only the key.
 */
package com.draratro.tvsideview.functions.watchnow.ui.toppicks.firstlayer;

import androidx.fragment.app.Fragment;

public class TopPicksTab
{

    /**
     * Null until setFragment is called; getFragment then returns it.
     */
    public Fragment fragment;

    public String key;

    public String title;

    public String category;

    public TopPicksTab(String key, String title, String category)
    {
        this.key = key;
        this.title = title;
        this.category = category;
    }

    public void onTabStopped()
    {
        if (fragment instanceof TopPicksFragment2) {
            TopPicksFragment2 tab = (TopPicksFragment2)fragment;
            tab.logTabScreenDefault();
        }
    }

    public Fragment getFragment()
    {
        return fragment;
    }

    public String getCategory()
    {
        return category;
    }

    public String getKey()
    {
        return key;
    }

    public String getTitle()
    {
        return title;
    }

    /**
     * Tabs are equal when their keys are equal.
     */
    @Override
    public boolean equals(Object obj)
    {
        // A null key never matches anything, not even the same tab.
        if (key == null || obj == null || !(obj instanceof TopPicksTab)) {
            return false;
        }
        TopPicksTab tab = (TopPicksTab)obj;
        return tab.key != null && key.equals(tab.getKey());
    }

    public void onTabStarted()
    {
        if (!(fragment instanceof TopPicksFragment2)) {
            return;
        }

        TopPicksFragment2 tab = (TopPicksFragment2)fragment;
        tab.scrollToTop();
    }

    public void setFragment(Fragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public int hashCode()
    {
        // Needs a non-null key; equal keys give equal hashes, in line with equals.
        return key.hashCode();
    }
}
