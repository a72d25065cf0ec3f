/*
 * Turns the keyword list kept in the "dux.KeywordGroup" shared preferences into ViewPager pages:
 * one KeywordTrendsFragment per keyword, followed by a final KeywordAddFragment page. The
 * constructor loads the keywords and registers the adapter as a preference listener. A later
 * preference change reloads the list, moves the add page's cached entry to the new last position,
 * notifies the pager and jumps to the last keyword page. instantiateItem and destroyItem keep
 * cachedItems, a map from position to page object, which getItemPosition reads to tell the pager
 * where each existing page now sits. Call unregisterPrefs when the adapter is replaced or its
 * owner is destroyed, so the listener is dropped.
 */
package com.draratro.tvsideview.functions.watchnow.ui.mykeyword.phone;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.keyword.KeywordAddFragment;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.functions.watchnow.ui.ServicePagerAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KeywordPagerAdapter extends ServicePagerAdapter implements SharedPreferences.OnSharedPreferenceChangeListener {
    public static final String TAG = "b";
    public static final boolean DEBUG = false;

    public interface PageCountListener {
        void onCountChanged(int pageCount);
    }

    /**
     * Number of keywords plus one for the add page. It is at least 1, even with no keywords.
     */
    public int pageCount;
    public final List<String> keywordKeys = new ArrayList();
    public final List<String> keywordTitles = new ArrayList();
    public final Context context;
    /**
     * Position to page object, as returned by instantiateItem. The add page's entry is re-keyed
     * when the keyword count changes.
     */
    public final Map<Integer, Object> cachedItems = new HashMap();
    public final PageCountListener countListener;
    public final ViewPager viewPager;
    /**
     * Set on the first keyword count change and never cleared. From then on the add page's tag
     * uses extraPageIndex instead of its current position.
     */
    public boolean extraPageAdded;
    public int extraPageIndex;
    /**
     * Trends fragments are cached by position 0..9. Position 10, a keyword page only with eleven or
     * more keywords, gets a new uncached fragment each time.
     */
    public final Fragment[] fragments = new Fragment[10];

    public KeywordPagerAdapter(Context context, FragmentManager fragmentManager, ViewPager pager, PageCountListener pageCountListener) {
        super(fragmentManager);
        this.context = context;
        this.viewPager = pager;
        this.countListener = pageCountListener;
        for (int i = 0; i < 10; i++) {
            this.fragments[i] = null;
        }
        loadKeywords(context, true);
    }

    @Override
    public String getItemTag(int containerId, int position) {
        String simpleName;
        StringBuilder sb;
        String simpleName2;
        StringBuilder sb2;
        String str;
        // The tag is the fragment class's simple name plus an index. With 2 keywords (pageCount
        // 3), the add page tag is KeywordAddFragment2. After a third keyword is added,
        // extraPageIndex is 2, so the tag stays KeywordAddFragment2 although the page now sits at
        // 3.
        if (position == this.pageCount - 1) {
            if (!this.extraPageAdded) {
                simpleName2 = KeywordAddFragment.class.getSimpleName();
                sb2 = new StringBuilder();
                sb2.append(position);
                str = "";
            } else {
                simpleName2 = KeywordAddFragment.class.getSimpleName();
                sb2 = new StringBuilder();
                sb2.append(this.extraPageIndex);
                str = "";
            }
        } else {
            simpleName = KeywordTrendsFragment.class.getSimpleName();
            sb = new StringBuilder();
            sb.append(position);
            str = "";
            sb2 = sb;
            simpleName2 = simpleName;
        }
        sb2.append(str);
        return simpleName2 + sb2.toString();
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int position, Object object) {
        // The entry is removed only if it still holds this object. onSharedPreferenceChanged may
        // already have moved another page into this position.
        super.destroyItem(viewGroup, position, object);
        Object cachedItem = this.cachedItems.get(Integer.valueOf(position));
        if (cachedItem == object) {
            this.cachedItems.remove(Integer.valueOf(position));
        }
    }

    public void unregisterPrefs(Context context) {
        context.getSharedPreferences("dux.KeywordGroup", Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override // androidx.viewpager.widget.PagerAdapter
    public String getPageTitle(int position) {
        // With no keywords, pageCount is 1 and position 0 is the add page. That page then gets no
        // title instead of the add tab title.
        if (position == 0) {
            List<String> list = this.keywordTitles;
            if (list != null && list.size() == 0) {
                return null;
            }
        }
        if (position == this.pageCount - 1) {
            return this.context.getResources().getString(R.string.keyword_tab_title);
        }
        return this.keywordTitles.get(position);
    }

    /**
     * Pass registerListener = true only once, from the constructor, so reloads do not register the
     * listener a second time. Keys whose title is missing are skipped: order "a,b,c" with no "b"
     * gives keys [a,c] and pageCount 3. The listener receives the keyword count, not the page count.
     */
    public final void loadKeywords(Context context, boolean registerListener) {
        this.keywordKeys.clear();
        this.keywordTitles.clear();
        // Pages built for the old keyword list are not handed out again.
        Arrays.fill(this.fragments, null);
        this.pageCount = 1;
        SharedPreferences sharedPreferences = context.getSharedPreferences("dux.KeywordGroup", Context.MODE_PRIVATE);
        String string = sharedPreferences.getString("dux.KeywordOrder", null);
        if (registerListener) {
            sharedPreferences.registerOnSharedPreferenceChangeListener(this);
        }
        if (string != null) {
            for (String key : string.split(",")) {
                String title = sharedPreferences.getString(key, null);
                if (title != null) {
                    this.keywordKeys.add(key);
                    this.keywordTitles.add(title);
                }
            }
        }
        int size = this.keywordKeys.size();
        this.pageCount = size + 1;
        PageCountListener pageCountListener = this.countListener;
        if (pageCountListener != null) {
            pageCountListener.onCountChanged(size);
        }
    }

    @Override // androidx.viewpager.widget.PagerAdapter
    public int getCount() {
        // Capped at 11 pages, positions 0..10. With 15 keywords, pageCount is 16, but the pager
        // only shows positions 0..10, and all of them are keyword pages.
        int i = this.pageCount;
        if (i < 10 + 1) {
            return i;
        }
        return 10 + 1;
    }

    @Override
    public Fragment getItem(int i) {
        // The last position is the add page, which is built new on every call and is not cached.
        if (i == this.pageCount - 1) {
            return new KeywordAddFragment(null);
        }
        this.keywordKeys.get(i);
        this.keywordTitles.get(i);
        // A position keeps the first fragment built for it until the keywords are reloaded.
        if (i >= this.fragments.length) {
            return KeywordTrendsFragment.newInstance(this.keywordKeys.get(i), this.keywordTitles.get(i), i);
        }
        if (this.fragments[i] == null) {
            this.fragments[i] = KeywordTrendsFragment.newInstance(this.keywordKeys.get(i), this.keywordTitles.get(i), i);
        }
        return this.fragments[i];
    }

    @Override // androidx.viewpager.widget.PagerAdapter
    public int getItemPosition(Object object) {
        // Returning a cached position keeps the page and places it there. -2 is
        // PagerAdapter.POSITION_NONE, which makes the pager destroy the page and build it again.
        for (Integer num : this.cachedItems.keySet()) {
            int intValue = num.intValue();
            Object cachedItem = this.cachedItems.get(num);
            if (cachedItem == object) {
                // An add page cached at position 10 is dropped and rebuilt. The loop returns right
                // after the remove, so changing the map while iterating it does no harm.
                if (intValue == 10 && (cachedItem instanceof KeywordAddFragment)) {
                    this.cachedItems.remove(num);
                    return -2;
                }
                return intValue;
            }
        }
        return -2;
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int i) {
        Object instantiateItem = super.instantiateItem(viewGroup, i);
        // Each page handed to the pager is recorded at its position for getItemPosition and
        // destroyItem.
        this.cachedItems.put(Integer.valueOf(i), instantiateItem);
        return instantiateItem;
    }

    @Override // android.content.SharedPreferences.OnSharedPreferenceChangeListener
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        int oldPageCount = this.pageCount;
        loadKeywords(this.context, false);
        // The add page entry moves from the old last position to the new last position. With 2 keywords it
        // moves from 2 to 3. Only the first change records extraPageIndex. Afterwards the pager
        // jumps to the last keyword page, pageCount - 2.
        if (oldPageCount != this.pageCount) {
            // Move the entry first, so that getItemPosition reports the add page at its new index
            // during notifyDataSetChanged.
            this.cachedItems.put(Integer.valueOf(this.pageCount - 1), this.cachedItems.remove(Integer.valueOf(oldPageCount - 1)));
            if (!this.extraPageAdded) {
                this.extraPageAdded = true;
                this.extraPageIndex = oldPageCount - 1;
            }
            notifyDataSetChanged();
            int newPageCount = this.pageCount;
            if (newPageCount > 1) {
                this.viewPager.setCurrentItem(newPageCount - 2, false);
            }
        }
    }
}
