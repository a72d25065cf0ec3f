package com.draratro.tvsideview.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.work.impl.WorkManagerInitializer;

import com.draratro.huey.dlna.DmsProvider;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.TvSideViewApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * One run of the program under Robolectric, driven by simple steps, one a line:
 * {@code tap ID-OR-TEXT}, {@code type ID TEXT}, {@code back}, {@code menu}, {@code wait}.
 * After the start and after each step it prints the visible views (class, id, text) and saves
 * a PNG of the screen to target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = TvSideView.class) // the program's own, not the tests' TestTvSideView
public class StartSession {

    static final String STEPS_PROPERTY = "start.steps";
    static final String ACTIVITY_PROPERTY = "start.activity";
    static final String QUALIFIERS_PROPERTY = "start.qualifiers";

    private Activity current;
    private int shot;

    /**
     * Stands in for the native UPnP engine's device list (its library does not load on the JVM):
     * no device is found on the network.
     */
    public static class NoUpnpDevices extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return new MatrixCursor(p); }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void run() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String activity = System.getProperty(ACTIVITY_PROPERTY);
        if (activity != null) {
            // another program of the build, started at its own activity (the watch program)
            launch = new Intent(Intent.ACTION_MAIN).setClassName(app, activity);
            if (System.getProperty(QUALIFIERS_PROPERTY) != null) {
                RuntimeEnvironment.setQualifiers(System.getProperty(QUALIFIERS_PROPERTY));
            }
        }
        if (launch == null) {
            System.out.println("The launcher activity is not in the build yet.");
            return;
        }
        // the manifest's providers that start before the first screen on a device: WorkManager's
        // (streaming and transfers check the transfer session keeper, which uses it)
        Robolectric.setupContentProvider(WorkManagerInitializer.class);
        Robolectric.setupContentProvider(NoUpnpDevices.class, DmsProvider.AUTHORITY);
        if (app instanceof TvSideViewApplication) {
            // Start-up sets up the action log on a thread of its own; it is made ready here, before
            // the first screen reports to it.
            ((TvSideViewApplication) app).getActivityLog().initActionLogger(app);
        }
        if (WatchHost.WATCH_ACTIVITY.equals(activity)) {
            WatchHost.start((TvSideView) app); // the phone beside the watch, on the data layer's host
        }
        start(launch);
        show("start");
        try (BufferedReader steps = openSteps()) {
            String line;
            while ((line = steps.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                step(line);
                show(line);
            }
        }
    }

    private BufferedReader openSteps() throws IOException {
        String file = System.getProperty(STEPS_PROPERTY);
        if (file != null) {
            return new BufferedReader(new FileReader(file));
        }
        return new BufferedReader(new InputStreamReader(System.in));
    }

    private void start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            current = controller.setup().get();
        } catch (ClassNotFoundException e) {
            System.out.println("Not in the build: " + intent.getComponent().getClassName());
        }
        follow();
    }

    /** Opens the activities that the current one started, the way the system would. */
    private void follow() {
        shadowOf(Looper.getMainLooper()).idle();
        WatchHost.serve();
        if (current == null) {
            return;
        }
        Intent next = shadowOf(current).getNextStartedActivity();
        if (next == null) {
            // A launch handed on through a PendingIntent is started from the application.
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (next != null && next.getComponent() != null) {
            System.out.println("Started: " + next.getComponent().getClassName());
            start(next);
        }
    }

    /** The dialog on top of the activity, if one is showing. */
    private static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private void step(String line) {
        String[] words = line.split("\\s+", 3);
        View root = current == null ? null : current.getWindow().getDecorView();
        if (shownDialog() != null) {
            root = shownDialog().getWindow().getDecorView();
        }
        switch (words[0]) {
            case "tap":
                View target = find(root, words.length > 1 ? line.substring(4).trim() : "");
                if (target == null) {
                    System.out.println("No view: " + line.substring(3).trim());
                } else if (!target.performClick()) {
                    touch(target); // a view that takes touches, not clicks (a remote's keys)
                }
                break;
            case "type":
                View field = find(root, words[1]);
                if (field instanceof EditText) {
                    ((EditText) field).setText(words.length > 2 ? words[2] : "");
                } else {
                    System.out.println("No text field: " + words[1]);
                }
                break;
            case "back":
                if (shownDialog() != null) {
                    shownDialog().onBackPressed();
                    break;
                }
                current.onBackPressed();
                break;
            case "menu":
                current.openOptionsMenu();
                current.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
                break;
            case "wait":
                break;
            default:
                System.out.println("Unknown step: " + words[0]);
        }
        follow();
    }

    /** A finger put on the view's middle and lifted. */
    private static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private View find(View view, String key) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (key.equals(idName(view))
                || (view instanceof TextView && key.contentEquals(((TextView) view).getText()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    private void show(String label) throws IOException {
        if (current == null) {
            System.out.println("No activity on screen.");
            return;
        }
        System.out.println("Screen: " + current.getClass().getName()
                + (current.isFinishing() ? " (finishing)" : ""));
        View root = current.getWindow().getDecorView();
        print(root, "  ");
        WatchHost.report();
        if (shownDialog() != null) {
            System.out.println("Dialog:");
            print(shownDialog().getWindow().getDecorView(), "  ");
        }
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File dir = new File("target/screens");
            dir.mkdirs();
            File png = new File(dir, String.format("%02d.png", shot++));
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Saved " + png.getPath() + " (" + label + ")");
        }
    }

    private void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = idName(view);
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
        if (id != null || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName()
                    + (id != null ? " #" + id : "") + (text.isEmpty() ? "" : " \"" + text + "\""));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
