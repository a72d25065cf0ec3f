/*
 * Draws a horizontal strip of image tabs built from a list of RemoteScreenFragments, with spacer
 * views between them. Clicking a tab selects it, deselects the rest, tells the TabClickListener
 * and plays a sound. Call setTabClickedListener and setTabs before any tab can be clicked, because
 * selectTab reads both tabClickListener and tabViews.
 */
package com.draratro.tvsideview.functions.remote;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.util.BitmapUtils;
import com.draratro.tvsideview.util.SoundEffectPlayer;

import java.util.ArrayList;
import java.util.List;

public class RemoteTabLayout extends LinearLayout {

    public interface TabClickListener {
        void onTabClicked(TabType tabType);
    }

    public enum TabType {
        FULL,SIMPLE,FREE,TEXT,GAMEPAD,APPS
    }

    public TabClickListener tabClickListener;

    public List<TabImageView> tabViews;

    /**
     * An inner class so its click handler can call the enclosing layout's selectTab.
     */
    public class TabImageView extends AppCompatImageView {
        public final TabType tabType;

        public TabImageView(Context context,int tabImage,TabType tabType) {
            super(context);
            setScaleType(ImageView.ScaleType.FIT_CENTER);
            setBackgroundResource(R.drawable.tab_select);
            setImageResource(tabImage);
            // The system click sound is turned off because SoundEffectPlayer plays its own sound
            // on click.
            setSoundEffectsEnabled(false);
            this.tabType = tabType;
            // Runs after tabType is assigned, because applyContentDescription reads it.
            applyContentDescription();
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    TabImageView tab = (TabImageView)v;
                    selectTab(tab.getType());
                    SoundEffectPlayer.playSound(1);
                }
            });
        }

        /**
         * GAMEPAD and null types get no content description.
         */
        public final void applyContentDescription(){
            if(tabType == null || getContext() == null)
                return;
            switch (tabType) {
                case APPS:
                    setContentDescription(getContext().getString(R.string.tab_apps));
                    break;
                case FREE:
                    setContentDescription(getContext().getString(R.string.tab_free));
                    break;
                case FULL:
                    setContentDescription(getContext().getString(R.string.tab_full));
                    break;
                case TEXT:
                    setContentDescription(getContext().getString(R.string.tab_text));
                    break;
                case SIMPLE:
                    setContentDescription(getContext().getString(R.string.tab_simple));
                    break;
                case GAMEPAD:
                default:
                    break;
            }
        }

        public TabType getType() {
            return tabType;
        }
    }

    public RemoteTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // The sound pool is set up when the layout is created, before any tab can play a sound.
        SoundEffectPlayer.initSoundPool(context);
    }

    /**
     * Releases the tab images and empties the list. The tab and spacer views stay attached to this
     * layout.
     */
    public void clearTabs() {
        if (tabViews != null) {
            for (TabImageView tab : tabViews) {
                tab.setImageDrawable(null);
            }
            tabViews.clear();
        }
    }

    public final List<TabImageView> createTabViews(
            Context context,
            List<RemoteScreenFragment> screenFragments) {
        List<TabImageView> views = new ArrayList<TabImageView>();
        for(RemoteScreenFragment screenFragment : screenFragments) {
            views.add(new TabImageView(context,screenFragment.getTabIndex(),screenFragment.getTabType()));
        }
        return views;
    }

    /**
     * Matches tabs by type, so every tab with that type becomes selected. The listener is notified
     * even when the tab was already selected.
     */
    public void selectTab(TabType tabType){
        for (TabImageView tab : tabViews){
            if(tab.getType().equals(tabType)){
                tab.setSelected(true);
            }else{
                tab.setSelected(false);
            }
        }
        tabClickListener.onTabClicked(tabType);
    }

    /**
     * Tabs are a fixed 48×40 dp; spacers have zero width and split the leftover space by weight: 1
     * at each end and 1.2 between tabs. Example: with three tabs the children are
     * S1,T,S1.2,T,S1.2,T,S1, so the spare width is divided 1:1.2:1.2:1 out of 4.4. An empty list
     * adds nothing.
     */
    public void setTabs(Context context, List<RemoteScreenFragment> screenFragments) {
        int tabWidth = BitmapUtils.dpToPx(48f, context);
        int tabHeight = BitmapUtils.dpToPx(40f, context);
        float spaceWeight = 1f;
        float spaceWeight12 = 1.2f;

        // A weight of 0 keeps every tab at its fixed size while the spacers absorb the rest of the
        // width.
        LayoutParams tabLayoutParam = new LayoutParams(tabWidth, tabHeight, 0f);

        this.tabViews = createTabViews(context, screenFragments);
        int count = tabViews.size();
        LayoutParams lps = new LayoutParams(0, tabHeight, spaceWeight);
        LayoutParams lps12 = new LayoutParams(0, tabHeight, spaceWeight12);
        for(int nTab = 0; nTab < count; nTab++){
            if (nTab == 0) {
                // spacer before the first tab
                addView(new View(context), lps);
            }
            addView(tabViews.get(nTab), tabLayoutParam);
            if (nTab == count - 1){
                // spacer after the last tab; gaps between tabs are wider
                addView(new View(context), lps);
            } else {
                addView(new View(context), lps12);
            }
        }
    }

    public void setTabClickedListener(TabClickListener listener) {
        tabClickListener = listener;
    }
}
