/*
 * Feeds status changes straight into a RemoteManager built on the Robolectric application, with no
 * TV, and records what its keyboard and cursor listeners hear.
 */
package com.draratro.tvsideview.functions.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draratro.tvsideview.common.unr.cers.NotifyStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import model.NameStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The TV's status changes (its keyboard shown, its cursor) reach the remote's listeners: from a
 * status list by name and value, from a status map by presence, never from both at once.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteStatusTest {

    /**
     * Both listeners add to this one list, so the assertions also check the order of the
     * notifications.
     */
    private final List<Object> mHeard = new ArrayList<>();
    private final RemoteManager mRemote = new RemoteManager(RuntimeEnvironment.getApplication());

    @Test
    public void statusChangesReachTheKeyboardAndCursorListeners() {
        mRemote.setKeyboardListener(mHeard::add);
        mRemote.setCursorListener(mHeard::add);

        // Of these four entries, only textInput=on and cursorDisplay=off give events;
        // cursorDisplay=blink and the volume entry give none.
        mRemote.onStatusChanged(Arrays.asList(status("textInput", "on"), status("cursorDisplay", "off"),
                status("cursorDisplay", "blink"), status("volume", "on")), null);
        assertEquals(Arrays.asList(RemoteManager.KeyboardStatus.DISPLAYED, RemoteManager.CursorStatus.OFF), mHeard);

        mHeard.clear();
        mRemote.onStatusChanged(Arrays.asList(status("textInput", "off")), null);
        assertEquals(Arrays.asList(RemoteManager.KeyboardStatus.DISMISSED), mHeard);

        mHeard.clear();
        Map<NotifyStatus.StatusName, NotifyStatus> map = new EnumMap<>(NotifyStatus.StatusName.class);
        map.put(NotifyStatus.StatusName.textInput, new NotifyStatus());
        // The map holds only a textInput key with an empty NotifyStatus, yet the cursor listener
        // still hears OFF.
        mRemote.onStatusChanged(null, map);
        assertEquals(Arrays.asList(RemoteManager.KeyboardStatus.DISPLAYED, RemoteManager.CursorStatus.OFF), mHeard);

        mHeard.clear();
        // With both a list and a map given, neither is used and nothing is heard.
        mRemote.onStatusChanged(Arrays.asList(status("textInput", "on")), map);
        assertTrue(mHeard.isEmpty());
    }

    private static NameStatus status(String name, String value) {
        NameStatus status = new NameStatus();
        status.name = name;
        status.status = value;
        return status;
    }
}
