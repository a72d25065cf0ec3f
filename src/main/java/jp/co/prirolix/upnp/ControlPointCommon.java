/*
 * Manages the start and stop lifecycle of a native UPnP control point library that is shared by
 * the whole process, plus the settings it needs before it starts. Every start overload runs the
 * same sequence while holding the isStartedFlag monitor: it builds extra HTTP headers from the
 * config file, sets up the native side, registers every listener manager, picks a unicast target
 * and network interface, passes the rating, loads vendor profile names and then starts. If any
 * step fails, stopInternal undoes all of it and the error is rethrown. The started flag, the
 * listener registry and the unicast address are static, so all instances share them.
 */
package jp.co.prirolix.upnp;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import jp.co.prirolix.net.NicSelectorResult;
import jp.co.prirolix.net.WifiNicSelector;
import jp.co.prirolix.util.Log;

/**
 * 
 * コントロールポイントライブラリ共通のベースクラス.<br>
 */
public class ControlPointCommon implements Parcelable {
    /**
     * The well-known SSDP multicast address. A start call given this exact address stays in
     * multicast mode, and any other address switches the native side to unicast M-Search.
     */
    public static final String UPNP_MULTICAST_ADDR = "239.255.255.250";

    private static final String TAG_NAME = "CPCommon";

    private static final String CRLF_STRING = "\r\n";

    /**
     * When true, LockForCancelAndSoapAction waits on m_preventLock. Every successful start resets
     * it to false.
     */
    protected static boolean m_preventFlag = false;

    /**
     * Created again on each successful start, so it is null until the first start finishes.
     */
    protected static ReentrantLock m_preventLock;

    // / コントロールポイントのライブラリが開始済かを管理するフラグ
    static final AtomicBoolean isStartedFlag = new AtomicBoolean(false);

    /**
     * A process-wide registry of listener managers. Each one is pushed to the native side on every
     * start and removed on every stop, under this list's own monitor.
     */
    private static final ArrayList<ListenerManagerBase> m_list = new ArrayList<ListenerManagerBase>();

    /**
     * Set only when a start overload that takes an address succeeds, and cleared by stopInternal.
     */
    private static Inet4Address m_unicastAddress;

    private static final String HEADER_PROPERTY = "http.additional.header_";

    private static final String NI_NAME_PREFIX = "ni_name_";

    /**
     * Null until a start call fills it from the config file, so it is empty or null whenever the
     * library is not started.
     */
    protected List<String> mVendorPnList;

    private final String VENDOR_PN_PREFIX = "protocolmatching.vendor_profileName_";

    /**
     * Must be called before start, because the rating is passed to native code only during start.
     * While started it throws IllegalStateException.
     */
    protected void setSprlRatingInternal(final int age) {
        Log.v(TAG_NAME, "willing to go critical section: Java CP setSprlRating");
        synchronized (isStartedFlag) {
            Log.v(TAG_NAME, "critical section start: Java CP setSprlRating");
            if (true == isStartedFlag.get()) {
                Log.v(TAG_NAME, "critical section end: Java CP setSprlRating");
                throw new IllegalStateException();
            }
            // Maps an age to a rating value. For example, age 10 gives 7 and age 20 gives 17. Age
            // 3 or below gives 0 or less, age 21 or above gives more than 17, and both are stored
            // as -1.
            int rating = age - 3;
            if ((rating <= 0) || (rating > 17)) {
                rating = -1;
            }
            m_rating = rating;
            Log.v(TAG_NAME, "critical section end: Java CP setSprlRating age: "
                    + age + " rating:" + rating);
        }
    }

    /**
     * A per-instance value with -1 as the default. The instance that calls start is the one whose
     * value reaches native code.
     */
    private int m_rating = -1;

    static {
        // The native library has to be loaded before native_init or any other native method can
        // bind, so this order is required.
        DmcLoader.loadLibrary();
        native_init();
        m_unicastAddress = null;
    }

    /**
     * コンストラクタ.
     */
    public ControlPointCommon() {
        mVendorPnList = null;
    }

    /**
     * コントロールポイントでイベントの取得を開始します. 利用するネットワークインタフェースは
     * {@link jp.co.prirolix.net.WifiNicSelector}
     * による自動選択をおこなう.<br>
     * 
     * @param filePath
     *            コントロールーポイント設定用テキストを指定
     */
    public final void start(final String filePath) {

        // All start overloads, stop, isStarted and setSprlRatingInternal lock on the same
        // isStartedFlag object, so a start can never overlap a stop.
        Log.v(TAG_NAME, "willing to go critical section: Java CP start");
        synchronized (isStartedFlag) {
            Log.v(TAG_NAME, "critical section start: Java CP start");

            // null check
            if (null == filePath) {
                // This check happens before the flag is set, so a null path leaves the library
                // stopped and unchanged.
                throw new IllegalArgumentException("filePath is null");
            }

            // already started
            if (false == isStartedFlag.compareAndSet(false, true)) {
                Log.v(TAG_NAME, "critical section end: Java CP start");
                return;
            }

            try {
                // Can return null if the file cannot be read or has no header_0 entry. In that
                // case no extra headers are sent.
                String additionalHeader = createAdditionalHeader(filePath);
                setAdditionalHeaderString(additionalHeader);
                Log.v(TAG_NAME, "additional header is:\n" + additionalHeader);

                // The native setup must come before listener registration and interface selection,
                // because those calls configure the native instance this creates.
                native_setup(filePath);

                // set listener
                setListenerToNative();

                // network interface
                {
                    // This overload always lets WifiNicSelector choose the interface and never
                    // sets m_unicastAddress. getUnicastTargetAddress therefore returns null after
                    // this overload is used.
                    native_setNetworkInterface(selectNetworkInterface());
                }

                native_setSprlRating(m_rating);

                // The list is created before readConfigFile, which adds to it and requires it to
                // be non-null.
                mVendorPnList = new ArrayList<String>();
                readConfigFile(filePath);
                native_start();
            } catch (IllegalStateException e) {
                stopInternal();
                throw new RuntimeException(e);
            } catch (RuntimeException e) {
                stopInternal();
                throw e;
            } catch (OutOfMemoryError e) {
                stopInternal();
                throw e;
            }

            Log.v(TAG_NAME, "critical section end: Java CP start");

            // These are reset only after a successful start. On failure an exception is thrown
            // before they are reached.
            m_preventFlag = false;
            m_preventLock = new ReentrantLock();
        }
    }

    /**
     * Returns the name of the interface chosen by WifiNicSelector. If selection throws
     * SocketException, this tears down the partial start and throws RuntimeException. If no
     * interface is found, it throws RuntimeException instead.
     */
    private String selectNetworkInterface() {
        String niName = null;
        try {
            NicSelectorResult nicSelectorResult = WifiNicSelector
                    .selectNetworkInterface();
            if (nicSelectorResult != null) {
                java.net.NetworkInterface nic = nicSelectorResult
                        .getNetworkInterface();
                // The name, not the index, is what native_setNetworkInterface receives.
                niName = nic.getName();
            }
        } catch (SocketException e1) {
            stopInternal();
            throw new RuntimeException(e1);
        }

        if (niName == null) {
            throw new RuntimeException("no network interface is available.");
        }
        Log.d(TAG_NAME, "NiName:" + niName + " is auto selected.");
        return niName;
    }

    /**
     * コントロールポイントでイベントの取得を開始します. 利用するネットワークインタフェースは
     * {@link jp.co.prirolix.net.WifiNicSelector}
     * による自動選択をおこなう.<br>
     * マルチキャストアドレス以外が指定された場合、unicastによるM-Search送信をおこないます.
     * 
     * @param filePath
     *            コントロールーポイント設定用テキストを指定
     * @param
     *            unicastAddress 利用するIPアドレス
     */
    public final void start(final String filePath,
            final Inet4Address unicastAddress) {

        Log.v(TAG_NAME, "willing to go critical section: Java CP start");
        synchronized (isStartedFlag) {
            Log.v(TAG_NAME, "critical section start: Java CP start");

            // null check
            if (null == filePath) {
                throw new IllegalArgumentException("filePath is null");
            }
            if (unicastAddress == null) {
                throw new IllegalArgumentException("ipAddress is null");
            }

            // already started
            if (false == isStartedFlag.compareAndSet(false, true)) {
                Log.v(TAG_NAME, "critical section end: Java CP start");
                return;
            }

            try {

                String additionalHeader = createAdditionalHeader(filePath);
                setAdditionalHeaderString(additionalHeader);
                Log.v(TAG_NAME, "additional header is:\n" + additionalHeader);

                native_setup(filePath);

                // set listener
                setListenerToNative();

                {
                    String ipAddress = unicastAddress.getHostAddress();
                    if (ipAddress != null
                            && UPNP_MULTICAST_ADDR.compareTo(ipAddress) != 0) {
                        native_setUnicastMode(unicastAddress
                                .getHostAddress());
                    }
                }

                native_setNetworkInterface(selectNetworkInterface());

                native_setSprlRating(m_rating);

                mVendorPnList = new ArrayList<String>();
                readConfigFile(filePath);
                native_start();

                Log.v(TAG_NAME, "critical section end: Java CP start");

                // the start process succeeded
                m_unicastAddress = unicastAddress;
            } catch (IllegalStateException e) {
                stopInternal();
                throw new RuntimeException(e);
            } catch (RuntimeException e) {
                stopInternal();
                throw e;
            } catch (OutOfMemoryError e) {
                stopInternal();
                throw e;
            }

            m_preventFlag = false;
            m_preventLock = new ReentrantLock();
        }
        return;
    }

    /**
     * @deprecated
     *             M-Search送信に利用するIPアドレスと、ネットワークインターフェースを設定付きで
     *             {@link #start(String, Inet4Address, int)}を使用して下さい.
     */
    @Deprecated
    public final void start(final String filePath, final int niIndex) {
        Inet4Address inet4 = null;
        try {
            // getByName on an IP literal only parses it and does no name lookup. If it throws
            // anyway, inet4 stays null and the delegate rejects that with
            // IllegalArgumentException.
            inet4 = (Inet4Address) Inet4Address.getByName(UPNP_MULTICAST_ADDR);
        } catch (UnknownHostException e) {
        }
        start(filePath, inet4, niIndex);
    }

    /**
     * @deprecated
     *             niIndexが負の場合、利用するネットワークインタフェースは
     *             {@link jp.co.prirolix.net.WifiNicSelector}
     *             による自動選択となります。<br>
     *             それ以外の場合、コンフィグファイルからネットワークインターフェース名を取得します。
     * @param filePath
     *            コントロールーポイント設定用テキストを指定
     * @param
     *            unicastAddress 利用するIPアドレス
     * @param
     *            niIndex 利用するネットワークインターフェースのインデックス
     */
    @Deprecated
    public final void start(final String filePath,
            final Inet4Address unicastAddress, final int niIndex) {

        Log.v(TAG_NAME, "willing to go critical section: Java CP start");
        synchronized (isStartedFlag) {
            Log.v(TAG_NAME, "critical section start: Java CP start");

            // null check
            if (null == filePath) {
                throw new IllegalArgumentException("filePath is null");
            }
            if (unicastAddress == null) {
                throw new IllegalArgumentException("ipAddress is null");
            }

            // already started
            if (false == isStartedFlag.compareAndSet(false, true)) {
                Log.v(TAG_NAME, "critical section end: Java CP start");
                return;
            }

            try {

                String additionalHeader = createAdditionalHeader(filePath);
                setAdditionalHeaderString(additionalHeader);
                Log.v(TAG_NAME, "additional header is:\n" + additionalHeader);

                native_setup(filePath);

                // set listener
                setListenerToNative();

                {
                    String ipAddress = unicastAddress.getHostAddress();
                    if (ipAddress != null
                            && UPNP_MULTICAST_ADDR.compareTo(ipAddress) != 0) {
                        native_setUnicastMode(unicastAddress
                                .getHostAddress());
                    }
                }

                {
                    String niName = null;
                    // A negative index falls back to automatic selection. Otherwise the name is
                    // read from the config file. For example, index 1 looks up the key
                    // "ni_name_1".
                    if (niIndex < 0) {
                        niName = selectNetworkInterface();
                    } else {
                        niName = getNiNameByFile(filePath, niIndex);
                        Log.d(TAG_NAME, "NiName:" +niName +" from config file.");
                    }
                    native_setNetworkInterface(niName);
                }

                native_setSprlRating(m_rating);

                mVendorPnList = new ArrayList<String>();
                readConfigFile(filePath);
                native_start();

                Log.v(TAG_NAME, "critical section end: Java CP start");

                // the start process succeeded
                m_unicastAddress = unicastAddress;
            } catch (IllegalStateException e) {
                stopInternal();
                throw new RuntimeException(e);
            } catch (IllegalArgumentException e) {
                stopInternal();
                throw e;
            } catch (RuntimeException e) {
                stopInternal();
                throw e;
            } catch (OutOfMemoryError e) {
                stopInternal();
                throw e;
            }

            m_preventFlag = false;
            m_preventLock = new ReentrantLock();
        }
        return;
    }

    /**
     * 指定したネットワークインタフェースを利用して、
     * コントロールポイントでイベントの取得を開始します.
     * 
     * @param filePath
     *            コントロールーポイント設定用テキストを指定
     * @param
     *            niName M-Search送信に利用するネットワークインターフェースの名前
     */

    public final void start(final String filePath, final String niName) {
        Inet4Address inet4 = null;
        try {
            // Uses the multicast address so that the delegate does not enable unicast mode and
            // only the given interface name takes effect.
            inet4 = (Inet4Address) Inet4Address.getByName(UPNP_MULTICAST_ADDR);
        } catch (UnknownHostException e) {
        }
        start(filePath, inet4, niName);
    }

    /**
     * コントロールポイントでイベントの取得を開始します.<br>
     * M-Searchを送信するAddressとInterfaceを外部から設定することができます.<br>
     * 
     * @param filePath
     *            コントロールーポイント設定用テキストを指定
     * @param
     *            unicastAddress
     *            M-Search送信に利用するIPアドレス
     * @param
     *            niName M-Search送信に利用するネットワークインターフェースの名前
     */

    public final void start(final String filePath,
            final Inet4Address unicastAddress, final String niName) {

        Log.v(TAG_NAME, "willing to go critical section: Java CP start");
        synchronized (isStartedFlag) {
            Log.v(TAG_NAME, "critical section start: Java CP start");

            // null check
            if (null == filePath) {
                throw new IllegalArgumentException("filePath is null");
            }
            if (unicastAddress == null) {
                throw new IllegalArgumentException("ipAddress is null");
            }
            // All three arguments are checked before the flag is claimed, so any null leaves the
            // library stopped.
            if (niName == null) {
                throw new IllegalArgumentException("niName is null");
            }

            // already started
            if (false == isStartedFlag.compareAndSet(false, true)) {
                Log.v(TAG_NAME, "critical section end: Java CP start");
                return;
            }

            try {

                String additionalHeader = createAdditionalHeader(filePath);
                setAdditionalHeaderString(additionalHeader);
                Log.v(TAG_NAME, "additional header is:\n" + additionalHeader);

                native_setup(filePath);

                // set listener
                setListenerToNative();

                {
                    String ipAddress = unicastAddress.getHostAddress();
                    if (ipAddress != null
                            && UPNP_MULTICAST_ADDR.compareTo(ipAddress) != 0) {
                        native_setUnicastMode(unicastAddress
                                .getHostAddress());
                    }
                }
                // The caller's name is passed through unchecked. If native code rejects it, the
                // catch blocks below tear the start down.
                native_setNetworkInterface(niName);

                native_setSprlRating(m_rating);

                mVendorPnList = new ArrayList<String>();
                readConfigFile(filePath);
                native_start();

                Log.v(TAG_NAME, "critical section end: Java CP start");

                // the start process succeeded
                m_unicastAddress = unicastAddress;
            } catch (IllegalStateException e) {
                stopInternal();
                throw new RuntimeException(e);
            } catch (IllegalArgumentException e) {
                stopInternal();
                throw e;
            } catch (RuntimeException e) {
                stopInternal();
                throw e;
            } catch (OutOfMemoryError e) {
                stopInternal();
                throw e;
            }

            m_preventFlag = false;
            m_preventLock = new ReentrantLock();
        }
        return;
    }

    /**
     * コントロールポイントでのイベントの取得を終了します.
     */
    public final void stop() {
        Log.v(TAG_NAME, "willing to go critical section: Java CP stop");
        synchronized (isStartedFlag) {
            Log.v(TAG_NAME, "critical section start: Java CP stop");

            // Runs even when the library was never started, so every release step below must
            // tolerate an object that was never set up.
            stopInternal();

            Log.v(TAG_NAME, "critical section end: Java CP stop");
        }
    }

    /**
     * Each release step is wrapped separately so that a failure in one still lets the later ones
     * run. The order reverses start: stop native, detach listeners, then release unicast mode and
     * the interface before finalizing.
     */
    private void stopInternal() {
        try {
            native_stop();
        } catch (Exception e) {
            Log.d(TAG_NAME, "Exception occured: native_stop");
        }
        try {
            // remove listener
            removeListenerFromNative();
        } catch (Exception e) {
            Log.d(TAG_NAME, "Exception occured: removeListenerFromNative");
        }
        try {
            native_releaseUnicastMode();
        } catch (Exception e) {
            Log.d(TAG_NAME, "Exception occured: native_releaseUnicastMode");
        }
        try {
            native_releaseNetworkInterface();
        } catch (Exception e) {
            Log.d(TAG_NAME, "Exception occured: native_releaseNetworkInterface");
        }
        // Unlike the surrounding steps, this one has no try block, so an exception from it
        // propagates before the header reset and the flag clear below.
        native_finalize();
        try {
            setAdditionalHeaderString(null);
        } catch (Exception e) {
            Log.d(TAG_NAME, "Exception occured: setAdditionalHeaderString");
        }
        // Clearing the flag here lets start be called again, both after a normal stop and after a
        // failed start.
        isStartedFlag.set(false);
        m_unicastAddress = null;
    }

    /**
     * Reads vendor profile names from keys numbered from 0 in order. The first missing number ends
     * the scan. For example, keys _0, _1 and _3 add only the first two. If the file cannot be
     * opened or read, the trace is printed and the list stays empty.
     */
    private void readConfigFile(String filePath) {
        Properties config = new Properties();
        InputStream is = null;
        try {
            is = new FileInputStream(filePath);
            config.load(is);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        } finally {
            closeQuietly(is);
        }
        int count = 0;
        String key;
        while (true) {
            key = VENDOR_PN_PREFIX + String.valueOf(count);
            String tmpString = config.getProperty(key);
            if (tmpString == null) {
                break;
            }
            mVendorPnList.add(tmpString);
            count++;
        }
    }

    /**
     * コントロールポイントでのイベントの取得が開始されているかどうかを 返します.
     * 
     * @return true - 開始済 false - 停止中
     */
    public final boolean isStarted() {

        // Locks the same monitor as start and stop, so a call made during a start or stop waits
        // for it to finish.
        Log.v(TAG_NAME, "willing to go critical section: Java CP isStarted");
        synchronized (isStartedFlag) {
            Log.v(TAG_NAME, "critical section start: Java CP isStarted");
            Log.v(TAG_NAME, "critical section end: Java CP isStarted");
            return isStartedFlag.get();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    public void writeToParcel(Parcel out, int flags) {
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.Parcelable#describeContents()
     */
    public int describeContents() {
        // No file descriptors are written, and writeToParcel writes no fields at all.
        return 0;
    }

    public final Inet4Address getUnicastTargetAddress() {
        // Null when stopped, or when the library was started through the overload that takes only
        // a path.
        return m_unicastAddress;
    }

    /**
     * アクションの取り消しを行う.
     */
    public final void cancelSoapAction() {
        // Delegates directly to native code without taking the isStartedFlag monitor.
        native_cancelSoapAction();
    }

    /**
     * コントロールポイントライブラリが保持しているタスクの数を取得します.<br>
     * 
     * @return コントロールポイントライブラリタスク数
     */
    public final int getControlPointTasksCount() {
        return native_getControlPointTasksCount();
    }

    /**
     * サービス発行中およびキャンセル中アクションのフラグチェック.<br>
     * サービス発行もしくはキャンセル処理実行中は、他のサービス処理発行処理の同期.
     */
    protected void LockForCancelAndSoapAction() {

        // Locking and then unlocking right away makes the caller wait until any current holder of
        // m_preventLock releases it, without keeping the lock. When the flag is false, this
        // returns immediately.
        if (true == m_preventFlag) {
            m_preventLock.lock();
            m_preventLock.unlock();
        }
    }

    /**
     * These native methods bind to the library loaded in the static block. The setup, set and
     * start calls in start are paired with the stop, release and finalize calls in stopInternal.
     */
    private static final native void native_init();

    private final native void native_setup(String filePath);

    private final native void native_finalize();

    private final native void native_start();

    private final native void native_stop();

    /**
     * Package-private so that code in this package can push headers as well. stopInternal passes
     * null to clear them.
     */
    final native void setAdditionalHeaderString(String addiOptionText);

    private final native void native_setUnicastMode(String iPAddress);

    private final native void native_releaseUnicastMode();

    private final native void native_setNetworkInterface(String niName);

    private final native void native_releaseNetworkInterface();

    private final native void native_setSprlRating(int rating);

    private final native void native_cancelSoapAction();

    private final native int native_getControlPointTasksCount();

    /**
     * Unlike readConfigFile, a read error here is rethrown as RuntimeException. A missing key
     * becomes IllegalArgumentException, and both end the start.
     */
    private String getNiNameByFile(String niPropertyFilePath, int index) {

        String key;
        Properties config = new Properties();

        // Step 1: Load the property file
        InputStream is = null;
        try {
            is = new FileInputStream(niPropertyFilePath);
            config.load(is);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            closeQuietly(is);
        }
        // Get the niname by index.
        key = NI_NAME_PREFIX + String.valueOf(index);
        String tmpString = config.getProperty(key);
        if (tmpString == null) {
            throw new IllegalArgumentException();
        }
        return tmpString;
    }

    final String createAdditionalHeader(String filePath) {
        if (filePath == null) {
            // start already rejects a null path, so this only matters for other callers inside the
            // package.
            throw new IllegalStateException("filePath is null");
        }
        Properties additionalHeaderConfig = new Properties();
        InputStream is = null;
        try {
            is = new FileInputStream(filePath);
            additionalHeaderConfig.load(is);
        } catch (Exception e1) {
            Log.d(TAG_NAME, "read config file failed", e1);
            return null;
        } finally {
            closeQuietly(is);
        }

        String tmp0 = additionalHeaderConfig.getProperty(HEADER_PROPERTY + "0");
        // The scan starts at header_0. If header_0 is missing, later numbered entries are ignored
        // and the method returns null.
        if (tmp0 == null) {
            Log.v(TAG_NAME, "no additional header");
            return null;
        }
        Log.v(TAG_NAME, "first additional header found");

        // Each value gets a trailing CRLF. For example, header_0 "X-A: 1" and header_1 "X-B: 2"
        // give "X-A: 1\r\nX-B: 2\r\n", and the scan stops at header_2 if it is absent.
        StringBuilder builder = new StringBuilder(tmp0);
        builder.append(CRLF_STRING);
        int index = 1;
        while (true) {
            String tmpString = additionalHeaderConfig
                    .getProperty(HEADER_PROPERTY + String.valueOf(index));
            if (tmpString == null) {
                return builder.toString();
            }
            builder.append(tmpString);
            builder.append(CRLF_STRING);
            index += 1;
        }
    }

    /**
     * Accepts null because the stream stays null when FileInputStream fails to open. A close
     * failure is only logged.
     */
    private static void closeQuietly(InputStream is) {
        if (is == null) {
            return;
        }
        try {
            is.close();
        } catch (IOException e) {
            Log.d(TAG_NAME, "close failed");
        }
    }

    /**
     * Registration goes to the static list. A manager added while the library is running reaches
     * native code only on the next start.
     */
    protected static void addListenerManager(ListenerManagerBase lm) {
        synchronized (m_list) {
            m_list.add(lm);
        }
    }

    private void setListenerToNative() {
        synchronized (m_list) {
            for (ListenerManagerBase item : m_list) {
                // Called after native_setup and before native_start, so listeners are in place
                // before native code begins delivering events.
                item.setListenerToNative();
            }
        }
    }

    private void removeListenerFromNative() {
        synchronized (m_list) {
            for (ListenerManagerBase item : m_list) {
                // Failures inside this loop are caught by stopInternal, so one failing manager
                // stops the remaining ones from being removed in that call.
                item.removeListenerFromNative();
            }
        }
    }
}
