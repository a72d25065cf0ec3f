/*
 * Builds JSON request bodies that describe paired DIAL devices. A pairedDevices array gets one
 * object per device, and an optional appSettings array gets one object per map entry. A null
 * device list is written as an empty array, and a null or empty map leaves appSettings out. Any
 * JSONException becomes a DradaTecException with ApplicationException.
 */
package com.draratro.tvsideview.common.csx.dradatec2;

import com.draratro.txp.csx.dradatec.Response.ResultCode;

import dial.devices.DialDeviceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PairedDeviceJson {

    /**
     * Example: one device whose DIAL app name is X and the map {a: 1} give pairedDevices [{client:
     * X, uuid: {UUID}}] and appSettings [{app: a, appParam: 1}].
     */
    public static String buildRequestJson(List<DialDeviceInfo> list, Map<String, String> map) throws DradaTecException {
        JSONObject jo = new JSONObject();
        if (list == null) {
            putPairedDevices(jo, new ArrayList<DialDeviceInfo>());
        } else {
            putPairedDevices(jo, list);
        }
        if (map == null || map.size() == 0) {
            // no application params specified
        } else {
            putAppSettings(jo, map);
        }
        return jo.toString();
    }

    /**
     * Same device array as buildRequestJson, but appSettings is never written.
     */
    public static String buildPairedDevicesJson(List<DialDeviceInfo> list) throws DradaTecException {
        JSONObject jo = new JSONObject();
        if (list == null) {
            putPairedDevices(jo, new ArrayList<DialDeviceInfo>());
        } else {
            putPairedDevices(jo, list);
        }
        return jo.toString();
    }

    public static void putPairedDevices(JSONObject jo, List<DialDeviceInfo> list)
            throws DradaTecException {
        try {
            JSONArray ja = new JSONArray();
            for (DialDeviceInfo info : list) {
                JSONObject child = new JSONObject();
                child.put("client", info.getDialAppName());
                // Every device gets the same literal uuid text; nothing device-specific goes into
                // this field.
                child.put("uuid", "{UUID}");
                ja.put(child);
            }
            jo.put("pairedDevices", ja);
        } catch (JSONException e) {
            throw new DradaTecException(ResultCode.ApplicationException);
        }
    }

    public static void putAppSettings(JSONObject jo, Map<String, String> map) throws DradaTecException {
        try {
            JSONArray ja = new JSONArray();
            // Array order follows the map's iteration order.
            for (Map.Entry<String, String> entry : map.entrySet()) {
                JSONObject child = new JSONObject();
                child.put("app", entry.getKey());
                child.put("appParam", entry.getValue());
                ja.put(child);
            }
            jo.put("appSettings", ja);
        } catch (JSONException e) {
            throw new DradaTecException(ResultCode.ApplicationException);
        }
    }
}
