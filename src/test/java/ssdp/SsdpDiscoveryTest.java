package ssdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.scalar.TvStandIn;

/** Discover a device: an M-SEARCH to where the setting points finds the TV and its description. */
@RunWith(RobolectricTestRunner.class)
public class SsdpDiscoveryTest {

    private final TvStandIn mTv = new TvStandIn();
    private DeviceFinder mFinder;

    @Before
    public void setUp() throws Exception {
        mTv.start();
    }

    @After
    public void tearDown() {
        if (mFinder != null) {
            mFinder.release();
        }
        mTv.stop();
    }

    @Test
    public void searchFindsTheTvWithItsDescriptionLocation() throws Exception {
        // A capacity of 4 leaves room for repeated reports; add throws if more arrive before the
        // poll takes one.
        final BlockingQueue<DeviceInfo2> found = new ArrayBlockingQueue<DeviceInfo2>(4);
        mFinder = SsdpDiscoveryFactory.create(new DiscoveryListener() {
            @Override
            public void onDeviceFound(DeviceInfo2 device) {
                found.add(device);
            }

            @Override
            public void onDeviceLost(String uuid) {
            }

            @Override
            public void onInterfaceError(String nif) {
            }
        });
        mFinder.start();

        final DeviceInfo2 device = found.poll(60, TimeUnit.SECONDS);
        assertNotNull("no device found", device);
        assertEquals(TvStandIn.UDN, device.uuid);
        assertEquals(System.getProperty(TvStandIn.LOCATION_SETTING), device.location);
        assertTrue(mFinder.getDevices().containsKey(device.uuid));
    }
}
