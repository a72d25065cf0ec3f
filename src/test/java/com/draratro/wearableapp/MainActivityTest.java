/*
 * Drives the watch MainActivity, under the watch qualifier, by feeding MessageEvents to a freshly
 * created MsgService as if the phone sent them. tvList builds the JSON array payload, message
 * wraps a path and a payload, and fromPhone delivers them and drains the main looper. start and
 * close bracket the activity's lifecycle in each test. The tests then read the activity's tvsView
 * and apiHelper to check the listed TVs, the chosen TV and the pad that follows power status.
 */
package com.draratro.wearableapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.wearable.view.WearableListView;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.wearcommon.WearCommon;
import com.google.android.gms.wearable.MessageEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The watch program: the phone's messages come in through MsgService and drive MainActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "watch")
public class MainActivityTest {

    /** The TV list as the phone's WearNotifyReceiver writes it, from WearCommon.Tv. */
    private static String tvList(WearCommon.Tv... tvs) throws JSONException {
        // Each TV becomes one JSON object in the array, in argument order, which is the order the
        // list is expected to show.
        JSONArray devices = new JSONArray();
        for (WearCommon.Tv tv : tvs) {
            devices.put(tv.toJsonObject());
        }
        return devices.toString();
    }

    private static MessageEvent message(String path, String data) {
        // Only the four accessors are given. The request id 1 and the source node "phone" are the
        // same for every message.
        return new MessageEvent() {
            @Override
            public int getRequestId() {
                return 1;
            }

            @Override
            public String getPath() {
                return path;
            }

            @Override
            public byte[] getData() {
                // getBytes() uses the platform default charset; the payloads used here are plain
                // ASCII JSON.
                return data.getBytes();
            }

            @Override
            public String getSourceNodeId() {
                return "phone";
            }
        };
    }

    /**
     * close uses this field, so start must be called in every test before close runs.
     */
    private ActivityController<MainActivity> controller;

    private MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /** Closing the activity lets go of the connection, which forgets the chosen TV. */
    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    private static void fromPhone(String path, String data) {
        // Creates a new service for each message; only create and then onMessageReceived are
        // called on it.
        MsgService service = Robolectric.buildService(MsgService.class).create().get();
        service.onMessageReceived(message(path, data));
        // Drains the main looper so that anything the service posted has run before the test reads
        // the views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsTheTvsThePhoneSends() throws JSONException {
        MainActivity activity = start();
        fromPhone("/braviaList", tvList(new WearCommon.Tv("Living room", "uuid:tv-1", ""),
                new WearCommon.Tv("Bedroom", "uuid:tv-2", "")));

        WearableListView list = activity.tvsView.findViewById(R.id.tvlist);
        // The list is measured and laid out by hand at 320 by 320 so that its item views exist as
        // children to count and read.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 320);
        assertEquals(2, list.getChildCount());
        assertEquals("Living room", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
        assertEquals("Bedroom", ((TextView) list.getChildAt(1).findViewById(R.id.name)).getText().toString());

        // choosing a TV addresses the later commands to it
        list.getChildAt(1).performClick();
        // apiHelper's node id becomes the uuid of the clicked row, here the second TV's.
        assertEquals("uuid:tv-2", activity.apiHelper.getNodeId());
    }

    @Test
    public void thePadFollowsThePowerStatusOfTheChosenTvOnly() throws JSONException {
        MainActivity activity = start();
        fromPhone("/braviaList", tvList(new WearCommon.Tv("Living room", "uuid:tv-1", "")));
        // a single TV is chosen without asking
        assertEquals("uuid:tv-1", activity.apiHelper.getNodeId());
        // The animator's displayed child stands for the pad state: child 0 after an on status for
        // the chosen TV, child 1 after an off status.
        ViewAnimator pad = activity.tvsView.findViewById(R.id.volume_channels_animator);

        // The status JSON gives the power state and the uuid it applies to. Only a uuid equal to
        // apiHelper's node id changes the pad.
        fromPhone("/tvOn", "{\"tvStatusOnOff\":true,\"tvStatusUuid\":\"uuid:tv-1\"}");
        assertEquals(0, pad.getDisplayedChild());
        // the status of another TV leaves the pad as it is
        fromPhone("/tvOn", "{\"tvStatusOnOff\":false,\"tvStatusUuid\":\"uuid:tv-9\"}");
        assertEquals(0, pad.getDisplayedChild());
        fromPhone("/tvOn", "{\"tvStatusOnOff\":false,\"tvStatusUuid\":\"uuid:tv-1\"}");
        // An off status for uuid:tv-1, the chosen TV, switches the pad to child 1.
        assertEquals(1, pad.getDisplayedChild());
    }
}
