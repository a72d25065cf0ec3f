/*
 * Hosts the settings pages as child fragments in the settings_content container and switches
 * between them by string tag. createFragment maps a tag to a new page, and showContent removes,
 * reuses or creates pages in one child transaction and then sets the title. currentFragment
 * records the page on screen for the menu, back handling and the next switch. On phones the header
 * list is itself a page, and leaving another page returns to it. Subclasses choose the first page
 * in refreshContent and decide where setTitle2 writes.
 */
package app.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import channelsettings.ChannelSettingsFragment;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.functions.FunctionFragment;
import com.draratro.tvsideview.functions.LauncherActivity;
import com.draratro.tvsideview.functions.help.HelpFragment;
import com.draratro.tvsideview.functions.settings.device.DeviceSettingsFragment2;
import com.draratro.tvsideview.functions.settings.general.AboutSettingsFragment;
import com.draratro.tvsideview.functions.settings.general.GeneralSettingsFragment;
import com.draratro.tvsideview.functions.settings.general.SettingsHeaderFragment;
import com.draratro.util.ScreenUtil;

import app.settings2.DebugSettingsFragment;
import watchlist.WatchListSettingsFragment;
import app.settings.transfer.TelvaLinSettingsFragment;

public abstract class SettingsBaseFragment extends FunctionFragment {

    public SettingsItemFragment currentFragment;

    public final SettingsItemFragment createFragment(final String fragmentTag) {
        if (fragmentTag == null) {
            // Each call builds a new page; a null or unrecognised tag gives null, which makes
            // showContent return before committing.
            return null;
        }
        if (fragmentTag.equals(SettingsKeys.SETTINGS_CONTENT_HEADER)) {
            return new SettingsHeaderFragment();
        } else if (fragmentTag.equals(SettingsKeys.SETTINGS_CONTENT_GENERAL)) {
            return new GeneralSettingsFragment();
        } else if (fragmentTag.equals(SettingsKeys.SETTINGS_CONTENT_CHANNEL)
                || fragmentTag.equals(SettingsKeys.SETTINGS_CONTENT_DEVICE_CHANNEL_SETTINGS)) {
            // the channel page lists the devices' channel settings too
            return new ChannelSettingsFragment();
        } else if (fragmentTag.equals(SettingsKeys.SETTINGS_CONTENT_DEVICE)) {
            return new DeviceSettingsFragment2();
        } else if (fragmentTag.equals(SettingsKeys.SETTINGS_CONTENT_ABOUT)) {
            return new AboutSettingsFragment();
        } else if (fragmentTag.equals(SettingsKeys.SETTINGS_CONTENT_WATCHLIST)) {
            return new WatchListSettingsFragment();
        } else if (fragmentTag.equals(SettingsKeys.SETTINGS_CONTENT_WIRELESS_TRANSFER)) {
            return new TelvaLinSettingsFragment();
        } else if (fragmentTag.equals(SettingsKeys.SETTINGS_CONTENT_DEBUG)) {
            return new DebugSettingsFragment();
        } else if (fragmentTag.equals(SettingsKeys.SETTINGS_CONTENT_HELP)) {
            return new HelpFragment();
        } else {
            return null;
        }
    }

    @Override
    public String getFunctionId() {
        return "service:sony.com:tvsideview:settings";
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_settings;
    }

    @Override
    public int getNavigationLevel() {
        return 0;
    }

    @Override
    public boolean isTransparent() {
        // on phones, leaving a settings page goes back to the header list
        if (ScreenUtil.isPhoneScreen(getContext())) {
            // Expects currentFragment to be set on phones; from the header it answers false, and
            // from any other page it switches to the header and answers true.
            if (currentFragment.getFragmentTag().equals(SettingsKeys.SETTINGS_CONTENT_HEADER))  {
                return false;
            }
            else {
                showContent(SettingsKeys.SETTINGS_CONTENT_HEADER);
                return true;
            }
        }
        else {
            return false;
        }
    }

    @Override
    public boolean needsRefresh() {
        // Because this delegates to isTransparent, asking for a refresh on a phone can itself
        // switch to the header.
        return isTransparent();
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first page is chosen only once the activity exists, since showContent calls into
        // LauncherActivity.
        refreshContent();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The page now in the container gets the result before this fragment's own handling.
        Fragment f = getChildFragmentManager().findFragmentById(R.id.settings_content);
        if (f != null) {
            f.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (currentFragment != null) {
            // While a page is shown its answer is final and the superclass is not asked.
            return currentFragment.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }

    public abstract void refreshContent();

    public void showContent(String fragmentTag) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // The old page is removed when a different tag is requested, and on a phone showing the
        // header removes every attached page. The removal takes effect
        // only when this transaction commits.
        if (!(this.currentFragment == null || fragmentTag.equals(this.currentFragment.getFragmentTag()))) {
            transaction.remove(this.currentFragment);
        }
        // reset is true only for the header on a phone; then every other child is dropped and a
        // new header is created, and the current page is removed here only when it is the header,
        // since any other current page was already removed above.
        boolean reset = ScreenUtil.isPhoneScreen(getContext()) && fragmentTag.equals(SettingsKeys.SETTINGS_CONTENT_HEADER);
        if (reset && getChildFragmentManager().getFragments() != null) {
            for (Fragment fragment : getChildFragmentManager().getFragments()) {
                if (fragment != null && fragment != this.currentFragment) {
                    transaction.remove(fragment);
                }
            }
            if (this.currentFragment != null && fragmentTag.equals(this.currentFragment.getFragmentTag())) {
                transaction.remove(this.currentFragment);
            }
        }
        boolean added = false;
        // Looks for an attached page with the requested tag to reuse; each child fragment is cast
        // to SettingsItemFragment, so no other fragment type may be a child.
        if (getChildFragmentManager().getFragments() != null && !reset) {
            for (Fragment fragment : getChildFragmentManager().getFragments()) {
                if (fragment != null) {
                    SettingsItemFragment settingsFragment = (SettingsItemFragment) fragment;
                    if (settingsFragment.getFragmentTag().equals(fragmentTag)) {
                        added = true;
                        this.currentFragment = settingsFragment;
                        break;
                    }
                }
            }
        }
        if (reset || !added) {
            this.currentFragment = createFragment(fragmentTag);
            if (this.currentFragment == null) {
                // An unknown tag returns here without commit, so the queued removal is dropped and
                // currentFragment is left null.
                return;
            }
            if (ScreenUtil.isPhoneScreen(getContext()) && !fragmentTag.equals(SettingsKeys.SETTINGS_CONTENT_HEADER)) {
                ((LauncherActivity) getActivity()).setHomeUpEnabled(true);
            }
            else {
                ((LauncherActivity) getActivity()).setHomeUpEnabled(false);
            }
            ((LauncherActivity) getActivity()).updateRecordingReminderBadge();
        }
        // Example: on a tablet, asking again for the tag on screen removes nothing, finds the same
        // page above and detaches and reattaches it, which rebuilds its view; a page not yet added
        // is added to settings_content instead.
        if (this.currentFragment.isAdded()) {
            transaction.detach(this.currentFragment).attach(this.currentFragment);
        } else {
            transaction.add(R.id.settings_content, this.currentFragment);
        }
        transaction.commitAllowingStateLoss();
        int titleId = this.currentFragment.getTitleResId();
        // On a phone the header shows ONM_SETTINGS_07; other pages show their own title when
        // getTitleResId is positive.
        if (ScreenUtil.isPhoneScreen(getContext()) && fragmentTag.equals(SettingsKeys.SETTINGS_CONTENT_HEADER)) {
            setTitle2(R.string.ONM_SETTINGS_07);
        }
        else if (titleId > 0) {
            setTitle2(titleId);
        }
    }

    public abstract void setTitle2(int stringResId);
}
