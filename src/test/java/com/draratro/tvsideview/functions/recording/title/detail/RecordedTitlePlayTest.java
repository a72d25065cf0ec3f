package com.draratro.tvsideview.functions.recording.title.detail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import app.devicerecord2.ConnectionDeviceRecordBuilder;
import app.recording.RecordingDao;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.config.DetailConfig;
import com.draratro.tvsideview.common.connection.DeviceConnectionInfo;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.devicerecord.RegistrationType;
import com.draratro.tvsideview.common.scalar.ChannelInfo;
import com.draratro.tvsideview.functions.detail.DetailActivity;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashSet;

import standin.scalar.TvStandIn;

/** A recorded title's detail screen, opened as the title list opens it, and its play button. */
@RunWith(RobolectricTestRunner.class)
public class RecordedTitlePlayTest {

    private final TvStandIn tv = new TvStandIn();

    @Before
    public void setUp() throws Exception {
        tv.start();
    }

    @After
    public void tearDown() {
        tv.stop();
    }

    @Test
    public void playStartsTheRecordersConnectSequence() {
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PicassoProvider.class);
        // A TV that records to its USB disk, spoken to through the web API.
        DeviceConnectionInfo info = new DeviceConnectionInfo();
        info.uuid = TvStandIn.UDN;
        info.baseUrl = tv.baseUrl();
        info.modelName = TvStandIn.MODEL;
        info.friendlyName = TvStandIn.FRIENDLY_NAME;
        info.deviceTypeValue = DeviceType.BRAVIA2014.getValue();
        DeviceRecord recorder = new ConnectionDeviceRecordBuilder(TvStandIn.UDN).applyConnectionInfo(info)
                .setRegistrationType(RegistrationType.PIN).setClientType(ClientType.DEDICATED_SCALAR).build();
        app.getRemoteClientManager().registerDevice(recorder, new HashSet<>());
        ChannelInfo title = new ChannelInfo.ChannelInfoBuilder().setCode("News").setPosition(7)
                .setSubtitle("Ch 1").setThumbnailUrl("2026-12-14T20:00:00+0900").setScore(1800).build();
        new RecordingDao(app).replaceScalarContents(recorder.getUuid(), Collections.singletonList(title));

        Bundle args = new Bundle();
        args.putInt("ARG_INFO_ID", 1);
        args.putString("ARG_UUID", recorder.getUuid());
        args.putString("detail_title", "News");
        args.putSerializable("service", DetailConfig.Service.EPG);
        args.putSerializable("info_type", DetailConfig.InfoType.RECORDING);
        Intent intent = new Intent(app, DetailActivity.class).putExtra("fragment_bundle", args);
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.detail_header_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The TV has never been reached over Wi-Fi: the connect sequence says it cannot connect.
        assertEquals(app.getString(2131820920), ShadowToast.getTextOfLatestToast());
    }
}
