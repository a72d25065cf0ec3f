/*
 * Shows the favorites list screen and connects to TVSEspressoService. The service is started and
 * then bound in onActivityCreated, and unbound in onDestroy only if the bind succeeded.
 * FavoritesServiceConnection receives the connection callbacks for this fragment.
 */
package com.draratro.tvsideview.functions.watchnow.settings.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.draratro.sel.espresso.model.Favorites;
import com.draratro.sel.espresso.service.IEspressoService;
import com.draratro.sel.espresso.service.TVSEspressoService;
import com.draratro.tvsideview.phone.R;

public class FavoritesFragment extends SherlockFragment {
    private Context context;
    /**
     * Cleared to null when the fragment unbinds in onDestroy.
     */
    IEspressoService espressoService;

    public static final String TAG = FavoritesFragment.class.getSimpleName();

    ListView listView = null;
    ArrayAdapter<Favorites> adapter;
    private boolean serviceBound;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getView is non-null here because onCreateView has already returned the inflated layout.
        listView = (ListView) getView().findViewById(R.id.fav_show_list);

        Intent service = new Intent(getActivity(), TVSEspressoService.class);

        // Starting the service as well as binding it keeps the service running after the unbind.
        getActivity().startService(service);
        // bindService reports whether the bind request was accepted; onDestroy unbinds only in
        // that case.
        serviceBound = getActivity().bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setActionBarTitle(R.string.espresso_favorited_shows);
        this.context = getActivity();
        // Inflated with a null parent, so the root layout parameters in the layout file are not
        // applied.
        return ((Activity) context).getLayoutInflater().inflate(R.layout.fav_shows, null);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        listView = null;

        // getActivity() must still return the activity here. Clearing serviceBound makes a
        // repeated call skip the unbind.
        if (serviceBound) {
            getActivity().unbindService(serviceConnection);
            serviceBound = false;
            espressoService = null;
        }
    }

    private void setActionBarTitle(final int titleId) {
        if (getActivity() instanceof SherlockFragmentActivity)
            ((SherlockFragmentActivity) getActivity()).getSupportActionBar().setTitle(titleId);
    }

    /**
     * The same connection object must be passed to both bindService and unbindService.
     */
    private final ServiceConnection serviceConnection = new FavoritesServiceConnection(this);
}
