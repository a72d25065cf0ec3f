package com.draratro.avbase.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.draratro.avbase.jni.ShadowAvCorePlayerNative;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The seek rules of the player view over the native AV core player: seeking needs prepared content,
 * a seek past the end goes to the last millisecond, and from the seek's completion the position
 * reads the seek target until the native player reports where it plays.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAvCorePlayerNative.class)
public class AvCorePlayerViewTest {

    @Test
    public void aSeekPastTheEndGoesToTheLastMillisecondAndIsReportedUntilThePlayerMoves() throws Exception {
        AvCorePlayerView view = new AvCorePlayerView(RuntimeEnvironment.getApplication(), 1);
        final boolean[] seekDone = new boolean[1];
        view.setOnSeekCompleteListener(new AvCorePlayerView.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete() {
                seekDone[0] = true;
            }
        });
        try {
            assertEquals("no content yet", 5, view.timeSearch(1000));
            assertEquals(0, view.setContent(new PlayerInfo.DlnaContentInfo()));
            assertEquals("not prepared yet", 5, view.timeSearch(1000));

            // the native player's reports: prepared, a duration of 10 minutes, then playing
            ReflectionHelpers.callInstanceMethod(view, "onPrepared");
            status(view, 0x40, 0, 0, 600000);
            status(view, 0x20000000, 2, 0, 0);

            assertEquals(0, view.timeSearch(700000));
            assertEquals(599999, ShadowAvCorePlayerNative.searchedTime);
            status(view, 0x20000000, 3, 0, 0); // seeking
            status(view, 0x20000000 | 0x1000, 2, 2, 0); // playing again, buffer filled
            assertTrue(seekDone[0]);
            assertEquals(599999, view.getCurrentPosition());

            ReflectionHelpers.callInstanceMethod(view, "onCurrentInfoChanged", ClassParameter.from(int.class, 599000));
            assertEquals(599000, view.getCurrentPosition());
        } finally {
            shadowOf(Looper.getMainLooper()).idle();
            view.finalizeAvCore();
        }
    }

    /** onStatusInfoChanged as the native player calls it, with the play status, buffer state and duration set. */
    private static void status(AvCorePlayerView view, int flag, int playStatus, int bufferState, int duration) {
        ClassParameter<?>[] args = new ClassParameter<?>[26];
        for (int i = 0; i < args.length; i++) {
            args[i] = ClassParameter.from(int.class, 0);
        }
        args[0] = ClassParameter.from(int.class, flag);
        args[1] = ClassParameter.from(int.class, playStatus);
        args[21] = ClassParameter.from(int.class, duration);
        args[23] = ClassParameter.from(int.class, bufferState);
        ReflectionHelpers.callInstanceMethod(view, "onStatusInfoChanged", args);
    }
}
