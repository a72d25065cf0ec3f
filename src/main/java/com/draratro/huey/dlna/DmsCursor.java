/*
 * Presents the UPnP/DLNA devices found on the network as rows of a read-only Android cursor with
 * 33 columns. A static device list, rebuilt by notifyDeviceListChanged under sLock, is the shared
 * source. Each cursor copies the devices matching its type into its own list when it is built, in
 * tiny mode. getDM_NoLock swaps in full metadata from DlnaApi the first time a column beyond name,
 * UDN, state or error code is read. respond() dispatches Bundle-keyed commands: CDS cache
 * clearing, per-device queries on the row picked by "cursorPosition", control-point ioctls, and an
 * M-SEARCH that blocks on a condition notifyDeviceListChanged signals.
 */
package com.draratro.huey.dlna;

import android.content.Context;
import android.database.AbstractCursor;
import android.database.CharArrayBuffer;
import android.database.CursorWindow;
import android.os.Bundle;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Each row is one entry of mDeviceList and the row index is AbstractCursor's mPos. Row count and
 * row contents therefore follow this cursor's own snapshot, not later changes to the shared list.
 */
class DmsCursor extends AbstractCursor {
    /**
     * One row: a DEVICE_TYPE_* code, its metadata, and an optional Bundle that getExtras fills
     * with error details and returns.
     */
    public static class Device {
        int deviceType;
        DeviceMetadata deviceMetadata;
        Bundle bundle;
    }

    private static final String TAG = "Huey";
    /**
     * Modes passed to cdsCacheClear and read by checkCacheDbName to decide which cache database
     * files get deleted.
     */
    private static final int CDS_CACHE_CLEAR_ALL = 0;
    private static final int CDS_CACHE_CLEAR_OTHERS = 1;
    private static final int CDS_CACHE_CLEAR_UDN = 2;

    /**
     * Each constructor overwrites this, so the most recent cursor's context wins.
     * notifyDeviceListChanged does nothing until one has been set, and cdsCacheClear uses it to
     * find the database directory.
     */
    static private Context s_context;

    private int mDeviceType;
    /**
     * As a cursor's type, GENERIC means no filtering. As a device's type, it means the type string
     * named neither a media server nor a media renderer.
     */
    private static final int DEVICE_TYPE_GENERIC = 0;
    private static final int DEVICE_TYPE_DMS     = 1;
    private static final int DEVICE_TYPE_DMR     = 2;
    private DlnaApi mDlna;
    /**
     * Milliseconds. It is static, so a timeout set through any cursor applies to every later
     * search in the process.
     */
    private static int  mMsearchTimeout = 10 * 1000;
    /**
     * Passed as the first argument of every refresh call that searchDeviceWithSpecificUDN issues.
     */
    private static final int MSEARCH_MX_TIME = 2;

    /**
     * A separate lock and condition let searchers wait with a timeout. notifyDeviceListChanged
     * signals sDeviceFound after rebuilding the list.
     */
    private static final Lock sDeviceLock = new ReentrantLock();
    private static final Condition sDeviceFound = sDeviceLock.newCondition();


    //
    // Public interface
    //
    public DmsCursor(Context ctx, String action) {
        s_context = ctx;
        Device dev;

        // The type is chosen by substring: an action containing "MediaServer" gives DMS, else one
        // containing "MediaRenderer" gives DMR. A null or other action gives GENERIC, which copies
        // every device. The server test runs first, so an action containing both words counts as
        // DMS.
        mDeviceType = DEVICE_TYPE_GENERIC;
        if (null != action) {
            if (action.matches(new String(".*MediaServer.*"))) {
                mDeviceType = DEVICE_TYPE_DMS;
            } else if (action.matches(new String(".*MediaRenderer.*"))) {
                mDeviceType = DEVICE_TYPE_DMR;
            }
        }

        mDlna = DlnaApi.getInstance();

        // The copy runs under sLock so notifyDeviceListChanged cannot clear the shared list
        // halfway through the loop.
        synchronized (sLock) {
          int size = s_deviceList.size();
          for (int i = 0; i < size; i++) {
              if (mDeviceType == DEVICE_TYPE_GENERIC ||
                  s_deviceList.get(i).deviceType == mDeviceType) {
                  dev = new Device();
                  dev.deviceType = s_deviceList.get(i).deviceType;
                  // A separate DeviceMetadata object is built. When notifyDeviceListChanged later
                  // nulls the shared entries' fields, this cursor's row keeps its data.
                  dev.deviceMetadata = new DeviceMetadata(s_deviceList.get(i).deviceMetadata);

                  // Full metadata is fetched lazily in getDM_NoLock().
                  dev.deviceMetadata.setBTinyMode(true);

                  // bundle stays null, so getExtras returns Bundle.EMPTY for rows made here.
                  mDeviceList.add(dev);
              }
          }
          // No row is current right after construction, so the first moveToNext lands on row 0.
          mPos = -1;
        }
    }

    @Override
    public void close()
    {
        // Super runs first. The field references are then dropped and the list is emptied, so
        // getCount falls to 0.
        super.close();

        int size = mDeviceList.size();
        for (int i = 0; i < size; i++) {
            Device dev = mDeviceList.get(i);

            dev.deviceMetadata = null;
            dev.bundle = null;
        }
        mDeviceList.clear();
    }

    @Override
    public void deactivate()
    {
        // Only logs. super.deactivate() is not called.
        Log.v(TAG, "DmsCursor.deactivate");
    }

    @Override
    public boolean isNull(int column)
    {
        // The answer depends only on the column index; the current row's data is never looked at.
        boolean is_null = false;

        if (column < 0 || column > myColumns.length) {
            is_null = true;
        }
        return is_null;
    }

    public void fillWindow(int position, CursorWindow window) {
        // position equal to getCount() passes this test but adds no rows, because the first
        // moveToNext fails.
        if (position < 0 || position > getCount()) {
            return;
        }
        // Holds a reference on the window while it is filled, and releases it in finally even when
        // filling throws.
        window.acquireReference();
        try {
            // save the start position
            int oldpos = mPos;
            // Starting one before position makes the first moveToNext land on it. Because
            // setStartPosition uses the same number, mPos works as the absolute row for every put
            // call.
            mPos = position - 1;
            window.clear();
            window.setStartPosition(position);
            int columnNum = getColumnCount();
            window.setNumColumns(columnNum);
            // The loop ends when the rows run out or the window can no longer allocate a row.
            while (moveToNext() && window.allocRow()) {
                for (int i = 0; i < columnNum; i++) {
                    // The icon list is the only blob column. Every other column, including state
                    // and error code, is stored as text from getString.
                    if (i == IDX_ICONLIST) {
                        byte[] field = getBlob(i);
                        if (field != null) {
                            // On a failed put, freeLastRow drops the half-written row and the
                            // column loop is left.
                            if (!window.putBlob(field, mPos, i)) {
                                window.freeLastRow();
                                break;
                            }
                        } else {
                            if (!window.putNull(mPos, i)) {
                                window.freeLastRow();
                                break;
                            }
                        }
                    } else {
                        String field = getString(i);
                        if (field != null) {
                            if (!window.putString(field, mPos, i)) {
                                window.freeLastRow();
                                break;
                            }
                        } else {
                            if (!window.putNull(mPos, i)) {
                                window.freeLastRow();
                                break;
                            }
                        }
                    }
                }
            }
            // restore cursor position
            mPos = oldpos;
        } catch (IllegalStateException e){
            // simply ignore it
        } finally {
            window.releaseReference();
        }
    }

    /**
     * No column is exposed as a double; the result is 0 for any column.
     */
    public double getDouble(int column)
    {
        return 0;
    }

    public Bundle getExtras() {
        // Without a DlnaApi instance no error details can be looked up.
        if (null == mDlna) {
            return Bundle.EMPTY;
        }

        synchronized (sLock) {
            // Only a row with its own bundle gets error details. No current row, or a null bundle,
            // falls through to Bundle.EMPTY.
            Device dev = getCurrentDevice_NoLock();
            Bundle bundle = (dev != null) ? dev.bundle : null;

            if (bundle != null) {
                String udn = dev.deviceMetadata.getUdn();
                // The last error number and message for this row's UDN are written into the row's
                // own bundle. Later calls overwrite them with fresh values.
                bundle.putInt("ErrorNo", mDlna.getLastError(udn));
                bundle.putString("ErrorMsg", new String(mDlna.getLastErrorMsg(udn)));
                return bundle;
            }
        }

        return Bundle.EMPTY;
    }

    public float getFloat(int column)
    {
        return 0;
    }

    /**
     * Only device state and device error code are numeric. Every other column, and a missing
     * current row, gives 0.
     */
    public int getInt(int column)
    {
        Device dev = null;
        DeviceMetadata dm = null;

        synchronized(sLock) {
            // Both columns are read from the tiny metadata, so no full metadata fetch is
            // triggered.
            if (IDX_DEVICE_STATE == column ||
                IDX_DEVICE_ERROR_CODE == column) {
                dev = getCurrentDevice_NoLock();
                dm = (dev != null) ? dev.deviceMetadata : null;
                if (null == dm) {
                    Log.w(TAG, "getInt: dm==null)");
                    return 0;
                }

                switch(column) {
                case IDX_DEVICE_STATE:
                    return dm.getDeviceState();

                case IDX_DEVICE_ERROR_CODE:
                    return dm.getDeviceErrorCode();
                default:
                    // shouldn't reach
                    break;
                }
            }
        }

        return 0;
    }

    public long getLong(int column)
    {
        // Widens getInt, so the same two columns are the only ones with a non-zero value.
        return getInt(column);
    }

    public short getShort(int column) {
        return 0;
    }

    @Override
    public String getString(int column)
    {
        String result = null;
        DeviceMetadata dm;
        Device dev;

        synchronized(sLock) {
            // These four fields are filled by notifyDeviceListChanged, so they are served from the
            // tiny metadata without a DlnaApi round trip.
            if (IDX_FRIENDLY_NAME == column ||
                IDX_UDN == column ||
                IDX_DEVICE_STATE == column ||
                IDX_DEVICE_ERROR_CODE == column) {
                dev = getCurrentDevice_NoLock();
                dm = (dev != null) ? dev.deviceMetadata : null;
                if (null == dm) {
                    Log.w(TAG, "getString: dm==null)");
                    // Without a current row (mPos -1 or past the end) this gives an empty string
                    // rather than null.
                    return new String("");
                }

                switch(column) {
                case IDX_FRIENDLY_NAME:
                    result = new String(dm.getFriendlyName());
                    break;

                case IDX_UDN:
                    result = new String(dm.getUdn());
                    break;

                case IDX_DEVICE_STATE:
                    result = Integer.toString(dm.getDeviceState());
                    break;

                case IDX_DEVICE_ERROR_CODE:
                    result = Integer.toString(dm.getDeviceErrorCode());
                    break;

                default:
                    // shouldn't reach
                    break;
                }

                return result;
            }

            // Any other column goes through getDM_NoLock. On the first such read for a row, that
            // may fetch full metadata from DlnaApi.
            dm = getDM_NoLock();

            if (null != dm) {
                switch(column) {
                case IDX_ID:
                    // _id is the row position as text, for example "2" for the third row.
                    result = new String(String.valueOf(mPos));
                    break;
                case IDX_LOCATION:
                    result = new String(dm.getLocation());
                    break;
                case IDX_HOST:
                    result = new String(dm.getHost());
                    break;
                case IDX_MAC_ADDRESS:
                    result = new String(dm.getMacAddress());
                    break;
                case IDX_DEVICE_TYPE:
                    result = new String(dm.getDeviceType());
                    break;
                case IDX_SERVICE_TYPE:
                    result = new String(dm.getServiceType());
                    break;
                case IDX_FRIENDLY_NAME:
                    result = new String(dm.getFriendlyName());
                    break;
                case IDX_PRESENTATION_URL:
                    result = new String(dm.getPresentationUrl());
                    break;
                case IDX_MANUFACTURER:
                    result = new String(dm.getManufacturer());
                    break;
                case IDX_MANUFACTURER_URL:
                    result = new String(dm.getManufacturerUrl());
                    break;
                case IDX_MODEL_DESCRIPTION:
                    result = new String(dm.getModelDescription());
                    break;
                case IDX_MODEL_NAME:
                    result = new String(dm.getModelName());
                    break;
                case IDX_MODEL_NUMBER:
                    result = new String(dm.getModelNumber());
                    break;
                case IDX_MODEL_URL:
                    result = new String(dm.getModelUrl());
                    break;
                case IDX_SERIAL_NUMBER:
                    result = new String(dm.getSerialNumber());
                    break;
                case IDX_UDN:
                    result = new String(dm.getUdn());
                    break;
                case IDX_UPC:
                    result = new String(dm.getUpc());
                    break;
                case IDX_X_DLNADOC:
                    result = new String(dm.getXDlnaDoc());
                    break;
                case IDX_X_DLNACAP:
                    result = new String(dm.getXDlnaCap());
                    break;
                case IDX_X_AV_PHYSICAL_UNIT_INFO:
                    result = new String(dm.getXAvPhysicalUnitInfo());
                    break;
                case IDX_X_AV_SERVER_INFO:
                    result = new String(dm.getXAvServerInfo());
                    break;
                case IDX_STANDARD_CDS:
                    result = new String(dm.getStandardCds());
                    break;
                case IDX_VIDEO_ROOT:
                    result = new String(dm.getVideoRoot());
                    break;
                case IDX_MUSIC_ROOT:
                    result = new String(dm.getMusicRoot());
                    break;
                case IDX_PHOTO_ROOT:
                    result = new String(dm.getPhotoRoot());
                    break;
                case IDX_VIDEO_AUTO_SYNC_CONTAINER:
                    result = new String(dm.getVideoAutoSyncContainer());
                    break;
                case IDX_VIDEO_LIVE_TUNER_CONTAINER:
                    result = new String(dm.getVideoLiveTunerContainer());
                    break;
                case IDX_X_WAKEUP_ON_LAN:
                    result = new String(dm.getXWakeupOnLAN());
                    break;
                case IDX_MAX_BGMCOUNT:
                    result = new String(dm.getMaxBgmCount());
                    break;
                case IDX_STANDARD_DMR:
                    result = new String(dm.getStandardDmr());
                    break;
                case IDX_DEVICE_STATE:
                    result = new String(Integer.toString(dm.getDeviceState()));
                    break;

                case IDX_DEVICE_ERROR_CODE:
                    result = new String(Integer.toString(dm.getDeviceErrorCode()));
                    break;

                // The icon list is a blob and is read through getBlob. fillWindow never asks
                // getString for this column.
                case IDX_ICONLIST:
                    // Shouldn't reach here.
                    Log.e(TAG, "getString: invalid index: " + column );
                    result = null;
                    break;

                // An unknown index gives null.
                default:
                    Log.e(TAG, "getString: Out of index: " + column );
                    result = null;
                    break;
                }
            } else {
                Log.w(TAG, "getString: dm==null)");
                // An empty string when there is no current row, matching the fast path above.
                result = new String("");
            }
        }

        return result;
    }

    @Override
    public byte[] getBlob(int column) {
        // Only the icon list column has blob data. Reading it loads full metadata and serializes
        // the list through its toByteArray.
        if (IDX_ICONLIST == column) {
            synchronized(sLock) {
                DeviceMetadata dm = getDM_NoLock();
                if ((null != dm) && (null != dm.getIconList())) {
                    return dm.getIconList().toByteArray();
                }
            }
        }
        return null;
    }

    @Override
    public int getColumnCount()
    {
        return myColumns.length;
    }

    @Override
    public int getColumnIndex(String colname)
    {
        String trans;
        int index = -1;

        // An alias in DmsProvider.COLUMNAME_MAP is first replaced by its mapped name. The result
        // is then matched case-insensitively against myColumns by linear search.
        if (null != (trans = DmsProvider.COLUMNAME_MAP.get(colname))) {
            colname = trans;
        }

        for (int i = 0; i < myColumns.length; i++) {
            if (colname.equalsIgnoreCase(myColumns[i])) {
                index = i;
                break;
            }
        }

        // An unknown name is logged and gives -1.
        if (index < 0) {
            Log.w(TAG, "Unknown columnName: " + colname);
        }

        return index;
    }

    @Override
    public int getColumnIndexOrThrow(String name) throws IllegalArgumentException {
        // The alias is translated here and again inside getColumnIndex. A name whose mapped value
        // is itself a key is therefore translated twice.
        if (null != DmsProvider.COLUMNAME_MAP.get(name)) {
            name = DmsProvider.COLUMNAME_MAP.get(name);
        }

        int index = getColumnIndex(name);

        // -1 from getColumnIndex becomes an IllegalArgumentException without a message.
        if (index == -1) {
            throw new IllegalArgumentException();
        }
        return index;
    }

    public String getColumnName(int index)
    {
        String name = null;
        // An index at or past the end gives null and is logged.
        if (index < myColumns.length) {
            name = myColumns[index];
        } else {
            Log.e(TAG, "getColumnName: Out of index: " + index );
        }

        return name;
    }

    public String[] getColumnNames()
    {
        // Hands out the shared static array itself, not a copy.
        return myColumns;
    }

    @Override
    public void copyStringToBuffer(int columnIndex, CharArrayBuffer buffer) {
    }

    @Override
    public int getCount()
    {
        // Size of this cursor's snapshot, fixed at construction until close() empties it.
        return mDeviceList.size();
    }

    public boolean getWantsAllOnMoveCalls()
    {
        return false;
    }

    @Override
    public boolean isClosed()
    {
        return false;
    }

    @Override
    public final Bundle respond(Bundle extras) {
        // Checks run in a fixed order and the first key found wins. A Bundle holding a cache key
        // and an M-SEARCH key only runs the cache action, and any timeout key is then ignored.
        if (extras.containsKey(UpnpServiceCp.RESPOND_CLEAR_CDS_CACHE_ALL)) {
            return cdsCacheClear(CDS_CACHE_CLEAR_ALL, null);
        } else if (extras.containsKey(UpnpServiceCp.RESPOND_CLEAR_CDS_CACHE_OTHERS)) {
            String udn = extras.getString(UpnpServiceCp.RESPOND_CLEAR_CDS_CACHE_OTHERS);
            return cdsCacheClear(CDS_CACHE_CLEAR_OTHERS, udn);
        } else if (extras.containsKey(UpnpServiceCp.RESPOND_CLEAR_CDS_CACHE_UDN)) {
            String udn = extras.getString(UpnpServiceCp.RESPOND_CLEAR_CDS_CACHE_UDN);
            return cdsCacheClear(CDS_CACHE_CLEAR_UDN, udn);
        } else if (extras.containsKey(UpnpServiceCp.RESPOND_SET_CDS_CACHE_EXPIRE_DAYS)) {
            int expiredays = extras.getInt(UpnpServiceCp.RESPOND_SET_CDS_CACHE_EXPIRE_DAYS);
            return cdsCacheSetExpires(expiredays);
        } else if (extras.containsKey(UpnpServiceCp.RESPOND_GET_SERVICE_STATE_VARIABLES)) {
            // The query helpers read the UDN of the current row, so the cursor is moved first when
            // the caller names a row.
            int pos = extras.getInt("cursorPosition", -1);
            if (pos >= 0) {
                moveToPosition(pos);
            }
            int index = extras.getInt(UpnpServiceCp.RESPOND_GET_SERVICE_STATE_VARIABLES);
            return getServiceStateVariables(index);
        } else if (extras.containsKey(UpnpServiceCp.RESPOND_GET_SYSTEM_UPDATE_ID)) {
            int pos = extras.getInt("cursorPosition", -1);
            if (pos >= 0) {
                moveToPosition(pos);
            }
            String udn = extras.getString(UpnpServiceCp.RESPOND_GET_SYSTEM_UPDATE_ID);
            return getSystemUpdateID(udn);
        } else if (extras.containsKey(UpnpServiceCp.RESPOND_GET_ACTIONS)) {
            int pos = extras.getInt("cursorPosition", -1);
            if (pos >= 0) {
                moveToPosition(pos);
            }
            int index = extras.getInt(UpnpServiceCp.RESPOND_GET_ACTIONS);
            return getActions(index);
        } else if (extras.containsKey(UpnpServiceCp.RESPOND_GET_SERVICES)) {
            // Like the other queries, a missing "cursorPosition" key defaults to -1 and the cursor
            // stays where it is.
            int pos = extras.getInt("cursorPosition", -1);
            if (pos >= 0) {
                moveToPosition(pos);
            }
            return getServices();
        } else if (extras.containsKey(UpnpServiceCp.RESPOND_GET_SEARCH_CAPABILITIES)) {
            int pos = extras.getInt("cursorPosition", -1);
            if (pos >= 0) {
                moveToPosition(pos);
            }
            return getSearchCapabilities();
        } else if (extras.containsKey(UpnpServiceCp.RESPOND_GET_SORT_CAPABILITIES)) {
            int pos = extras.getInt("cursorPosition", -1);
            if (pos >= 0) {
                moveToPosition(pos);
            }
            return getSortCapabilities();
        } else if (extras.containsKey(UpnpServiceCp.RESPOND_GET_PROTOCOL_INFO)) {
            int pos = extras.getInt("cursorPosition", -1);
            if (pos >= 0) {
                moveToPosition(pos);
            }
            // As in the other branches, pos may be -1 here when the caller sent no
            // "cursorPosition".
            return getProtocolInfo(pos);
        }

        // The timeout may come together with an M-SEARCH request.
        if (extras.containsKey(UpnpServiceCp.RESPOND_MSEARCH_TIMEOUT)) {
            setMsearchTimeout(extras.getInt(UpnpServiceCp.RESPOND_MSEARCH_TIMEOUT));
        }

        if (extras.containsKey(UpnpServiceCp.RESPOND_MSEARCH_UDN)) {
            String udn = extras.getString(UpnpServiceCp.RESPOND_MSEARCH_UDN);
            return searchDeviceWithSpecificUDN(udn);
        } else if (extras.containsKey(UpnpServiceCp.RESPOND_IOCTL_CONTROL_POINT)) {
            int arg = extras.getInt(UpnpServiceCp.RESPOND_IOCTL_CONTROL_POINT);
            // Command 1 is the control-point call and command 2 the status query. Both go through
            // ioctl, which wraps the integer result in a Bundle.
            return ioctl(1, arg);
        } else if (extras.containsKey(UpnpServiceCp.RESPOND_IOCTL_GET_CONTROL_POINT_STATUS)) {
            return ioctl(2, 0);
        }

        // Unrecognised keys go to AbstractCursor.respond.
        return super.respond(extras);
    }


  //
  // Private methods
  //
    private Bundle getActions(int type)
    {
        String[] actions = null;
        // The UDN comes from the current row through the fast getString path. With no current row,
        // an empty UDN is passed to DlnaApi.
        int column = getColumnIndex(UpnpServiceCp.UDN);
        if (column >= 0)
        {
            String udn = getString(column);
            actions = mDlna.getActions(udn, type);
        }

        // A null result from DlnaApi, or no UDN column, gives Bundle.EMPTY.
        if (actions != null)
        {
            Bundle bundle = new Bundle();
            bundle.putStringArray(UpnpServiceCp.RESPOND_GET_ACTIONS, actions);
            return bundle;
        }

        return Bundle.EMPTY;
    }

    /**
     * Same pattern as getActions, but the result is a StateVariables holder.
     */
    private final Bundle getServiceStateVariables(int type) {
        StateVariables sv = null;

        int column = getColumnIndex(UpnpServiceCp.UDN);
        if (column >= 0) {
            String udn = getString(column);
            sv = mDlna.getStateVariables(udn, type);
        }
        if (sv != null) {
            Bundle extras = new Bundle();
            extras.putParcelableArray(UpnpServiceCp.RESPOND_GET_SERVICE_STATE_VARIABLES,
                    sv.getVariables());
            // The variables are put into the Bundle before free() is called, so free() runs only
            // after they have been copied out.
            sv.free();
            return extras;
        }
        return Bundle.EMPTY;
    }

    /**
     * The UDN comes from the request itself, not from the current row, so moving the cursor first
     * has no effect on the result.
     */
    private final Bundle getSystemUpdateID(String rendererUdn) {
        int id = mDlna.getSystemUpdateID(rendererUdn);

        Bundle extras = new Bundle();
        // Whatever integer DlnaApi returns is always placed in the reply.
        extras.putInt(UpnpServiceCp.RESPOND_GET_SYSTEM_UPDATE_ID, id);

        return extras;
    }

    /**
     * The current row's UDN is passed to DlnaApi. A null result gives Bundle.EMPTY.
     */
    private final Bundle getServices() {
        String[] services = null;

        int column = getColumnIndex(UpnpServiceCp.UDN);
        if (column >= 0) {
            String udn = getString(column);
            services = mDlna.getServices(udn);
        }
        if (services != null) {
            Bundle extras = new Bundle();
            extras.putStringArray(UpnpServiceCp.RESPOND_GET_SERVICES, services);
            return extras;
        }
        return Bundle.EMPTY;
    }

    /**
     * Same lookup as getServices, returning the search capabilities of the current row's device.
     */
    private final Bundle getSearchCapabilities() {
        String[] capabilities = null;

        int column = getColumnIndex(UpnpServiceCp.UDN);
        if (column >= 0) {
            String udn = getString(column);
            capabilities = mDlna.getSearchCapabilities(udn);
        }
        if (capabilities != null) {
            Bundle extras = new Bundle();
            extras.putStringArray(UpnpServiceCp.RESPOND_GET_SEARCH_CAPABILITIES, capabilities);
            return extras;
        }
        return Bundle.EMPTY;
    }

    /**
     * Same lookup again, for sort capabilities.
     */
    private final Bundle getSortCapabilities() {
        String[] capabilities = null;

        int column = getColumnIndex(UpnpServiceCp.UDN);
        if (column >= 0) {
            String udn = getString(column);
            capabilities = mDlna.getSortCapabilities(udn);
        }
        if (capabilities != null) {
            Bundle extras = new Bundle();
            extras.putStringArray(UpnpServiceCp.RESPOND_GET_SORT_CAPABILITIES, capabilities);
            return extras;
        }
        return Bundle.EMPTY;
    }

    /**
     * Returns the current row's ProtocolInfo as a Parcelable. The device is chosen by the current
     * row, not by the argument.
     */
    private final Bundle getProtocolInfo(int deviceType) {
        ProtocolInfo pi = null;

        int column = getColumnIndex(UpnpServiceCp.UDN);
        if (column >= 0) {
            String udn = getString(column);
            pi = mDlna.getProtocolInfo(udn);
        }
        if (pi != null) {
            Bundle extras =  new Bundle();
            extras.putParcelable(UpnpServiceCp.RESPOND_GET_PROTOCOL_INFO, pi);
            return extras;
        }
        return Bundle.EMPTY;
    }

  private final Bundle setMsearchTimeout(int timeout_msec) {
    // Zero or a negative value is logged and ignored. For example 0 keeps the previous value,
    // 10000 ms by default.
    if (timeout_msec > 0) {
        mMsearchTimeout = timeout_msec;
    } else {
        Log.w(TAG, "Invalid timeout: " + timeout_msec);
    }
    return Bundle.EMPTY;
  }

    /**
     * Blocks the calling thread until the UDN shows up in the shared device list or
     * mMsearchTimeout runs out. The check happens between 500 ms waits, so the wait can overrun by
     * up to one slice: with the default 10000 ms it returns within about 10.5 s. Found, timed out
     * and interrupted all return Bundle.EMPTY.
     */
    private final Bundle searchDeviceWithSpecificUDN(String udn) {
      if (null == udn) {
          return Bundle.EMPTY;
      }

      // The kind of refresh follows this cursor's type, so a renderer cursor searches only for
      // renderers.
      if (mDeviceType == DEVICE_TYPE_DMS) {
          mDlna.refreshDmsList(MSEARCH_MX_TIME, udn);
      } else if (mDeviceType == DEVICE_TYPE_DMR) {
          mDlna.refreshDmrList(MSEARCH_MX_TIME, udn);
      } else {
          mDlna.refreshDeviceList(MSEARCH_MX_TIME, udn);
      }
      long start_time = System.currentTimeMillis();

      for (;;) {
          // The check runs before the first wait, so a device that is already in the list returns
          // at once.
          if (isDeviceFound(udn)) {
              Log.d(TAG, "device found: " + udn);
              break;
          } else {
              int elapse = (int) (System.currentTimeMillis() - start_time);
              if (elapse > mMsearchTimeout) {
                  Log.d(TAG, "M-SEARCH timeout");
                  break;
              }
          }

          try {
              sDeviceLock.lock();
              try {
                  // signalAll from notifyDeviceListChanged ends the wait early. A signal sent
                  // between the check and this await is missed, but the 500 ms slice limits the
                  // delay.
                  sDeviceFound.await(500, TimeUnit.MILLISECONDS);
              } finally {
                  sDeviceLock.unlock();
              }
          } catch (java.lang.InterruptedException ex) {
              // An interrupt ends the search. await has already cleared the thread's interrupt
              // flag when it throws.
              break;
          }
      }

      return Bundle.EMPTY;
    }

    private final Bundle cdsCacheClear(int type, String udn) {
        File dbDir;
        synchronized (sLock) {
            // FIXME: DB path is assumed
            dbDir = s_context.getDatabasePath("_").getParentFile();
        }
        if (null == dbDir) {
            return Bundle.EMPTY;
        }
        // list() returns null when the directory cannot be read. Then no file is deleted, but the
        // column cache below is still cleared.
        String[] dbs = dbDir.list();
        if (dbs != null) {
            for (int i = 0; i < dbs.length; i++) {
              // Only files named "uuid:" + something + ".db" are cache databases.
              if (!dbs[i].startsWith("uuid:")) {
                  continue;
              } else if (!dbs[i].endsWith(".db")) {
                  continue;
              }
              // Stripping ".db" gives the UDN, for example "uuid:abc.db" becomes "uuid:abc", which
              // checkCacheDbName compares with the requested UDN.
              String dbudn = dbs[i].substring(0, dbs[i].length() - ".db".length());
              if (checkCacheDbName(type, dbudn, udn)) {
                  File file = new File(dbDir, dbs[i]);
                  Boolean ret = file.delete();
                  // A failed delete is only logged; the remaining files are still processed.
                  if (ret.booleanValue() == false) {
                      Log.e(TAG, "cacheControl: remove failed: " + file.toString());
                  }
              }
            }
        }
        // Always runs with the requested UDN, which is null for the clear-all mode.
        mDlna.clearColumnCache(udn);
        return Bundle.EMPTY;
    }

    private final Bundle cdsCacheSetExpires(int days) {
        CdsCursor.setCdsCacheExpireDates(days);
        return Bundle.EMPTY;
    }

    /**
     * ALL matches every file. OTHERS matches names differing from udn ignoring case, so a null udn
     * matches every file. UDN matches only an exact, case-sensitive equal name. An unknown mode
     * matches nothing.
     */
    private final boolean checkCacheDbName(int type, String dbname, String udn)
    {
        switch (type) {
        case CDS_CACHE_CLEAR_ALL:
            return true;
        case CDS_CACHE_CLEAR_OTHERS:
            if (!dbname.equalsIgnoreCase(udn)) {
                return true;
            }
            break;
        case CDS_CACHE_CLEAR_UDN:
            if (dbname.equals(udn)) {
                return true;
            }
            break;
        default:
            break;
        }

        return false;
    }

    private final Bundle ioctl(int command, int arg)
    {
      // The reply key matches the command, so callers read the result under the key they sent. An
      // unknown command gives Bundle.EMPTY.
      Bundle extras = new Bundle();
      int result;

      switch (command) {
        case 1: // control point
          result = mDlna.ioctl(1, arg);
          extras.putInt(UpnpServiceCp.RESPOND_IOCTL_CONTROL_POINT, result);
          break;

        case 2: // control point status
          result = mDlna.ioctl(2, arg);
          extras.putInt(UpnpServiceCp.RESPOND_IOCTL_GET_CONTROL_POINT_STATUS, result);
          break;

        default:
          Log.w(TAG, "Unkown ioctl: " + command);
          return Bundle.EMPTY;
      }

      return extras;
    }

    /**
     * Scans the shared list, not this cursor's snapshot, so devices found after construction
     * count. Entries with a null device or null metadata are skipped.
     */
    private final boolean isDeviceFound(String udn)
    {
        synchronized (sLock) {
        int size = s_deviceList.size();

        for (int i = 0; i < size; i++) {
            Device dev = s_deviceList.get(i);

            if (null == dev) {
                continue;
            }
            DeviceMetadata dm = dev.deviceMetadata;
            if (null == dm) {
                continue;
            }
            // The test is containment, not equality: a requested string holding a known UDN plus a
            // suffix still counts as found.
            if (udn.contains(dm.getUdn())) {
                return true;
            }
        }
        }

        return false;
    }

    /**
     * The arrays are parallel: element i of each describes device i, and each must hold at least
     * size elements. The new number of devices is returned.
     */
    public static int notifyDeviceListChanged(int size, String[] UdnList, String[] NameList, String[] TypeList, int[] StateList, int[] ErrCodeList)
    {
        synchronized (sLock) {
            // Before any cursor has been constructed there is no context to notify, so the update
            // is dropped and 0 returned.
            if (null == s_context) {
                return 0;
            }

            int old_size = s_deviceList.size();

            // Old entries have their fields cleared. Cursors already built keep their own metadata
            // objects, so their rows are unaffected.
            for (int i = 0; i < old_size; i++) {
                Device dev = s_deviceList.get(i);
                dev.deviceMetadata = null;
                dev.bundle= null;
            }

            s_deviceList.clear();
            for (int i = 0; i < size; i++ ) {
                Device dev = new Device();
                String type = TypeList[i];

                // Same substring classification as the constructor uses for the action string.
                if (type.matches(".*MediaServer.*")) {
                    dev.deviceType = DEVICE_TYPE_DMS;
                } else if (type.matches(".*MediaRenderer.*")) {
                    dev.deviceType = DEVICE_TYPE_DMR;
                } else {
                    dev.deviceType = DEVICE_TYPE_GENERIC;
                }
                // Only UDN, name, state and error code are known here. Everything else is fetched
                // later by getDM_NoLock.
                dev.deviceMetadata = new DeviceMetadata();
                dev.deviceMetadata.setUdn(new String(UdnList[i]));
                dev.deviceMetadata.setFriendlyName(new String(NameList[i]));
                dev.deviceMetadata.setDeviceState(StateList[i]);
                dev.deviceMetadata.setDeviceErrorCode(ErrCodeList[i]);
                s_deviceList.add(dev);

                // The caller's array slots are nulled once copied.
                UdnList[i] = null;
                NameList[i] = null;
                TypeList[i] = null;
            }

            // Waiting searches are woken while sLock is still held. Searchers hold only
            // sDeviceLock while awaiting and take sLock only in isDeviceFound after it is
            // released.
            sDeviceLock.lock();
            sDeviceFound.signalAll();
            sDeviceLock.unlock();

            // Observers of CONTENT_URI are told to requery. Existing cursors keep their snapshots.
            s_context.getContentResolver().notifyChange(UpnpServiceCp.CONTENT_URI, null);
            return s_deviceList.size();
        }
    }

    /**
     * The caller must hold sLock. A tiny entry is replaced by full metadata fetched by UDN, with
     * its tiny flag cleared. If the fetch returns null the tiny entry stays and the next read
     * tries again.
     */
    private DeviceMetadata getDM_NoLock()
    {
        Device dev = getCurrentDevice_NoLock();
        DeviceMetadata dm = (dev != null) ? dev.deviceMetadata : null;

        if (dm != null && dm.isBTinyMode())  {
            String udn = dm.getUdn();
            dm = mDlna.getDeviceMetadata(udn);
            if (dm != null) {
                dm.setBTinyMode(false);
                dev.deviceMetadata = dm;
            } else {
                dm = dev.deviceMetadata;
            }
        }

        return dm;
    }

    /**
     * mPos of -1 or at or past the end makes get throw, which is turned into null. Every caller
     * treats null as "no current row".
     */
    private Device getCurrentDevice_NoLock()
    {
        Device dev;

        try {
            dev = mDeviceList.get(mPos);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }

        return dev;
    }


    //
    // Private data
    //

    // Index of myColumns;
    private static final int IDX_ID =                       0;
    /**
     * Each index must equal the position of its name in myColumns. getString, getInt, getBlob and
     * fillWindow all rely on that match.
     */
    private static final int IDX_LOCATION =                 1;
    private static final int IDX_HOST =                     2;
    private static final int IDX_MAC_ADDRESS =              3;
    private static final int IDX_DEVICE_TYPE =              4;
    private static final int IDX_SERVICE_TYPE =             5;
    private static final int IDX_FRIENDLY_NAME =            6;
    private static final int IDX_PRESENTATION_URL =         7;
    private static final int IDX_MANUFACTURER =             8;
    private static final int IDX_MANUFACTURER_URL =         9;
    private static final int IDX_MODEL_DESCRIPTION =        10;
    private static final int IDX_MODEL_NAME =               11;
    private static final int IDX_MODEL_NUMBER =             12;
    private static final int IDX_MODEL_URL =                13;
    private static final int IDX_SERIAL_NUMBER =            14;
    private static final int IDX_UDN =                      15;
    private static final int IDX_UPC =                      16;
    private static final int IDX_X_DLNADOC =                17;
    private static final int IDX_X_DLNACAP =                18;
    private static final int IDX_ICONLIST =                 19;
    private static final int IDX_X_AV_PHYSICAL_UNIT_INFO =  20;
    private static final int IDX_X_AV_SERVER_INFO =         21;
    private static final int IDX_STANDARD_CDS =             22;
    private static final int IDX_VIDEO_ROOT =               23;
    private static final int IDX_MUSIC_ROOT =               24;
    private static final int IDX_PHOTO_ROOT =               25;
    private static final int IDX_VIDEO_AUTO_SYNC_CONTAINER =26;
    private static final int IDX_VIDEO_LIVE_TUNER_CONTAINER =27;
    private static final int IDX_X_WAKEUP_ON_LAN =          28;
    private static final int IDX_MAX_BGMCOUNT =             29;
    private static final int IDX_STANDARD_DMR =             30;
    private static final int IDX_DEVICE_STATE =             31;
    private static final int IDX_DEVICE_ERROR_CODE =        32;

    /**
     * Column order defines the IDX_* values. The trailing numbers mark each entry's index.
     */
    private final static String[] myColumns = {
            new String("_id"),                                          //  0
            new String(UpnpServiceCp.LOCATION),                         //  1
            new String(UpnpServiceCp.HOST),                             //  2
            new String(UpnpServiceCp.MAC_ADDRESS),                      //  3
            new String(UpnpServiceCp.DEVICE_TYPE),                      //  4
            new String(UpnpServiceCp.SERVICE_TYPE),                     //  5
            new String(UpnpServiceCp.FRIENDLY_NAME),                    //  6
            new String(UpnpServiceCp.PRESENTATION_URL),                 //  7
            new String(UpnpServiceCp.MANUFACTURER),                     //  8
            new String(UpnpServiceCp.MANUFACTURER_URL),                 //  9
            new String(UpnpServiceCp.MODEL_DESCRIPTION),                // 10
            new String(UpnpServiceCp.MODEL_NAME),                       // 11
            new String(UpnpServiceCp.MODEL_NUMBER),                     // 12
            new String(UpnpServiceCp.MODEL_URL),                        // 13
            new String(UpnpServiceCp.SERIAL_NUMBER),                    // 14
            new String(UpnpServiceCp.UDN),                              // 15
            new String(UpnpServiceCp.UPC),                              // 16
            new String(UpnpServiceCp.X_DLNADOC),                        // 17
            new String(UpnpServiceCp.X_DLNACAP),                        // 18
            new String(UpnpServiceCp.ICONLIST),                         // 19
            new String(UpnpServiceCp.X_AV_PHYSICAL_UNIT_INFO),          // 20
            new String(UpnpServiceCp.X_AV_SERVER_INFO),                 // 21
            new String(UpnpServiceCp.STANDARD_CDS),                     // 22
            new String(UpnpServiceCp.VIDEO_ROOT),                       // 23
            new String(UpnpServiceCp.MUSIC_ROOT),                       // 24
            new String(UpnpServiceCp.PHOTO_ROOT),                       // 25
            new String(UpnpServiceCp.VIDEO_AUTO_SYNC_CONTAINER),        // 26
            new String(UpnpServiceCp.VIDEO_LIVE_TUNER_CONTAINER),       // 27
            new String(UpnpServiceCp.X_WAKEUP_ON_LAN),                  // 28
            new String(UpnpServiceCp.MAX_BGMCOUNT),                     // 29
            new String(UpnpServiceCp.STANDARD_DMR),                     // 30
            new String(UpnpServiceCp.DEVICE_STATE),                     // 31
            new String(UpnpServiceCp.DEVICE_ERROR_CODE),                // 32
    };

    /**
     * Guards s_deviceList, s_context and the per-cursor device entries. The _NoLock helpers expect
     * it to be held.
     */
    private static Object sLock = new Object();
    /**
     * Rebuilt by each notifyDeviceListChanged call and read by constructors and isDeviceFound.
     */
    private static ArrayList<Device> s_deviceList = new ArrayList<Device>();

    /**
     * Per-cursor snapshot taken in the constructor and emptied by close().
     */
    private ArrayList<Device> mDeviceList = new ArrayList<Device>();
}
