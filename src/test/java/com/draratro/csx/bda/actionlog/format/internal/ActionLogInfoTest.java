/*
 * Builds action logs directly through ActionLogInfo.createActionLogInfo from a TVS service info
 * and a playout action, and checks the JSON that comes out. A valid country code gives a log
 * holding the action type id and both parts. A lowercase two-letter code fails the service info's
 * pattern check and is reported in the format error info with its part, key and error type.
 */
package com.draratro.csx.bda.actionlog.format.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.draratro.csx.bda.actionlog.format.tvs.action.TVSPlayoutAction;
import com.draratro.csx.bda.actionlog.format.tvs.serviceinfo.TVSServiceInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An action log is built from its parts, and a value its restriction refuses is reported. */
@RunWith(RobolectricTestRunner.class)
public class ActionLogInfoTest {

    /**
     * Every field except the country code is fixed, so each test varies only the value under
     * check.
     */
    private static TVSServiceInfo serviceInfo(String countryCode) {
        TVSServiceInfo info = new TVSServiceInfo();
        info.setCountryCode(countryCode);
        info.setDeviceId("device-1");
        info.setLanguageCode("eng");
        info.setOsVersion("14");
        return info;
    }

    private static ActionLogInfo build(TVSServiceInfo info, TVSPlayoutAction action) throws Exception {
        // The same info and action go in twice, once wrapped in the container and once on their
        // own, with null as the last argument in both places.
        return ActionLogInfo.createActionLogInfo(new ActionLogContainer(info, action, null), info, action, null);
    }

    @Test
    public void partsGoIntoTheLog() throws Exception {
        TVSPlayoutAction action = new TVSPlayoutAction().setPlacement("epg").setDeviceType("BRAVIA");

        ActionLogInfo log = build(serviceInfo("GBR"), action);

        assertFalse(log.isFormatError());
        JSONObject json = new JSONObject(log.getActionLog());
        // actionTypeId sits at the top level of the log, beside the action and serviceInfo
        // objects.
        assertEquals(47, json.getInt("actionTypeId"));
        assertEquals("epg", json.getJSONObject("action").getString("placement"));
        assertEquals("GBR", json.getJSONObject("serviceInfo").getString("countryCode"));
    }

    @Test
    public void refusedValueIsReportedWithItsPart() throws Exception {
        // "gb" is lowercase and has two letters, so the countryCode restriction refuses it with a
        // REGEX error. The action part is valid, so exactly one error is expected.
        ActionLogInfo log = build(serviceInfo("gb"), new TVSPlayoutAction().setPlacement("epg"));

        assertTrue(log.isFormatError());
        JSONArray errors = new JSONObject(log.getFormatErrorInfo()).getJSONArray("errorInfo");
        assertEquals(1, errors.length());
        JSONObject error = errors.getJSONObject(0);
        assertEquals("serviceInfo", error.getString("part"));
        assertEquals("countryCode", error.getString("key"));
        assertEquals("REGEX", error.getString("errorType"));
    }
}
