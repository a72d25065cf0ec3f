/*
 * Base for permission-aware fragments that show a single vertical RecyclerView with spacing and
 * divider decorations. onCreateView inflates the shared list layout, wires the view and asks the
 * subclass for its adapter. Subclasses reach the list afterwards through getRecyclerView.
 */
package com.draratro.tvsideview.functions.mydevice;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draratro.tvsideview.functions.BasePermissionFragment;
import com.draratro.tvsideview.functions.mydevice.decoration.ListSpacingDecoration;
import com.draratro.tvsideview.functions.mydevice.decoration.RecyclerDividerDecoration;
import com.draratro.tvsideview.phone.R;

abstract public class RecyclerFragment extends BasePermissionFragment {

    private RecyclerView recyclerView;

    /**
     * Called from each onCreateView, so a subclass gets a new adapter every time its view is
     * rebuilt.
     */
    protected abstract RecyclerView.Adapter createAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View contentView = inflater.inflate(R.layout.my_device_video_list_fragment, container, false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView = (RecyclerView) contentView.findViewById(R.id.video_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is attached before the decorations, which only affect drawing and item
        // offsets.
        recyclerView.setAdapter(createAdapter());
        recyclerView.addItemDecoration(new ListSpacingDecoration());
        recyclerView.addItemDecoration(new RecyclerDividerDecoration(getActivity(),
                com.draratro.beamly.R.drawable.recyclerview_divider));

        return contentView;
    }

    /**
     * Returns null until onCreateView has run.
     */
    protected RecyclerView getRecyclerView(){
        return recyclerView;
    }

}
