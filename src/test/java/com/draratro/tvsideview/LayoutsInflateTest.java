package com.draratro.tvsideview;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Stream;

import com.squareup.picasso.PicassoProvider;

import app.devicerecord2.ConnectionDeviceRecordBuilder;
import app.remote.RemoteLayoutResolver;

import com.draratro.tvsideview.common.connection.DemoDeviceFactory;
import com.draratro.tvsideview.common.connection.DeviceConnectionInfo;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.devicerecord.AreaCode;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.devicerecord.RegistrationType;
import com.draratro.tvsideview.functions.LastControlDeviceStore;
import com.draratro.tvsideview.functions.pelnera.PelneRa;
import com.draratro.tvsideview.functions.remote.RemoteButton;
import com.draratro.tvsideview.functions.remote.fullremote.FullRemoteLayout;

import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.xmlpull.v1.XmlPullParser;
import org.robolectric.RobolectricTestRunner;

/**
 * Every layout in src/main/res/layout inflates with the app's theme, and the remote keys in it
 * measure more than nothing. A layout that names a view class the build does not hold yet (a
 * project class still on the exclude list, or a class of a library that the code imports and the
 * build does not serve yet) is left until it comes in.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {

    @Test
    public void everyLayoutInflatesWithTheAppTheme() {
        Context app = RuntimeEnvironment.getApplication();
        // On a device the manifest's providers start before the Application; under Robolectric
        // Picasso's provider (its context for Picasso.get()) starts here.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // The remote pads' views read the device under control: a registered device is selected,
        // as when the user opens the remote.
        DeviceRecord device = DemoDeviceFactory.createDemoDeviceRecord(0);
        ((TvSideView) app).getRemoteClientManager().registerDevice(device, new HashSet<>());
        LastControlDeviceStore controlled = new LastControlDeviceStore(app);
        controlled.setLastControlDevice(device.getUuid());
        // A BD recorder's keys send over XSRS: its layouts are made with a recorder selected.
        DeviceConnectionInfo info = new DeviceConnectionInfo();
        info.uuid = "uuid:recorder";
        info.deviceTypeValue = DeviceType.BDR12G.getValue();
        DeviceRecord recorder = new ConnectionDeviceRecordBuilder(info.uuid).applyConnectionInfo(info)
                .setClientType(ClientType.DEDICATED_XSRS).setRegistrationType(RegistrationType.XSRS).build();
        ((TvSideView) app).getRemoteClientManager().registerDevice(recorder, new HashSet<>());
        Context context = new ContextThemeWrapper(app, R.style.Theme_TvSideView);
        LayoutInflater inflater = LayoutInflater.from(context);
        String[] files = new File("src/main/res/layout").list();
        assertTrue(files != null && files.length > 0);
        List<String> failures = new ArrayList<>();
        int inflated = 0;
        for (String file : files) {
            String name = file.substring(0, file.indexOf('.'));
            int id = app.getResources().getIdentifier(name, "layout", app.getPackageName());
            try {
                View view;
                try {
                    view = inflater.inflate(id, new FrameLayout(context), false);
                } catch (RuntimeException e) {
                    if (!hasCause(e, RemoteClientManager.ClientTypeException.class)) {
                        throw e;
                    }
                    controlled.setLastControlDevice(recorder.getUuid());
                    try {
                        view = inflater.inflate(id, new FrameLayout(context), false);
                    } finally {
                        controlled.setLastControlDevice(device.getUuid());
                    }
                }
                if (hasKeyOfNoSize(view)) {
                    failures.add(name + ": a remote key measures nothing");
                }
                release(view);
                inflated++;
            } catch (RuntimeException e) {
                String missing = viewClassNotInBuild(e);
                if (missing == null) {
                    failures.add(name + ": " + e);
                }
            }
        }
        assertTrue("layouts that do not inflate or show a key: " + failures, failures.isEmpty());
        assertTrue(inflated > 0);
    }

    /**
     * The full remote of every kind of device is made of the key layouts FullRemoteBaseFragment
     * takes as FullRemoteLayout (a plain layout there was a ClassCastException on opening it).
     */
    @Test
    public void everyDevicesFullRemoteKeysAreFullRemoteLayouts() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        List<String> failures = new ArrayList<>();
        for (DeviceType type : DeviceType.values()) {
            DeviceRecord record = new DeviceRecord("uuid:" + type, false, new HashSet<>(), ClientType.DEDICATED_UNR,
                    new HashMap<>(), null);
            record.setDeviceType(type);
            record.area = AreaCode.UNDEFINED;
            for (String suffix : new String[] {"_dpad", "_tenkey", "_media"}) {
                int id = RemoteLayoutResolver.getFullRemoteButtonId(app, record, suffix);
                XmlResourceParser xml = app.getResources().getLayout(id);
                while (xml.next() != XmlPullParser.START_TAG) {
                    // to the layout's root
                }
                String root = xml.getName().contains(".") ? xml.getName() : "android.widget." + xml.getName();
                if (!FullRemoteLayout.class.isAssignableFrom(Class.forName(root))) {
                    failures.add(type + suffix + ": " + app.getResources().getResourceEntryName(id) + " is a " + xml.getName());
                }
            }
        }
        assertTrue("full remote keys not in a FullRemoteLayout: " + failures, failures.isEmpty());
    }

    /**
     * A mini remote registers its receivers with the process-wide LocalBroadcastManager when it is
     * made, and its screen releases them when it goes; released here, they do not reach later tests.
     */
    private static void release(View view) {
        if (view instanceof PelneRa) {
            ((PelneRa) view).unregisterReceivers();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                release(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Laid out on a phone's screen, a remote key measures nothing (one the device lacks keeps its place). */
    private static boolean hasKeyOfNoSize(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.AT_MOST));
        return hasKeyOfNoSizeIn(view);
    }

    private static boolean hasKeyOfNoSizeIn(View view) {
        if (view.getVisibility() == View.GONE) {
            return false;
        }
        if (view instanceof RemoteButton) {
            return view.getMeasuredWidth() == 0 || view.getMeasuredHeight() == 0;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasKeyOfNoSizeIn(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean hasCause(Throwable e, Class<?> type) {
        for (Throwable t = e; t != null; t = t.getCause()) {
            if (type.isInstance(t)) {
                return true;
            }
        }
        return false;
    }

    /** The name of a project view class that the layout names and the build does not hold yet. */
    private static String viewClassNotInBuild(Throwable e) {
        for (Throwable t = e; t != null; t = t.getCause()) {
            if (t instanceof ClassNotFoundException) {
                String cls = t.getMessage();
                if (cls == null) {
                    return null;
                }
                cls = cls.replaceAll(".*\"([\\w.$]+)\".*", "$1").trim();
                String source = "src/main/java/" + cls.replace('.', '/') + ".java";
                return new File(source).exists() || importedByTheCode(cls) ? cls : null;
            }
        }
        return null;
    }

    private static boolean importedByTheCode(String cls) {
        try (Stream<Path> paths = Files.walk(new File("src/main/java").toPath())) {
            String line = "import " + cls + ";";
            return paths.filter(path -> path.toString().endsWith(".java")).anyMatch(path -> {
                try {
                    return new String(Files.readAllBytes(path), StandardCharsets.UTF_8).contains(line);
                } catch (IOException e) {
                    return false;
                }
            });
        } catch (IOException e) {
            return false;
        }
    }
}
