package com.draratro.tvsideview.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.os.UserHandle;
import android.speech.RecognizerIntent;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.text.Html;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsSpinner;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import androidx.core.app.JobIntentService;
import androidx.work.impl.WorkManagerInitializer;

import com.draratro.avbase.jni.ShadowAvCorePlayerNative;
import com.draratro.huey.dlna.DmsProvider;
import com.draratro.huey.dlna.UpnpServiceCp;
import com.draratro.sel.espresso.tvsprovider.EspressoProvider;
import com.draratro.sel.espresso.tvsprovider.EspressoProviderContract;
import com.draratro.telepathy.anytime.core.ShadowRemoteAccessEngine;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.crypto.ShadowNativeCipher;
import com.draratro.tvsideview.common.remoteaccess.ShadowSleepingSystemClock;
import com.draratro.tvsideview.functions.recording.title.detail.RecordedTitlePlayTest;
import com.draratro.tvsideview.functions.remote.RemoteButton;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrace;
import org.robolectric.shadows.ShadowViewAnimator;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLException;

/**
 * One run of the program under Robolectric, driven by simple steps, one a line:
 * {@code tap ID-OR-TEXT [at X Y]}, {@code type ID TEXT}, {@code enter ID}, {@code select ID TEXT}, {@code back}, {@code menu},
 * {@code wait [SECONDS]}, {@code relaunch}, {@code broadcast ACTION [URI]}, {@code say TEXT}, and the system's events behind
 * notifications ({@link StartNotifications}): {@code wifi joined|left}, {@code due [NAME]}, {@code push KEY=VALUE ...},
 * {@code notification TEXT}, {@code action LABEL}.
 * After the start and after each step it prints the visible views (class, id, text) and saves
 * a PNG of the screen to target/screens. Meanwhile it does the system's part that Robolectric
 * leaves out: it moves the clock on while the main looper runs, opens the activities the program
 * starts and goes back from the ones that finish, hands started services to their running
 * instance, hands the work enqueued for a JobIntentService to an instance of it and gives each
 * laid-out SurfaceView its surface, and it is the web engine of the program's web views, which
 * loads their pages and draws none. The phone's browser and speech recognizer take what the
 * program asks them for (PhoneApps), and the toasts shown and the menus open are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = TvSideView.class, // the program's own, not the tests' TestTvSideView
        qualifiers = "w360dp-h740dp", // a phone of 360 by 740 dp
        instrumentedPackages = {"com.draratro.telepathy", "com.draratro.tvsideview.common.crypto"},
        shadows = {ShadowAvCorePlayerNative.class, ShadowRemoteAccessEngine.Core.class, ShadowRemoteAccessEngine.Listener.class,
                ShadowRemoteAccessEngine.Containers.class, ShadowNativeCipher.class, ShadowSleepingSystemClock.class,
                RecordedTitlePlayTest.ContentProtection.class})
public class StartSession {

    static final String STEPS_PROPERTY = "start.steps";
    static final String ACTIVITY_PROPERTY = "start.activity";
    static final String QUALIFIERS_PROPERTY = "start.qualifiers";
    /** Set: each view's place is printed, and the controls that do not show or take no touch are faults. */
    static final String CHECK_PROPERTY = "start.check";

    /** How long the screen settles after each step: the main looper runs and the clock moves on. */
    private static final long SETTLE_MILLIS = 1000;
    private static final long SLICE_MILLIS = 50;
    private static final long TAP_WAIT_MILLIS = 10000;

    private Activity current;
    /** The controls found 0 px, off the screen, covered or not reached by a touch (start.check). */
    private final List<String> faults = new ArrayList<>();
    private int shot;
    /** The launcher icon's intent, for {@code relaunch}. */
    private Intent launcherIcon;
    /** The open activities, the one on screen first. */
    private final Deque<Screen> screens = new ArrayDeque<>();
    /** The services the program started, kept running by the session's bind, and their starts to run. */
    private final Set<ComponentName> running = new HashSet<>();
    private final List<Intent> startsToRun = new ArrayList<>();
    private final ServiceConnection keepRunning = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };
    private int starts;
    /** The job services that run enqueued work, each bound by the session, and the work to run and running. */
    private final Map<ComponentName, ServiceConnection> jobServices = new HashMap<>();
    private final List<Map.Entry<JobInfo, JobWorkItem>> workToRun = new ArrayList<>();
    private final Map<Future<?>, JobInfo> workRunning = new HashMap<>();
    /** The worker thread on which a JobIntentService's work runs, one at a time. */
    private final ExecutorService jobWorker = Executors.newSingleThreadExecutor();
    /** The surfaces given to the SurfaceViews on screen. */
    private final Set<SessionSurfaceHolder> surfaces = new HashSet<>();
    /** The toasts printed so far. */
    private int toastsPrinted;
    /**
     * The activity of another package on screen (PhoneApps: the browser or the speech recognizer),
     * what the program asked of it, and the program's screen below it.
     */
    private ComponentName outsideApp;
    private ShadowActivity.IntentForResult outside;
    private Screen outsideOver;
    /** The running session, which gives the surfaces. */
    private static StartSession session;

    /** An activity the session opened, with the request that opened it (null for the launch). */
    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final ShadowActivity.IntentForResult request;

        Screen(ActivityController<? extends Activity> controller, ShadowActivity.IntentForResult request) {
            this.controller = controller;
            this.request = request;
        }
    }

    /**
     * The surface of a SurfaceView here: a bitmap the size of the view once the session gives it
     * (Robolectric's holder has none). What is posted to it is drawn where the view is.
     */
    public static class SessionSurfaceHolder extends ShadowSurfaceView.FakeSurfaceHolder {
        private Bitmap surface;
        private Bitmap posted;

        synchronized void setSize(int width, int height) {
            surface = width > 0 ? Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888) : null;
            posted = null;
        }

        @Override
        public synchronized Canvas lockCanvas() {
            return surface == null ? null : new Canvas(surface);
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return lockCanvas();
        }

        @Override
        public synchronized void unlockCanvasAndPost(Canvas canvas) {
            if (surface != null) {
                posted = surface.copy(Bitmap.Config.ARGB_8888, false);
            }
        }

        @Override
        public synchronized Rect getSurfaceFrame() {
            return surface == null ? null : new Rect(0, 0, surface.getWidth(), surface.getHeight());
        }

        synchronized void drawPosted(Canvas canvas) {
            if (posted != null) {
                canvas.drawBitmap(posted, 0, 0, null);
            }
        }
    }

    /**
     * Keeps the program's service starts for the session to run (Robolectric records them
     * together with its binds, which start nothing). A bind to another package's service that no
     * installed package declares fails, as the system resolves none (Robolectric connects it with
     * no binder).
     */
    @Implements(className = "android.app.ContextImpl")
    public static class ShadowSessionContextImpl extends ShadowContextImpl {
        static final List<Intent> STARTS = Collections.synchronizedList(new ArrayList<>());

        @Implementation
        @Override
        protected ComponentName startService(Intent service) {
            STARTS.add(service);
            return super.startService(service);
        }

        @Implementation
        @Override
        protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
            return resolves(intent) && super.bindService(intent, connection, flags);
        }

        @Implementation
        @Override
        protected boolean bindService(Intent intent, int flags, Executor executor, ServiceConnection connection) {
            return resolves(intent) && super.bindService(intent, flags, executor, connection);
        }

        @Implementation
        @Override
        protected boolean bindServiceAsUser(Intent intent, ServiceConnection connection, int flags, UserHandle user) {
            return resolves(intent) && super.bindServiceAsUser(intent, connection, flags, user);
        }

        private static boolean resolves(Intent intent) {
            Application app = RuntimeEnvironment.getApplication();
            String target = intent.getComponent() != null ? intent.getComponent().getPackageName() : intent.getPackage();
            return target == null || target.equals(app.getPackageName())
                    || app.getPackageManager().resolveService(intent, 0) != null;
        }
    }

    /**
     * Keeps the work that the program enqueues for a job (a JobIntentService's), for the session
     * to hand to its service (Robolectric schedules the job and drops the work).
     */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class ShadowSessionJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        static final List<Map.Entry<JobInfo, JobWorkItem>> WORK = Collections.synchronizedList(new ArrayList<>());

        /** A job is due when it was scheduled plus its latency (a periodic one, its period), for the due step. */
        @Implementation
        @Override
        public int schedule(JobInfo job) {
            StartNotifications.JOBS_DUE.put(job.getId(), System.currentTimeMillis()
                    + (job.isPeriodic() ? job.getIntervalMillis() : job.getMinLatencyMillis()));
            return super.schedule(job);
        }

        @Implementation(minSdk = 26)
        @Override
        public int enqueue(JobInfo job, JobWorkItem work) {
            WORK.add(new AbstractMap.SimpleEntry<>(job, work));
            return super.enqueue(job, work);
        }
    }

    /** A SurfaceView with the session's surface, which it draws in the window's picture. */
    @Implements(SurfaceView.class)
    public static class ShadowSessionSurfaceView extends ShadowSurfaceView {
        private final SessionSurfaceHolder holder = new SessionSurfaceHolder();

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }

        @Override
        public FakeSurfaceHolder getFakeSurfaceHolder() {
            return holder;
        }

        @Implementation
        protected void dispatchDraw(Canvas canvas) {
            holder.drawPosted(canvas);
        }

        /**
         * The window gives the surface as the view is laid out, shown or hidden (its new frame set),
         * as Android's does here, before what the layout posts runs.
         */
        @Implementation
        protected void updateSurface() {
            if (session != null) {
                session.giveSurfaces();
            }
        }
    }

    /**
     * A ViewAnimator that steps on as Android's does: with no child there is none to show next
     * (Robolectric's divides by the child count).
     */
    @Implements(ViewAnimator.class)
    public static class ShadowSessionViewAnimator extends ShadowViewAnimator {
        @Implementation
        @Override
        protected void showNext() {
            if (((ViewGroup) realView).getChildCount() > 0) {
                super.showNext();
            }
        }
    }

    /**
     * A GLSurfaceView, which draws through EGL on its GL thread: this host has no EGL, so, as with
     * Robolectric's own shadow of it, its GL thread is not paused or resumed, and it gets no surface.
     */
    @Implements(GLSurfaceView.class)
    public static class ShadowSessionGLSurfaceView extends ShadowSessionSurfaceView {
        @Implementation
        protected void onPause() {
        }

        @Implementation
        protected void onResume() {
        }
    }

    /**
     * Keeps the text of each toast as it is shown, for the session to print (the program shows its
     * messages through one toast, whose text it changes).
     */
    @Implements(Toast.class)
    public static class ShadowSessionToast extends ShadowToast {
        static final List<String> SHOWN = Collections.synchronizedList(new ArrayList<>());

        @Implementation
        @Override
        protected void show() {
            super.show();
            SHOWN.add(getTextOfLatestToast());
        }
    }

    /**
     * A popup window shows as on a device: it is added to the window manager, laid out over the
     * screen and takes touches and keys (Robolectric's shadow only notes the latest one).
     */
    @Implements(PopupWindow.class)
    public static class ShadowSessionPopupWindow {
    }

    /** A list popup (a spinner's or a menu's) shows its popup window, as on a device. */
    @Implements(ListPopupWindow.class)
    public static class ShadowSessionListPopupWindow {
    }

    /** A popup menu shows, hears its item clicks and is dismissed as on a device. */
    @Implements(PopupMenu.class)
    public static class ShadowSessionPopupMenu {
    }

    /**
     * A web view whose pages the session loads as the phone's web engine does, drawing none
     * (Robolectric's keeps the address and tells its client nothing): an http or https address
     * is fetched on a thread of the engine ({@link #loadPage}). A javascript: address runs in the page
     * (no script runs here) and leaves its address as it was.
     */
    @Implements(WebView.class)
    public static class ShadowSessionWebView extends ShadowWebView {
        /**
         * The page takes the room its layout gives it, and the view the place its layout gives it, as
         * the engine's view does (Robolectric's engine has none: its web views measured and stayed 0x0).
         */
        @Implementation
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            ReflectionHelpers.callInstanceMethod(View.class, realView, "setMeasuredDimension",
                    ReflectionHelpers.ClassParameter.from(int.class, View.getDefaultSize(0, widthMeasureSpec)),
                    ReflectionHelpers.ClassParameter.from(int.class, View.getDefaultSize(0, heightMeasureSpec)));
        }

        @Implementation
        protected boolean setFrame(int left, int top, int right, int bottom) {
            boolean changed = realView.getLeft() != left || realView.getTop() != top
                    || realView.getRight() != right || realView.getBottom() != bottom;
            realView.setLeft(left);
            realView.setTop(top);
            realView.setRight(right);
            realView.setBottom(bottom);
            return changed;
        }

        @Implementation
        @Override
        protected void loadUrl(String url, Map<String, String> headers) {
            if (url.startsWith("javascript:")) {
                return;
            }
            super.loadUrl(url, headers);
            if (url.startsWith("http:") || url.startsWith("https:")) {
                WEB_ENGINE.execute(() -> loadPage((WebView) realView, url, headers));
            }
        }
    }

    /** The web engine's threads, which fetch the pages of the web views, each load on its own. */
    private static final ExecutorService WEB_ENGINE = Executors.newCachedThreadPool();

    /**
     * Fetches the page (HTTP GET, following redirects) and tells the web view's client on the
     * main looper, as the engine does, that the page started and finished; a page that does not
     * answer is told as onReceivedError (the main frame's, which WebViewClient also hands to its
     * older form), one that answers an HTTP error as onReceivedHttpError. A load that another
     * replaced, or of a destroyed view, tells nothing. The session prints the page's address and
     * title ("Web page: URL (TITLE)"), or its error.
     */
    private static void loadPage(WebView view, String url, Map<String, String> headers) {
        String address = url;
        int status = 0;
        String reason = "";
        String type = "text/html";
        byte[] body = new byte[0];
        IOException failure = null;
        try {
            for (int redirects = 0; ; redirects++) {
                HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
                connection.setInstanceFollowRedirects(false); // followed here, also from http to https
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                if (headers != null) {
                    headers.forEach(connection::setRequestProperty);
                }
                status = connection.getResponseCode();
                String location = connection.getHeaderField("Location");
                if (status / 100 == 3 && location != null && redirects < 20) {
                    address = new URL(new URL(address), location).toString();
                    continue;
                }
                reason = connection.getResponseMessage() == null ? "" : connection.getResponseMessage();
                type = connection.getContentType() == null ? type : connection.getContentType();
                InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
                body = in == null ? body : in.readAllBytes();
                break;
            }
        } catch (IOException e) {
            failure = e;
        }
        String page = address;
        // the engine's error code and description, one pair for each kind of failure
        final int errorCode;
        final String error;
        if (failure instanceof UnknownHostException) {
            errorCode = WebViewClient.ERROR_HOST_LOOKUP;
            error = "net::ERR_NAME_NOT_RESOLVED";
        } else if (failure instanceof SocketTimeoutException) {
            errorCode = WebViewClient.ERROR_TIMEOUT;
            error = "net::ERR_TIMED_OUT";
        } else if (failure instanceof ConnectException) {
            errorCode = WebViewClient.ERROR_CONNECT;
            error = "net::ERR_CONNECTION_REFUSED";
        } else if (failure instanceof SSLException) {
            errorCode = WebViewClient.ERROR_FAILED_SSL_HANDSHAKE;
            error = "net::ERR_SSL_PROTOCOL_ERROR";
        } else {
            errorCode = WebViewClient.ERROR_UNKNOWN;
            error = failure == null ? null : "net::ERR_FAILED";
        }
        Matcher title = Pattern.compile("<title[^>]*>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL)
                .matcher(new String(body, StandardCharsets.UTF_8));
        String shown = failure != null ? " failed: " + error + " (" + failure + ")"
                : status >= 400 ? " failed: HTTP " + status + " " + reason
                : title.find() ? " (" + Html.fromHtml(title.group(1), Html.FROM_HTML_MODE_LEGACY).toString().trim() + ")" : "";
        int responseStatus = status;
        String responseReason = reason.isEmpty() ? "Error" : reason;
        String mimeType = type.replaceFirst(";.*", "").trim();
        byte[] data = body;
        new Handler(Looper.getMainLooper()).post(() -> {
            ShadowWebView shadow = Shadow.extract(view);
            if (shadow.wasDestroyCalled() || !url.equals(view.getUrl())) {
                return;
            }
            System.out.println("Web page: " + page + shown);
            WebViewClient client = shadow.getWebViewClient() == null ? new WebViewClient() : shadow.getWebViewClient();
            WebResourceRequest request = new WebResourceRequest() {
                @Override public Uri getUrl() { return Uri.parse(page); }
                @Override public boolean isForMainFrame() { return true; }
                @Override public boolean isRedirect() { return false; }
                @Override public boolean hasGesture() { return false; }
                @Override public String getMethod() { return "GET"; }
                @Override public Map<String, String> getRequestHeaders() { return headers == null ? new HashMap<>() : headers; }
            };
            client.onPageStarted(view, page, null);
            if (error != null) {
                client.onReceivedError(view, request, new WebResourceError() {
                    @Override public int getErrorCode() { return errorCode; }
                    @Override public CharSequence getDescription() { return error; }
                });
            } else if (responseStatus >= 400) {
                client.onReceivedHttpError(view, request, new WebResourceResponse(mimeType, "utf-8", responseStatus,
                        responseReason, new HashMap<>(), new ByteArrayInputStream(data)));
            }
            client.onPageFinished(view, page);
        });
    }

    /**
     * Stands in for the native UPnP engine's device list (its library does not load on the JVM):
     * no device is found on the network. The engine's service is not created for a bind either:
     * the bind is answered with no binder.
     */
    public static class NoUpnpDevices extends ContentProvider {
        @Override public boolean onCreate() {
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent(getContext(), UpnpServiceCp.class), new ComponentName(getContext(), UpnpServiceCp.class), null);
            return true;
        }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return new MatrixCursor(p); }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The outside hosts, before the program starts (it reads their settings at its start). */
    @BeforeClass
    public static void startHosts() throws Exception {
        StartStandIns.startHosts();
    }

    @Test
    @Config(shadows = {ShadowSessionSurfaceView.class, ShadowSessionGLSurfaceView.class, ShadowSessionContextImpl.class, ShadowSessionViewAnimator.class,
            ShadowSessionJobScheduler.class, ShadowSessionToast.class, ShadowSessionPopupWindow.class, ShadowSessionListPopupWindow.class,
            ShadowSessionPopupMenu.class, ShadowSessionWebView.class})
    public void run() throws IOException {
        session = this;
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
        // (streaming and transfers check the transfer session keeper, which uses it) and the
        // watch-now store (the espresso service's worker opens its database through it)
        Robolectric.setupContentProvider(WorkManagerInitializer.class);
        Robolectric.setupContentProvider(EspressoProvider.class, EspressoProviderContract.CONTENT_AUTHORITY);
        if (app instanceof TvSideViewApplication) {
            // Start-up sets up the action log on a thread of its own; it is made ready here, before
            // the first screen reports to it.
            ((TvSideViewApplication) app).getActivityLog().initActionLogger(app);
        }
        StartStandIns.startEngines((TvSideView) app);
        // as installed on a phone: the program's package signed (this build signs no APK: its
        // certificate is a placeholder), and Google Play services beside it
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("0102")};
        WatchHost.declarePlayServices(app);
        PhoneApps.install(app);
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
        if (!faults.isEmpty()) {
            throw new AssertionError("Controls that do not show or take no touch:\n" + String.join("\n", faults));
        }
    }

    private BufferedReader openSteps() throws IOException {
        String file = System.getProperty(STEPS_PROPERTY);
        if (file != null) {
            return new BufferedReader(new FileReader(file));
        }
        return new BufferedReader(new InputStreamReader(System.in));
    }

    /** The launcher icon tapped: the program's first activity opens. */
    private void start(Intent intent) {
        launcherIcon = intent;
        // no trace is recorded, as on a device without a trace running (Robolectric's checks
        // each section, and a launch that did not reach the main screen left its section open)
        ShadowTrace.setEnabled(false);
        open(new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), null);
        settle(SETTLE_MILLIS);
    }

    /** Opens an activity over the one on screen, which is paused and then stopped. */
    private void open(Intent intent, ShadowActivity.IntentForResult request) {
        Screen below = screens.peek();
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            if (below != null) {
                below.controller.pause();
            }
            screens.push(new Screen(Robolectric.buildActivity(type, intent).setup(), request));
            if (below != null) {
                below.controller.stop();
            }
        } catch (ClassNotFoundException e) {
            System.out.println("Not in the build: " + intent.getComponent().getClassName());
        }
        current = screens.isEmpty() ? null : screens.peek().controller.get();
    }

    /**
     * Runs the main looper for the given time while the clock moves on with it, and meanwhile
     * does the system's part: activities, started services and surfaces.
     */
    private void settle(long millis) {
        for (long waited = 0; waited < millis; waited += SLICE_MILLIS) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SLICE_MILLIS));
            follow();
            runStartedServices();
            runEnqueuedWork();
            StartNotifications.finishJobs();
            giveSurfaces();
            // each slice draws a frame, as the system does: an animation that starts at its first
            // draw (a check box's check) runs on, where a screen drawn only for its PNG kept its start
            View root = current == null ? null : current.getWindow().getDecorView();
            if (root != null && root.getWidth() > 0 && root.getHeight() > 0) {
                drawScreen(root).recycle();
            }
            try {
                Thread.sleep(SLICE_MILLIS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * Opens the activities that the program started, the way the system would, and closes the
     * ones that finished: from a finished one on screen it goes back to the one below, which
     * takes its result if it asked for one.
     */
    private void follow() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(app).getNextStartedActivityForResult()) != null) {
            ComponentName target = next.intent.getComponent() != null ? next.intent.getComponent()
                    : next.intent.resolveActivity(app.getPackageManager());
            if (target == null) {
                System.out.println("No activity here opens: " + next.intent);
                continue;
            }
            if (!target.getPackageName().equals(app.getPackageName())) {
                openOutside(next, target);
                continue;
            }
            System.out.println("Started: " + target.getClassName());
            Screen running = takingNewIntent(target);
            if (running != null) {
                bringBack(running, new Intent(next.intent).setComponent(target));
            } else {
                open(new Intent(next.intent).setComponent(target), next);
            }
        }
        for (Screen screen : new ArrayList<>(screens)) {
            if (screen != screens.peek() && screen.controller.get().isFinishing()) {
                screens.remove(screen);
                screen.controller.destroy();
            }
        }
        Screen top = screens.peek();
        if (top != null && top.controller.get().isFinishing()) {
            System.out.println("Finished: " + top.controller.get().getClass().getName());
            screens.pop();
            top.controller.pause();
            Screen below = screens.peek();
            if (below != null) {
                below.controller.restart();
                if (top.request != null && top.request.requestCode >= 0) {
                    ShadowActivity finished = shadowOf(top.controller.get());
                    shadowOf(below.controller.get()).receiveResult(top.request.intent,
                            finished.getResultCode(), finished.getResultIntent());
                }
                below.controller.resume();
            }
            top.controller.stop().destroy();
        }
        current = screens.isEmpty() ? null : screens.peek().controller.get();
    }

    /**
     * An activity of another package on the phone (PhoneApps), which the program asked for, comes
     * over its screen: the browser, which says the address it opens (no page is fetched), stops
     * the screen below; the speech recognizer's window only pauses it, and it listens until a step
     * says the words. Either goes back on the back key.
     */
    private void openOutside(ShadowActivity.IntentForResult request, ComponentName target) {
        if (!(target.equals(PhoneApps.BROWSER) || target.equals(PhoneApps.RECOGNIZER)) || screens.isEmpty() || outside != null) {
            System.out.println("No activity here opens: " + request.intent);
            return;
        }
        outsideApp = target;
        outside = request;
        outsideOver = screens.peek();
        outsideOver.controller.pause();
        if (target.equals(PhoneApps.BROWSER)) {
            System.out.println("Browser opens: " + request.intent.getDataString());
            outsideOver.controller.stop();
        } else {
            String prompt = request.intent.getStringExtra(RecognizerIntent.EXTRA_PROMPT);
            System.out.println("Speech recognizer listening" + (TextUtils.isEmpty(prompt) ? "" : ": " + prompt));
        }
    }

    /**
     * The activity of another package finishes, and the program's screen below comes back with
     * its result if it asked for one: the speech recognizer's words (the list of recognized texts,
     * the best first), or cancelled (no words, the back key).
     */
    private void closeOutside(String words) {
        Screen below = outsideOver;
        ShadowActivity.IntentForResult request = outside;
        boolean browser = outsideApp.equals(PhoneApps.BROWSER);
        outsideApp = null;
        outside = null;
        outsideOver = null;
        if (browser) {
            below.controller.restart();
        }
        if (request.requestCode >= 0) {
            Intent result = null;
            if (words != null) {
                result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(List.of(words)));
            }
            shadowOf(below.controller.get()).receiveResult(request.intent,
                    words == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
        }
        below.controller.resume();
    }

    /**
     * The open activity that the system hands a new intent in place of opening another, by its
     * launch mode in the manifest: a singleTask one wherever it is, a singleTop one on screen.
     */
    private Screen takingNewIntent(ComponentName target) {
        int launchMode;
        try {
            launchMode = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(target, 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        for (Screen screen : screens) {
            if (screen.controller.get().getComponentName().equals(target)
                    && (launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
                    || launchMode == ActivityInfo.LAUNCH_SINGLE_TOP && screen == screens.peek())) {
                return screen;
            }
        }
        return null;
    }

    /** Closes the activities above the given one, which comes back on screen with the intent. */
    private void bringBack(Screen screen, Intent intent) {
        Screen top = screens.peek();
        if (top != screen) {
            top.controller.pause();
            for (Screen above; (above = screens.peek()) != screen; ) {
                screens.pop();
                System.out.println("Finished: " + above.controller.get().getClass().getName());
                if (above == top) {
                    above.controller.stop();
                }
                above.controller.destroy();
            }
            screen.controller.restart();
        }
        screen.controller.newIntent(intent);
        if (top != screen) {
            screen.controller.resume();
        }
        current = screen.controller.get();
    }

    /** Closes every open activity, the one on screen first. */
    private void closeAll() {
        for (Screen screen; (screen = screens.poll()) != null; ) {
            if (screen.controller.get() == current) {
                screen.controller.pause();
            }
            screen.controller.stop().destroy();
        }
        current = null;
        outside = null;
        outsideApp = null;
        settle(SLICE_MILLIS);
    }

    /**
     * Hands each service the program started to its one running instance, as the system does:
     * one that a bind created, else the session binds it, which creates it (a binder set in its
     * place, a stand-in, takes no start). A status receiver in the start intent gets its results
     * on its own Handler, as on Android (Robolectric's ResultReceiver calls it on the sender's
     * thread).
     */
    private void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        while (!ShadowSessionContextImpl.STARTS.isEmpty()) {
            Intent started = ShadowSessionContextImpl.STARTS.remove(0);
            ComponentName name = started.getComponent();
            if (name != null && app.getPackageName().equals(name.getPackageName())) {
                if (boundService(name) == null && running.add(name)) {
                    app.bindService(new Intent().setComponent(name), keepRunning, Context.BIND_AUTO_CREATE);
                }
                startsToRun.add(started);
            }
        }
        for (Intent started : new ArrayList<>(startsToRun)) {
            Service service = boundService(started.getComponent());
            if (service == null) {
                continue;
            }
            startsToRun.remove(started);
            Bundle extras = started.getExtras();
            for (String key : extras == null ? new HashSet<String>() : extras.keySet()) {
                if (extras.get(key) instanceof ResultReceiver) {
                    ResultReceiver receiver = (ResultReceiver) extras.get(key);
                    Handler handler = ReflectionHelpers.getField(receiver, "mHandler");
                    started.putExtra(key, new ResultReceiver(null) {
                        @Override
                        protected void onReceiveResult(int resultCode, Bundle resultData) {
                            if (handler == null) {
                                receiver.send(resultCode, resultData);
                            } else {
                                handler.post(() -> receiver.send(resultCode, resultData));
                            }
                        }
                    });
                }
            }
            service.onStartCommand(started, 0, ++starts);
        }
    }

    /**
     * Hands the work that the program enqueued for a JobIntentService to an instance of it, as the
     * system runs the job: it binds the service, which creates it, and its work is handled one at a
     * time on a worker thread; once all its work is done the job finishes and the service is unbound.
     */
    private void runEnqueuedWork() {
        Application app = RuntimeEnvironment.getApplication();
        while (!ShadowSessionJobScheduler.WORK.isEmpty()) {
            Map.Entry<JobInfo, JobWorkItem> work = ShadowSessionJobScheduler.WORK.remove(0);
            ComponentName name = work.getKey().getService();
            if (!jobServices.containsKey(name)) {
                ServiceConnection connection = new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                    }
                };
                app.bindService(new Intent().setComponent(name), connection, Context.BIND_AUTO_CREATE);
                jobServices.put(name, connection);
            }
            workToRun.add(work);
        }
        for (Map.Entry<JobInfo, JobWorkItem> work : new ArrayList<>(workToRun)) {
            Service service = boundService(work.getKey().getService());
            if (!(service instanceof JobIntentService)) {
                continue;
            }
            workToRun.remove(work);
            Intent intent = work.getValue().getIntent();
            workRunning.put(jobWorker.submit(() -> ReflectionHelpers.callInstanceMethod(JobIntentService.class, service,
                    "onHandleWork", ReflectionHelpers.ClassParameter.from(Intent.class, intent))), work.getKey());
        }
        Set<ComponentName> working = new HashSet<>();
        for (Map.Entry<JobInfo, JobWorkItem> work : workToRun) {
            working.add(work.getKey().getService());
        }
        for (Map.Entry<Future<?>, JobInfo> running : new ArrayList<>(workRunning.entrySet())) {
            if (running.getKey().isDone()) {
                workRunning.remove(running.getKey());
                try {
                    running.getKey().get();
                } catch (Exception e) {
                    System.out.println("Job work failed: " + running.getValue().getService().getClassName());
                    e.printStackTrace(System.out);
                }
            } else {
                working.add(running.getValue().getService());
            }
        }
        for (ComponentName name : new ArrayList<>(jobServices.keySet())) {
            if (!working.contains(name)) {
                app.unbindService(jobServices.remove(name));
            }
        }
    }

    /** The instance that a bind to the service created (robolectric.bindRealServices), if one runs. */
    private static Service boundService(ComponentName name) {
        Object instrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());
        Map<ComponentName, Object> records = ReflectionHelpers.getField(
                ReflectionHelpers.getField(instrumentation, "realBoundServices"), "records");
        Object record = records.get(name);
        return record == null ? null : ReflectionHelpers.getField(record, "service");
    }

    /**
     * Gives each laid-out SurfaceView on screen its surface (created, then changed to its size),
     * as the window does, and destroys the surfaces of the views that left the screen.
     */
    private void giveSurfaces() {
        List<SurfaceView> shown = new ArrayList<>();
        if (current != null) {
            surfaceViews(current.getWindow().getDecorView(), shown);
        }
        Set<SessionSurfaceHolder> left = new HashSet<>(surfaces);
        for (SurfaceView view : shown) {
            SessionSurfaceHolder holder = (SessionSurfaceHolder) view.getHolder();
            left.remove(holder);
            Rect frame = holder.getSurfaceFrame();
            if (frame != null && frame.width() == view.getWidth() && frame.height() == view.getHeight()) {
                continue;
            }
            holder.setSize(view.getWidth(), view.getHeight());
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                if (frame == null) {
                    callback.surfaceCreated(holder);
                }
                callback.surfaceChanged(holder, PixelFormat.RGB_565, view.getWidth(), view.getHeight());
            }
            surfaces.add(holder);
        }
        for (SessionSurfaceHolder holder : left) {
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceDestroyed(holder);
            }
            holder.setSize(0, 0);
            surfaces.remove(holder);
        }
    }

    private static void surfaceViews(View view, List<SurfaceView> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof SurfaceView && !(view instanceof GLSurfaceView) && view.getWidth() > 0 && view.getHeight() > 0) {
            found.add((SurfaceView) view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                surfaceViews(group.getChildAt(i), found);
            }
        }
    }

    /** The dialog on top of the activity on screen, if one is showing. */
    private Dialog shownDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            Context context = dialog.getContext();
            while (!(context instanceof Activity) && context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (dialog.isShowing() && (context == current || !(context instanceof Activity))) {
                return dialog;
            }
        }
        return null;
    }

    /**
     * The popup on top of the activity on screen (an options or popup menu), if
     * one shows: a window of the activity's sub-window types that takes keys, as a menu does.
     */
    private View shownPopup() {
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View window = windows.get(i);
            if (!(window.getLayoutParams() instanceof WindowManager.LayoutParams) || !window.isAttachedToWindow()) {
                continue;
            }
            WindowManager.LayoutParams attrs = (WindowManager.LayoutParams) window.getLayoutParams();
            Context context = window.getContext();
            while (!(context instanceof Activity) && context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (attrs.type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW && attrs.type <= WindowManager.LayoutParams.LAST_SUB_WINDOW
                    && (attrs.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0 && context == current) {
                return window;
            }
        }
        return null;
    }

    /** A key pressed and let go in the window (the popup's, the dialog's or the screen's). */
    private static void pressKey(View window, int keyCode) {
        long now = SystemClock.uptimeMillis();
        window.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0));
        window.dispatchKeyEvent(new KeyEvent(now, now + 50, KeyEvent.ACTION_UP, keyCode, 0));
    }

    /** The view the steps go to: the popup's while one shows, else the dialog's, else the screen's. */
    private View stepRoot() {
        if (browserOnScreen()) {
            return null;
        }
        if (shownPopup() != null) {
            return shownPopup();
        }
        if (shownDialog() != null) {
            return shownDialog().getWindow().getDecorView();
        }
        return current == null ? null : current.getWindow().getDecorView();
    }

    private void step(String line) {
        String[] words = line.split("\\s+", 3);
        View root = stepRoot();
        long settle = SETTLE_MILLIS;
        switch (words[0]) {
            case "tap":
                String key = words.length > 1 ? line.substring(4).trim() : "";
                View target = null;
                Point at = null;
                // "ID at X Y": that point of the view (pixels from its top left corner) instead of its middle
                Matcher point = Pattern.compile("(.+) at (\\d+) (\\d+)").matcher(key);
                // a view not there yet is waited for (a screen or dialog that comes after network
                // answers), as a user waits for it
                for (long waited = 0; target == null && waited <= TAP_WAIT_MILLIS; waited += SETTLE_MILLIS) {
                    if (waited > 0) {
                        settle(SETTLE_MILLIS);
                        root = stepRoot();
                    }
                    target = find(root, key);
                    if (target == null && point.matches()) {
                        target = find(root, point.group(1));
                        at = new Point(Integer.parseInt(point.group(2)), Integer.parseInt(point.group(3)));
                    }
                }
                if (target == null) {
                    System.out.println("No view: " + line.substring(3).trim());
                    if (Boolean.getBoolean(CHECK_PROPERTY)) {
                        fault("a touch does not reach " + key + ": no such view on the screen");
                    }
                } else {
                    checkTouch(root, target, at);
                    tap(root, target, at);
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
            case "enter":
                // the keyboard's action key (Search, Done, ...) pressed in the text field
                View typed = find(root, words.length > 1 ? words[1] : "");
                if (typed instanceof EditText) {
                    int action = ((EditText) typed).getImeOptions() & EditorInfo.IME_MASK_ACTION;
                    ((EditText) typed).onEditorAction(action == EditorInfo.IME_ACTION_UNSPECIFIED ? EditorInfo.IME_ACTION_DONE : action);
                } else {
                    System.out.println("No text field: " + (words.length > 1 ? words[1] : ""));
                }
                break;
            case "select":
                View list = find(root, words.length > 1 ? words[1] : "");
                if (list instanceof AdapterView && ((AdapterView<?>) list).getAdapter() != null) {
                    select((AdapterView<?>) list, words.length > 2 ? words[2] : "");
                } else {
                    System.out.println("No spinner or list: " + (words.length > 1 ? words[1] : ""));
                }
                break;
            case "back":
                if (current == null) {
                    System.out.println("No activity on screen.");
                } else if (outside != null) {
                    closeOutside(null);
                } else {
                    // the key goes through the window, as the system delivers it: the popup's, the
                    // dialog's or the screen's decor view, so an action mode, a search view or the
                    // activity's onKeyDown take it first, and onBackPressed comes last
                    pressKey(root, KeyEvent.KEYCODE_BACK);
                }
                break;
            case "menu":
                if (root != null) {
                    pressKey(root, KeyEvent.KEYCODE_MENU);
                }
                break;
            case "say":
                if (outsideApp == null || !outsideApp.equals(PhoneApps.RECOGNIZER)) {
                    System.out.println("No speech recognizer listening.");
                } else {
                    closeOutside(line.substring(3).trim());
                }
                break;
            case "wait":
                if (words.length > 1) {
                    settle = (long) (Double.parseDouble(words[1]) * 1000);
                }
                break;
            case "broadcast":
                broadcast(words.length > 1 ? words[1] : "", words.length > 2 ? Uri.parse(words[2]) : null);
                break;
            case "wifi":
                StartNotifications.wifi("joined".equals(words.length > 1 ? words[1] : ""));
                break;
            case "due":
                StartNotifications.runDue(words.length > 1 ? words[1] : "");
                break;
            case "push":
                StartNotifications.push(line.substring(4).trim());
                break;
            case "notification":
                StartNotifications.tapNotification(line.substring(12).trim());
                break;
            case "action":
                StartNotifications.tapAction(line.substring(6).trim());
                break;
            case "relaunch":
                closeAll();
                start(launcherIcon);
                return;
            default:
                System.out.println("Unknown step: " + words[0]);
        }
        settle(settle);
    }

    /**
     * A broadcast to the program, as the system or the home screen sends it (a widget's key: its
     * receiver's action and the key's URI): to each receiver of the manifest whose filter takes it.
     */
    private static void broadcast(String action, Uri data) {
        Application app = RuntimeEnvironment.getApplication();
        Intent broadcast = new Intent(action).setData(data).setPackage(app.getPackageName());
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(broadcast, 0);
        if (receivers.isEmpty()) {
            System.out.println("No receiver takes " + broadcast);
        }
        for (ResolveInfo receiver : receivers) {
            app.sendBroadcast(new Intent(broadcast).setClassName(app, receiver.activityInfo.name));
        }
    }

    /**
     * Selects the item whose text is the given one: in a spinner it becomes the selection, in a
     * list it is clicked, as a touch on it would.
     */
    private void select(AdapterView<?> items, String text) {
        Adapter adapter = items.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = i >= items.getFirstVisiblePosition() && i <= items.getLastVisiblePosition()
                    ? items.getChildAt(i - items.getFirstVisiblePosition()) : null;
            if (item == null || items instanceof AbsSpinner) {
                item = adapter.getView(i, null, items);
            }
            if (text.equals(String.valueOf(adapter.getItem(i))) || find(item, text) != null) {
                if (items instanceof AbsSpinner) {
                    items.setSelection(i);
                } else {
                    items.performItemClick(item, i, adapter.getItemId(i));
                }
                return;
            }
        }
        System.out.println("No item: " + text);
    }

    /**
     * A finger put down on the middle of the view, where it shows (or on the given point of it),
     * and lifted: the touch goes through the window to the view it lands on (the view itself, or
     * the clickable one it lies in, such as a card around its text), as on a device. A view that
     * does not show in the window (no size, or scrolled out of it) cannot be touched: the session
     * says so and clicks it, or the clickable view it lies in.
     */
    private static void tap(View root, View target, Point at) {
        PointF point = touchPoint(root, target, at);
        if (point == null) {
            System.out.println("Not in the window (" + target.getWidth() + "x" + target.getHeight() + "), clicked");
            View clicked = target;
            while (!clicked.isClickable() && clicked.getParent() instanceof View) {
                clicked = (View) clicked.getParent();
            }
            clicked.performClick();
            return;
        }
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point.x, point.y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, point.x, point.y, 0));
    }

    /**
     * Where a finger on the view touches the window: the middle of what shows of it, or the given
     * point of it (pixels from its top left corner); null where the view does not show in the window.
     */
    private static PointF touchPoint(View root, View target, Point at) {
        Rect shown = new Rect();
        Point corner = new Point();
        if (!target.getGlobalVisibleRect(shown, corner) || !shown.intersect(0, 0, root.getWidth(), root.getHeight())) {
            return null;
        }
        // the offset given is that of the view's content (less its scroll, such as a pager's page)
        return new PointF(at == null ? shown.exactCenterX() : corner.x + target.getScrollX() + at.x,
                at == null ? shown.exactCenterY() : corner.y + target.getScrollY() + at.y);
    }

    private View find(View view, String key) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (key.equals(idName(view))
                || key.equals(shownText(view))) {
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

    /**
     * The text the view shows: a text view's, a remote key's label (which it draws), the address of
     * a web view's page (Robolectric draws no page); else what it says to a user (its content
     * description, such as a tab image's name), or "".
     */
    private static String shownText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof RemoteButton) {
            return ((RemoteButton) view).label;
        }
        if (view instanceof WebView) {
            return ((WebView) view).getUrl() == null ? "" : ((WebView) view).getUrl();
        }
        return view.getContentDescription() == null ? "" : view.getContentDescription().toString();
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
        View root = current.getWindow().getDecorView();
        if (browserOnScreen()) {
            System.out.println("Screen: the browser (" + outsideApp.getPackageName() + ") at " + outside.intent.getDataString());
        } else {
            System.out.println("Screen: " + current.getClass().getName()
                    + (current.isFinishing() ? " (finishing)" : ""));
            print(root, "  ");
            check(root, root, false);
            if (shownDialog() != null) {
                System.out.println("Dialog:");
                print(shownDialog().getWindow().getDecorView(), "  ");
                check(shownDialog().getWindow().getDecorView(), shownDialog().getWindow().getDecorView(), false);
            }
        }
        printPopupAndToasts();
        StartStandIns.reportTv();
        StartNotifications.show();
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = drawScreen(root);
            File dir = new File("target/screens");
            dir.mkdirs();
            for (File earlier : shot == 0 ? dir.listFiles() : new File[0]) {
                earlier.delete(); // an earlier run's screens
            }
            File png = new File(dir, String.format("%02d.png", shot++));
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Saved " + png.getPath() + " (" + label + ")");
        }
    }

    /** The screen's window, the dialog's and the popup's over it, drawn as the system draws a frame. */
    private Bitmap drawScreen(View root) {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (shownDialog() != null) {
            // the dialog's window over the screen, where its gravity puts it, dimmed behind
            View dialog = shownDialog().getWindow().getDecorView();
            WindowManager.LayoutParams attrs = shownDialog().getWindow().getAttributes();
            if ((attrs.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb((int) (attrs.dimAmount * 255), 0, 0, 0));
            }
            Rect at = new Rect();
            Gravity.apply(attrs.gravity, dialog.getWidth(), dialog.getHeight(),
                    new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), attrs.x, attrs.y, at);
            canvas.save();
            canvas.translate(at.left, at.top);
            dialog.draw(canvas);
            canvas.restore();
        }
        drawPopup(canvas);
        drawOutside(canvas);
        return bitmap;
    }

    /**
     * The popup open over the screen with its items, the toasts shown since the last screen, as a
     * user sees them, and the speech recognizer while it listens.
     */
    private void printPopupAndToasts() {
        if (!browserOnScreen() && shownPopup() != null) {
            System.out.println("Popup:");
            print(shownPopup(), "  ");
        }
        List<String> toasts = ShadowSessionToast.SHOWN;
        for (; toastsPrinted < toasts.size(); toastsPrinted++) {
            System.out.println("Toast: " + toasts.get(toastsPrinted));
        }
        if (outsideApp != null && outsideApp.equals(PhoneApps.RECOGNIZER)) {
            System.out.println("Speech recognizer listening (say the words)");
        }
    }

    private boolean browserOnScreen() {
        return outsideApp != null && outsideApp.equals(PhoneApps.BROWSER);
    }

    /**
     * The activity of another package over the program's screen: the browser, a blank page under
     * its address (no page is fetched); the speech recognizer, a panel at the bottom that listens.
     */
    private void drawOutside(Canvas canvas) {
        if (outsideApp == null) {
            return;
        }
        TextPaint text = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        text.setTextSize(14 * current.getResources().getDisplayMetrics().density);
        String shown = browserOnScreen() ? outside.intent.getDataString() : "Listening...";
        if (browserOnScreen()) {
            canvas.drawColor(Color.WHITE);
        } else {
            canvas.drawColor(Color.argb(128, 0, 0, 0));
            canvas.clipRect(0, canvas.getHeight() * 3 / 4, canvas.getWidth(), canvas.getHeight());
            canvas.drawColor(Color.WHITE);
            canvas.translate(0, canvas.getHeight() * 3 / 4);
        }
        canvas.translate(8, 8);
        StaticLayout.Builder.obtain(shown, 0, shown.length(), text, canvas.getWidth() - 16).build().draw(canvas);
    }

    /** The popup's window over the screen, where it shows (at the place its anchor gave it). */
    private void drawPopup(Canvas canvas) {
        View popup = shownPopup();
        if (popup != null) {
            int[] at = new int[2];
            popup.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            popup.draw(canvas);
            canvas.restore();
        }
    }

    /** The view's place in its window and its size: "at X,Y WxH". */
    private static String place(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return "at " + at[0] + "," + at[1] + " " + view.getWidth() + "x" + view.getHeight();
    }

    private static String describe(View view) {
        String id = idName(view);
        String text = shownText(view);
        return view.getClass().getSimpleName() + (id != null ? " #" + id : "") + (text.isEmpty() ? "" : " \"" + text + "\"")
                + " " + place(view);
    }

    private void fault(String fault) {
        String onScreen = (current == null ? "" : current.getClass().getSimpleName() + ": ") + fault;
        System.out.println("Fault: " + onScreen);
        if (!faults.contains(onScreen)) {
            faults.add(onScreen);
        }
    }

    /**
     * With start.check, the controls shown in the window (a view the user can tap, a text, a page) are
     * checked: each has a size, lies whole in the window unless it is in a view that scrolls or
     * pages, and a touch on its middle reaches it (or a view in it) and not a view over it.
     */
    private void check(View window, View view, boolean scrolls) {
        if (!Boolean.getBoolean(CHECK_PROPERTY) || view.getVisibility() != View.VISIBLE) {
            return;
        }
        boolean tappable = view.isClickable() && view.isEnabled();
        if (tappable || !shownText(view).isEmpty()) {
            Rect shown = new Rect();
            if (view.getWidth() == 0 || view.getHeight() == 0) {
                fault(describe(view) + " is 0 px");
            } else if (!scrolls && (!view.getGlobalVisibleRect(shown) || shown.width() < view.getWidth() || shown.height() < view.getHeight())) {
                fault(describe(view) + " is off the screen or cut (shown " + shown.toShortString() + ")");
            } else if (tappable && !scrolls) {
                View touched = touched(window, shown.centerX(), shown.centerY());
                if (touched != null && !related(touched, view)) {
                    fault(describe(view) + " is covered by " + describe(touched));
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // what lies in a list, a scroll view or a pager may be scrolled out of the window
            boolean inside = scrolls || view.canScrollVertically(1) || view.canScrollVertically(-1)
                    || view.canScrollHorizontally(1) || view.canScrollHorizontally(-1);
            for (int i = 0; i < group.getChildCount(); i++) {
                check(window, group.getChildAt(i), inside);
            }
        }
    }

    /** With start.check, a tap that cannot reach its view (not in the window, or under another) is a fault. */
    private void checkTouch(View window, View target, Point at) {
        if (!Boolean.getBoolean(CHECK_PROPERTY)) {
            return;
        }
        PointF point = touchPoint(window, target, at);
        if (point == null) {
            fault("a touch does not reach " + describe(target) + ": not in the window");
            return;
        }
        View touched = touched(window, (int) point.x, (int) point.y);
        if (touched != null && !related(touched, target)) {
            fault("a touch does not reach " + describe(target) + ": it lands on " + describe(touched));
        }
    }

    /**
     * The view a touch at that point of the window goes to: the topmost clickable one there (null:
     * none, the touch goes to the views there that handle touches themselves, such as a surface).
     */
    private static View touched(View view, int x, int y) {
        Rect shown = new Rect();
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(shown) || !shown.contains(x, y)) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View touched = touched(group.getChildAt(i), x, y);
                if (touched != null) {
                    return touched;
                }
            }
        }
        return view.isClickable() ? view : null;
    }

    /** One view lies in the other, or they are the same. */
    private static boolean related(View one, View other) {
        return liesIn(one, other) || liesIn(other, one);
    }

    private static boolean liesIn(View view, View group) {
        for (View in = view; in != null; in = in.getParent() instanceof View ? (View) in.getParent() : null) {
            if (in == group) {
                return true;
            }
        }
        return false;
    }

    private void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = idName(view);
        String text = shownText(view);
        if (id != null || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName()
                    + (id != null ? " #" + id : "") + (text.isEmpty() ? "" : " \"" + text + "\"")
                    + (Boolean.getBoolean(CHECK_PROPERTY) ? " " + place(view)
                            : view.getWidth() == 0 || view.getHeight() == 0 ? " (" + view.getWidth() + "x" + view.getHeight() + ")" : ""));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
