/*
 * Hosts the channel settings screen and passes most of its work to a presenter built with the
 * fragment itself. The presenter registers a channel receiver at creation, builds the view and the
 * options menu, and handles menu selections. At destruction it is unregistered and asked to save.
 * Edit mode lives in a static flag, so every instance of this fragment reads and writes the same
 * value.
 */
package app.channellist.ui;

import com.draratro.tvsideview.R;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.draratro.tvsideview.functions.settings.channels.channellist.ChannelListPresenter;

public class ChannelListFragment extends Fragment {
    public static final String TAG = "b";
    public static boolean editMode = false;

    public final ChannelListPresenter presenter = new ChannelListPresenter(this);

    private void setActionBarTitle(int title) {
        // The title is set only when the host is an AppCompatActivity; any other host keeps its
        // current title.
        if (getActivity() instanceof AppCompatActivity) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title);
        }
    }

    public void finishActionMode() {
        this.presenter.finishActionMode();
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        ChannelListFragment.editMode = editMode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.presenter.registerChannelReceiver(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        this.presenter.createMenu(menu, menuInflater);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        if (viewGroup != null) {
            // Clears whatever the container already shows before this layout is inflated for it
            // with attachToRoot set to false.
            viewGroup.removeAllViews();
        }
        setHasOptionsMenu(true);
        View viewInflate = layoutInflater.inflate(R.layout.channel_list, viewGroup, false);
        setActionBarTitle(R.string.IDMR_TEXT_CHANNEL_SETTINGS);
        this.presenter.initView(viewInflate);
        return viewInflate;
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroy() {
        this.presenter.unregisterChannelReceiver();
        // The receiver is unregistered before the presenter saves and closes, and both happen
        // before the superclass teardown.
        this.presenter.saveAndClose();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        return this.presenter.onMenuItemSelected(menuItem);
    }

    @Override
    public void onResume() {
        if (getActivity() == null) {
            return;
        }
        getActivity().invalidateOptionsMenu();
        super.onResume();
    }
}
