/*
 * Runs periodic checks of external output devices on a background thread, and also offers an
 * immediate check on the caller's thread. The constructor builds a SecurityWorker, which creates a
 * DeviceChecker and starts its broadcast receivers. start launches the worker thread. That thread
 * wakes every five seconds, asks the checker for a DeviceReport and, when something is detected,
 * passes a numeric event code to the listener. stop sets the worker's interrupt flag and joins the
 * thread. release stops the thread first and then stops the checker.
 */
package jp.co.prirolix.dlna.dmp;

import android.content.Context;

import jp.co.prirolix.util.Log;

class DeviceCheckManager {
    private static final String TAG = "DevCheckMgr";
    private Thread workerThread = null;
    private SecurityWorker worker = null;

    DeviceCheckManager(Context context) {
        worker = new SecurityWorker(context);
    }

    /**
     * 即時に機器をチェックします。<br>
     * アプリ用
     */
    DeviceReport check() {
        // Runs synchronously on the caller's thread. It shares the checker's lock with the worker
        // thread's scheduled checks.
        return worker.check();
    }

    /**
     * DeviceCheck を start した場合の、セキュリティ警告イベントの呼び出し先を設定する。
     *
     * @param listener
     */
    void setListener(DeviceCheckEventListener listener) {
        worker.setListener(listener);
    }

    /**
     * セキュリティワーカーを稼動します 。
     */
    void start() {
        // The thread reference guards against a second start while one is running. ready clears
        // any earlier interrupt flag, so a restarted worker does not exit at once.
        if (workerThread == null) {
            worker.ready();
            workerThread = new Thread(worker);
            workerThread.start();
        }
    }

    /**
     * セキュリティワーカーを停止します。
     */
    void stop() {
        if (workerThread != null) {
            // The flag plus notifyAll wakes the worker from its timed wait, and join then waits
            // for run to end. A worker woken this way still runs one scheduledCheck before it sees
            // the flag and exits.
            worker.interrupt();
            try {
                workerThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        workerThread = null;
    }

    void release() {
        // Order matters. The worker thread must end before the checker is stopped, because
        // checkDevice throws IllegalStateException once the checker is no longer started.
        stop();
        worker.release();
        worker = null;
    }

    /* package */
    interface DeviceCheckEventListener {
        /**
         * セキュリティ検知イベント通知インターフェース
         */
        void notifyDeviceDetected(int eventType);
    }

    static class SecurityWorker implements Runnable {

        /**
         * Wait between scheduled checks, in milliseconds.
         */
        private static final long SEC_CHECK_INTERVAL = 5000; // 5seconds

        private DeviceCheckEventListener mListener = null;
        /**
         * mutex guards the interrupted flag and serves as the wait/notify monitor. listenerMutex
         * separately guards mListener, so listener changes do not contend with the wait loop.
         */
        private Object mutex = new Object();
        private Object listenerMutex = new Object();
        private boolean interrupted = false;
        private DeviceChecker sec = null;

        /**
         * @param ctx Context.
         */
        public SecurityWorker(Context ctx) {
            // The checker's receivers are registered here at construction, not in ready or start.
            // This lets the immediate check work before any thread is started.
            sec = new DeviceChecker(ctx);
            sec.start();
        }

        /**
         * 機器をチェックします。<br>
         * アプリ用
         */
        public DeviceReport check() {
            return sec.checkDevice();
        }

        /**
         * 開始する前に呼び出します。
         */
        public void ready() {
            synchronized (mutex) {
                interrupted = false;
            }
        }

        /**
         * 中断させます。
         */
        public void interrupt() {
            synchronized (mutex) {
                interrupted = true;
                mutex.notifyAll();
            }
        }

        /**
         * 終了処理
         */
        public void release() {
            sec.stop();
            sec = null;
        }

        /**
         * 状態変化のイベントを通知するためのリスナを設定します。
         *
         * @param l 状態変化通知イベントのリスナ
         */
        public void setListener(DeviceCheckEventListener l) {
            synchronized (listenerMutex) {
                mListener = l;
            }
        }

        /**
         * 状態をモニターし、通知します。
         * run用メソッド
         */
        @Override
        public void run() {
            for (;;) {
                // The flag is read under the lock before every wait. An interrupt issued before
                // run begins therefore ends the loop without any check. notifyAll cuts the
                // five-second wait short, and an InterruptedException also ends the loop.
                synchronized (mutex) {
                    if (interrupted) {
                        break;
                    }

                    try {
                        mutex.wait(SEC_CHECK_INTERVAL);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                }

                // Called outside mutex, so a slow device check does not hold up interrupt.
                scheduledCheck();
            }
        }

        /**
         * 状態変化をイベントにより通知します。<br>
         * 監視スレッド用
         */
        private void scheduledCheck() {
            DeviceReport report = sec.checkDevice();

            // Only a detected status leads to a callback. A NOTHING report produces none, so the
            // listener hears nothing when devices go away.
            if (report.getStatus() == DeviceReport.DEVICE_STATUS_DETECTED) {
                // Holding listenerMutex keeps setListener from swapping the listener in the middle
                // of a notification. The callback therefore runs on the worker thread with this
                // lock held.
                synchronized (listenerMutex) {
                    Log.d(TAG, "Device Detected.");
                    Log.d(TAG, "HDMI        :"
                            + report.getDevice(DeviceReport.DEVICE_TYPE_HDMI));
                    Log.d(TAG, "USB         :"
                            + report.getDevice(DeviceReport.DEVICE_TYPE_USB));
                    Log.d(TAG, "WIFI_DIRECT :"
                            + report.getDevice(DeviceReport.DEVICE_TYPE_WIFI_DIRECT));
                    
                    if (mListener != null) {
                        int secExtra = convReport2SecurityExtra(report);
                        
                        mListener.notifyDeviceDetected(secExtra);
                    }
                }
            }
        }
        
        /**
         * DeviceReport情報をSecurityExtra定数に変換します。
         */
        private int convReport2SecurityExtra(DeviceReport report) {
            // 該当機器なしの場合の値
            int secExtra = 4000;
            boolean wifiDirect = report.getDevice(DeviceReport.DEVICE_TYPE_WIFI_DIRECT);
            boolean usb = report.getDevice(DeviceReport.DEVICE_TYPE_USB);
            boolean hdmi = report.getDevice(DeviceReport.DEVICE_TYPE_HDMI);
            boolean bt = report.getDevice(DeviceReport.DEVICE_TYPE_BLUETOOTH);
            boolean nfc = report.getDevice(DeviceReport.DEVICE_TYPE_NFC);

            // When several devices are present, the first match in this order wins: Wi-Fi Direct,
            // USB, HDMI, Bluetooth, NFC. For example, a report listing USB and HDMI yields 4202.
            if (wifiDirect) {
                secExtra = 4201; // Wi-Fi Direct 検出
            } else if (usb) {
                secExtra = 4202; // USB 検出
            } else if (hdmi) {
                secExtra = 4203; // HDMI 検出
            } else if (bt) {
                secExtra = 4204; // Bluetooth 検出
            } else if (nfc) {
                secExtra = 4205; // NFC 検出
            }
            return secExtra;
        }
    }
}
