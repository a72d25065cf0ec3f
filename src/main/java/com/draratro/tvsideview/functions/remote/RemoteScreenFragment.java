/*
 * Base class for the remote's tab screens: each subclass supplies a tab image, a tab type and a
 * screen ID, which RemoteTabLayout turns into a tab, and logScreenEvent reports a view of that
 * screen.
 */
package com.draratro.tvsideview.functions.remote;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.activitylog.ActionLogManager;
import com.draratro.tvsideview.common.activitylog.ScreenID;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;

public abstract class RemoteScreenFragment extends Fragment {

    public final String simpleName = RemoteScreenFragment.class.getSimpleName();

    /**
     * The returned value is used by RemoteTabLayout as the tab's image resource id.
     */
    public abstract int getTabIndex();

    public abstract ScreenID getScreenId();

    public abstract RemoteTabLayout.TabType getTabType();

    public RemoteScreenFragment(){
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
    }

    /**
     * Logs only from a RemoteActivity. The current control device may be null when none resolves,
     * and it is passed to the logger as it is.
     */
    public void logScreenEvent(Context context) {
        if(context!= null && context instanceof RemoteActivity){
            ScreenID screenId = getScreenId();
            screenId.name();
            RemoteManager remoteManager = RemoteManager.getRemoteManager(context);
            DeviceRecord deviceRecord = remoteManager.getDeviceRecord();
            ActionLogManager activityLogger = ((TvSideView)context.getApplicationContext()).getActivityLog();
            if (activityLogger != null) {
                activityLogger.reportViewScreen(deviceRecord, screenId);
            }
        }
    }


}
