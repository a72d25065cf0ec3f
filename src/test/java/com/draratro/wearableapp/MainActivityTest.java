package com.draratro.wearableapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.wearable.view.WearableListView;
import android.view.View;
import android.widget.TextView;

import com.draratro.tvsideview.phone.R;
import com.google.android.gms.wearable.MessageEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The watch program: the phone's messages come in through MsgService and drive MainActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "watch")
public class MainActivityTest {

    private static final String TWO_TVS = "[{\"name\":\"Living room\",\"uuid\":\"uuid:tv-1\",\"image\":\"\"},"
            + "{\"name\":\"Bedroom\",\"uuid\":\"uuid:tv-2\",\"image\":\"\"}]";

    private static MessageEvent message(String path, String data) {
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
                return data.getBytes();
            }

            @Override
            public String getSourceNodeId() {
                return "phone";
            }
        };
    }

    private static void fromPhone(String path, String data) {
        MsgService service = Robolectric.buildService(MsgService.class).create().get();
        service.onMessageReceived(message(path, data));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsTheTvsThePhoneSends() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        fromPhone("/braviaList", TWO_TVS);

        WearableListView list = activity.tvsView.findViewById(R.id.tvlist);
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 320);
        assertEquals(2, list.getChildCount());
        assertEquals("Living room", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
        assertEquals("Bedroom", ((TextView) list.getChildAt(1).findViewById(R.id.name)).getText().toString());

        // choosing a TV addresses the later commands to it
        list.getChildAt(1).performClick();
        assertEquals("uuid:tv-2", activity.apiHelper.getNodeId());
    }
}
