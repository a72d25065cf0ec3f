/*
 * Shows one list of reservations to choose from and opens the matching scene when one is tapped.
 * onCreateView reads ReservationSelectData from the fragment arguments and flattens the new,
 * modify and omakase lists into selectItems. A header row comes before each non-empty modify or
 * omakase group, and items in those groups are labelled with device alias names found in
 * deviceRecords. Tapping a new item opens the Add scene, and tapping a modify or omakase item
 * opens the Modify scene, through ReservationActivity.showSceneIfActive. If the arguments or the
 * data are missing, the activity is told to finishAndNotify.
 */
package com.draratro.tvsideview.functions.recording.reservation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.draratro.tvsideview.BaseActivity;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.recording.timer.ReservationData;
import com.draratro.tvsideview.functions.recording.reservation.select.SelectItem;
import com.draratro.tvsideview.functions.recording.reservation.select.SelectItemAdapter;
import com.draratro.tvsideview.util.DeviceRecordUtil;

import java.util.ArrayList;
import java.util.List;

public class ReservationSelectFragment extends Fragment
{
    public static final String TAG = "i";

    /**
     * Filled in onCreateView; findDeviceName returns null until then.
     */
    public List<DeviceRecord> deviceRecords;
    public ReservationSelectData selectData;
    public List<SelectItem> selectItems;

    /**
     * Scans deviceRecords in order and returns the alias of the first record whose UUID equals
     * deviceUuid, or null when there are no records or none match; a null deviceUuid matches
     * nothing.
     */
    public final String findDeviceName(String deviceUuid)
    {
        if (deviceRecords == null)
        {
            return null;
        }
        for (DeviceRecord dr : deviceRecords)
        {
            if (dr.getUuid().equals(deviceUuid))
            {
                return dr.getClientAliasName();
            }
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_reservation_select, null);

        Bundle args = getArguments();
        // The inflated view is still returned so onCreateView gives the fragment a view while the
        // activity finishes.
        if (args == null)
        {
            ((ReservationActivity) getActivity()).finishAndNotify();
            return view;
        }

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar bar = activity.getSupportActionBar();
        bar.setTitle(R.string.IDMR_TEXT_RECORDING_RESERVATION);

        deviceRecords = DeviceRecordUtil.getRecordsForCategory(getActivity(), DeviceRecordUtil.FuntionCategory.RECORDING_RESERVATION);

        selectData = (ReservationSelectData) args.getSerializable("EXTRA_RESERVATION_SELECT_DATA");
        if (selectData == null)
        {
            ((ReservationActivity) getActivity()).finishAndNotify();
            return view;
        }

        // The list order is new items first (with no header), then the modify group, then the
        // omakase group.
        selectItems = new ArrayList<SelectItem>();

        List<ReservationData> newContentList = selectData.getNewReservationList();
        for (ReservationData newContent : newContentList)
        {
            SelectItem si = new SelectItem(SelectItem.ItemType.ITEM_NEW, newContent);
            selectItems.add(si);
        }

        List<ReservationData> modResList = selectData.getModifyReservationList();
        // The header row is added only for a non-empty group, so an empty modify list adds no rows
        // at all.
        if (modResList.size() > 0)
        {
            selectItems.add(new SelectItem(SelectItem.ItemType.HEADER_MODIFY, null));
        }
        for (ReservationData modRes : modResList)
        {
            SelectItem si = new SelectItem(SelectItem.ItemType.ITEM_MODIFY, modRes);
            String dname = findDeviceName(modRes.getDeviceUuid());
            // If no device matches, the item keeps the label the SelectItem gave it.
            if (dname != null)
            {
                si.setLabel(dname);
            }
            selectItems.add(si);
        }

        List<ReservationData> omaResList = selectData.getOmakaseReservationList();
        if (omaResList.size() > 0)
        {
            selectItems.add(new SelectItem(SelectItem.ItemType.HEADER_OMAKASE, null));
        }
        for (ReservationData omaRes : omaResList)
        {
            SelectItem si = new SelectItem(SelectItem.ItemType.ITEM_OMAKASE, omaRes);
            String dname = findDeviceName(omaRes.getDeviceUuid());
            if (dname != null)
            {
                si.setLabel(dname);
            }
            selectItems.add(si);
        }

        // Create Header
        View hview = inflater.inflate(R.layout.reservation_select_header, null);
        TextView rec = (TextView) hview.findViewById(R.id.reservation_select_recorder);
        rec.setText(R.string.IDMR_TEXT_REGISTRATION_TARGET);
        TextView cap = (TextView) hview.findViewById(R.id.reservation_select_caption);
        cap.setText(R.string.IDMR_TEXT_CAPTION_HEADER_TAP_TO_SELECT);

        ListView lv = (ListView) view.findViewById(R.id.reservation_select_list);
        // Passing false makes the header row unselectable, so taps on it never reach the click
        // listener.
        lv.addHeaderView(hview, null, false);
        // The adapter gets the application context, not the activity.
        lv.setAdapter(new SelectItemAdapter(getActivity().getApplicationContext(), selectItems));
        lv.setOnItemClickListener(new ListView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // selectItems is indexed by the row id that the adapter reports, not by position,
                // because position also counts the header row.
                SelectItem item = selectItems.get((int) id);
                SelectItem.ItemType type = item.getType();
                switch (type)
                {
                    // Header rows fall through to default and do nothing.
                    case ITEM_NEW:
                    // Show the add reservation scene
                    {
                        BaseActivity act = (BaseActivity) getActivity();
                        ReservationActivity.showSceneIfActive(act, ReservationActivity.ReservationSceneType.Add, item.getReservation());
                    }
                        break;
                    // Omakase items are opened in the same Modify scene as modify items.
                    case ITEM_MODIFY:
                    case ITEM_OMAKASE:
                    {
                        BaseActivity act = (BaseActivity) getActivity();
                        ReservationActivity.showSceneIfActive(act, ReservationActivity.ReservationSceneType.Modify, item.getReservation());
                    }
                        break;
                    default:
                        break;
                }
            }
        });

        return view;
    }

    /**
     * These lifecycle overrides only call the superclass and add no behaviour.
     */
    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

}
