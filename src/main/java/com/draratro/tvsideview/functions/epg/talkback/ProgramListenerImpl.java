/*
 * A program list for one channel comes in, and the fragment's list view gets a fresh adapter with
 * one plain text row per program, its start time in the device's time format followed by the
 * title. The listener reaches into the fragment's programList, dataLoaded, progressBarLayout and
 * clearPrograms, so those members must stay visible within the package.
 */
package com.draratro.tvsideview.functions.epg.talkback;

import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.draratro.tvsideview.common.util.Logger;
import com.draratro.txp.data.program.EpgProgram;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;

/**
 * Shows the loaded programs in the TalkBack program list, hides the loading indicator and puts the
 * channel title back. Holds the fragment only weakly.
 */
class ProgramListenerImpl implements TalkBackEpgProgramFragment.ProgramListener {

    private static final String TAG = ProgramListenerImpl.class.getSimpleName();

    private final WeakReference<TalkBackEpgProgramFragment> fragmentRef;

    ProgramListenerImpl(TalkBackEpgProgramFragment fragment) {
        fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void onProgramsLoaded(List<EpgProgram> programs) {
        // programs is not null when it comes through ChannelLoader, which swaps a null result for
        // an empty list.
        Logger.debug(TAG, "onProgramsLoaded : " + programs.size());
        TalkBackEpgProgramFragment fragment = fragmentRef.get();
        // The fetch returns later on the main thread; by then the fragment may be collected or
        // detached, or its list view may be gone, and the result is then dropped.
        if (fragment == null || fragment.getActivity() == null || fragment.programList == null) {
            return;
        }
        // Resource 0 is passed because getView below never inflates it: each row is a TextView
        // that is reused when the recycled view is one, or else created new.
        fragment.programList.setAdapter(new ArrayAdapter<EpgProgram>(fragment.getActivity(), 0, programs) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
                EpgProgram program = getItem(position);
                // The start time is read as epoch milliseconds, so a program at nine in the
                // evening shows as "21:00 News" or "9:00 PM News", depending on the device's 12 or
                // 24 hour setting.
                view.setText(DateFormat.getTimeFormat(getContext()).format(new Date(program.getStartTime())) + " " + program.getTitle());
                return view;
            }
        });
        fragment.dataLoaded = true;
        fragment.progressBarLayout.setVisibility(View.GONE);
        fragment.clearPrograms();
    }
}
