/*
 * Shared presenter base for the keyword screens. It inflates the options menu, tracks whether the
 * menu is expanded, refreshes the pager after an activity result and keeps the soft keyboard
 * hidden on resume. Subclasses supply viewPager and override onMenuShown and onMenuHidden, which
 * setExpanded, refreshMenu and onPause invoke.
 */
package app.keyword;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.functions.watchnow.ui.FragmentPresenter;
import com.draratro.ui.utils.UiUtils;

public abstract class KeywordFragmentBase extends FragmentPresenter {
    public Menu menu;
    /**
     * Boxed flag, initially false. refreshMenu replays its value through setExpanded.
     */
    public Boolean expanded = false;
    public ViewPager viewPager;

    public KeywordFragmentBase(Fragment fragment) {
        super(fragment);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Requires viewPager and its adapter to be set by the subclass. notifyDataSetChanged makes
        // the pager rebuild its pages from current data.
        PagerAdapter adapter = viewPager.getAdapter();
        adapter.notifyDataSetChanged();
        viewPager.invalidate();
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        UiUtils.init(getActivity());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        if (menu == null) {
            return;
        }
        menuInflater.inflate(R.menu.keyword_fragment_base_menu1, menu);
        this.menu = menu;
        // After inflating, the stored expanded state is replayed so subclasses show or hide their
        // menu items.
        this.refreshMenu();
    }

    public void setExpanded(boolean isExpanded) {
        this.expanded = isExpanded;
        if (isExpanded) {
            this.onMenuShown();
        } else {
            this.onMenuHidden();
        }
    }

    @Override
    public void onPause() {
        // Always runs the hidden hook but leaves expanded unchanged, so a later refreshMenu
        // restores the previous state.
        onMenuHidden();
    }

    @Override
    @SuppressLint({"NewApi"})
    public void onResume() {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public void refreshMenu() {
        this.setExpanded(this.expanded);
    }

    public void onMenuShown() {
    }

    public void onMenuHidden() {
    }
}
