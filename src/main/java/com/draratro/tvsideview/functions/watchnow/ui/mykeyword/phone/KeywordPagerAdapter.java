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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One page per stored keyword plus a trailing add page. Listens to the "dux.KeywordGroup"
 * preferences and rebuilds the list when they change.
 */
public class KeywordPagerAdapter extends ServicePagerAdapter implements SharedPreferences.OnSharedPreferenceChangeListener {
    public static final String TAG = "b";
    public static final boolean DEBUG = false;

    public interface PageCountListener {
        void onCountChanged(int pageCount);
    }

    public int pageCount;
    public final List<String> keywordKeys = new ArrayList();
    public final List<String> keywordTitles = new ArrayList();
    public final Context context;
    public final Map<Integer, Object> cachedItems = new HashMap();
    public final PageCountListener countListener;
    public final ViewPager viewPager;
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
    public String getItemTag(int i, int i2) {
        String simpleName;
        StringBuilder sb;
        String simpleName2;
        StringBuilder sb2;
        String str;
        // The last page is the add page. Once a preference change has moved it, its tag keeps
        // extraPageIndex. For example, with 2 keywords the add page is tagged with 2; after a
        // third keyword is added it sits at 3 but keeps tag 2.
        if (i2 == this.pageCount - 1) {
            if (!this.extraPageAdded) {
                simpleName2 = KeywordAddFragment.class.getSimpleName();
                sb2 = new StringBuilder();
                sb2.append(i2);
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
            sb.append(i2);
            str = "";
            sb2 = sb;
            simpleName2 = simpleName;
        }
        sb2.append(str);
        return simpleName2 + sb2.toString();
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int i, Object obj) {
        super.destroyItem(viewGroup, i, obj);
        // Remove the entry only if it still maps to this object. onSharedPreferenceChanged may
        // already have moved another page into this slot.
        Object obj2 = this.cachedItems.get(Integer.valueOf(i));
        if (obj2 == obj) {
            this.cachedItems.remove(Integer.valueOf(i));
        }
    }

    public void unregisterPrefs(Context context) {
        context.getSharedPreferences("dux.KeywordGroup", Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override // androidx.viewpager.widget.PagerAdapter
    public String getPageTitle(int i) {
        if (i == 0) {
            List<String> list = this.keywordTitles;
            // With no keywords, page 0 is the add page and gets no title.
            if (list != null && list.size() == 0) {
                return null;
            }
        }
        if (i == this.pageCount - 1) {
            return this.context.getResources().getString(R.string.keyword_tab_title);
        }
        return this.keywordTitles.get(i);
    }

    /**
     * Pass z = true only once, from the constructor, so reloads do not register the listener a
     * second time. Keys whose title is missing are skipped: order "a,b,c" with no "b" gives keys
     * [a,c] and pageCount 3. The listener receives the keyword count, not the page count.
     */
    public final void loadKeywords(Context context, boolean z) {
        this.keywordKeys.clear();
        this.keywordTitles.clear();
        this.pageCount = 1;
        SharedPreferences sharedPreferences = context.getSharedPreferences("dux.KeywordGroup", Context.MODE_PRIVATE);
        String string = sharedPreferences.getString("dux.KeywordOrder", null);
        if (z) {
            sharedPreferences.registerOnSharedPreferenceChangeListener(this);
        }
        if (string != null) {
            for (String str : string.split(",")) {
                String string2 = sharedPreferences.getString(str, null);
                if (string2 != null) {
                    this.keywordKeys.add(str);
                    this.keywordTitles.add(string2);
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
        int i = this.pageCount;
        // Never more than 11 pages: ten keyword pages plus the add page.
        if (i < 10 + 1) {
            return i;
        }
        return 10 + 1;
    }

    @Override
    public Fragment getItem(int i) {
        if (i == this.pageCount - 1) {
            return new KeywordAddFragment(null);
        }
        this.keywordKeys.get(i);
        this.keywordTitles.get(i);
        // Slots are never cleared here, so a position keeps the first fragment built for it.
        if (i >= this.fragments.length) {
            return KeywordTrendsFragment.newInstance(this.keywordKeys.get(i), this.keywordTitles.get(i), i);
        }
        if (this.fragments[i] == null) {
            this.fragments[i] = KeywordTrendsFragment.newInstance(this.keywordKeys.get(i), this.keywordTitles.get(i), i);
        }
        return this.fragments[i];
    }

    @Override // androidx.viewpager.widget.PagerAdapter
    public int getItemPosition(Object obj) {
        // Known pages report their cached position. Unknown pages, and an add page cached at 10,
        // get -2 (POSITION_NONE) so ViewPager drops them.
        for (Integer num : this.cachedItems.keySet()) {
            int intValue = num.intValue();
            Object obj2 = this.cachedItems.get(num);
            if (obj2 == obj) {
                if (intValue == 10 && (obj2 instanceof KeywordAddFragment)) {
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
        // Every live page is recorded by position so getItemPosition and the preference handler
        // can find it.
        this.cachedItems.put(Integer.valueOf(i), instantiateItem);
        return instantiateItem;
    }

    @Override // android.content.SharedPreferences.OnSharedPreferenceChangeListener
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String str) {
        int i = this.pageCount;
        loadKeywords(this.context, false);
        // The add page entry moves from the old last position to the new last position. With 2 keywords it
        // moves from 2 to 3. Only the first change records extraPageIndex. Afterwards the pager
        // jumps to the last keyword page, pageCount - 2.
        if (i != this.pageCount) {
            this.cachedItems.put(Integer.valueOf(this.pageCount - 1), this.cachedItems.remove(Integer.valueOf(i - 1)));
            if (!this.extraPageAdded) {
                this.extraPageAdded = true;
                this.extraPageIndex = i - 1;
            }
            notifyDataSetChanged();
            int i2 = this.pageCount;
            if (i2 > 1) {
                this.viewPager.setCurrentItem(i2 - 2, false);
            }
        }
    }
}
