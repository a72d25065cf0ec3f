/*
 * Holds the objects that the two executors in this package call to run checks, and lets checks run
 * only between start and stop. The constructor builds all six from one Context, and the executors'
 * worker threads read these package-private fields directly. start and stop only set or clear the
 * started flag. checkFalsification and checkOperatingSystem each require that flag, then hand this
 * instance to a new executor and block until it returns. All four methods synchronize on this, so
 * a running check holds up stop and any other check until its executor returns: up to about 6
 * seconds (2 × 3000 ms) for the falsification check, or 3 seconds for the OS check.
 */
package jp.co.prirolix.security.sc;

import android.content.Context;

import jp.co.prirolix.settings.Application;
import jp.co.prirolix.settings.Battery;
import jp.co.prirolix.settings.Device;
import jp.co.prirolix.settings.Display;
import jp.co.prirolix.settings.Sound;
import jp.co.prirolix.settings.Storage;
import jp.co.prirolix.util.Environment;

/**
 * セキュリティチェッククラスです。
 * Android アプリケーションの安全性を確認します。<br>
 * <p/>
 */
public class SecurityChecker {

    Device mCoreDumpChecker;
    Sound mSignatureChecker;
    Application mFalsificationChecker;
    Battery mVersionChecker;
    Storage mRootChecker;
    Display mProcessChecker;

    /**
     * セキュリティチェックが開始済みかどうかを示します。
     */
    private boolean mIsStarted = false;

    /**
     * SecurityChecker クラスのインスタンスを生成します。
     *
     * @param context コンテキストを設定します
     */
    public SecurityChecker(Context context) {
        // A null context is rejected before Environment is initialised or any field is built.
        if (context == null) {
            throw new IllegalArgumentException();
        }
        // Environment is initialised before any of the six objects below is constructed.
        Environment.getInstance().init(context);
        mCoreDumpChecker = new Device();
        mSignatureChecker = new Sound(context);
        mFalsificationChecker = new Application(context);
        mVersionChecker = new Battery();
        mRootChecker = new Storage(context);
        mProcessChecker = new Display(context);
    }

    /**
     * セキュリティチェックを開始します。<br>
     */
    public void start() {
        synchronized (this) {
            // Calling start again is harmless and leaves the flag set, with no error.
            if (!mIsStarted) {
                mIsStarted = true;
            }
        }
    }

    /**
     * セキュリティチェックを終了します。<br>
     */
    public void stop() {
        synchronized (this) {
            // stop on a checker that was never started does nothing; a later start re-enables the
            // checks.
            if (mIsStarted) {
                mIsStarted = false;
            }
        }
    }

    /**
     * 改ざんチェックを実行します。<br>
     * 戻り値が SecurityReport.SECURITY_STATUS_SECURE のときはセキュアな
     * ステータスであることを、<br>
     * SecurityReport.SECURITY_STATUS_RISKY のときは、セキュリティリスクの
     * 可能性があることを意味します。<br>
     *
     * @return SecurityReport クラスオブジェクトを返します。
     */
    public SecurityReport checkFalsification() {
        synchronized (this) {
            // Calling a check before start, or after stop, throws IllegalStateException instead of
            // running.
            if (!mIsStarted) {
                throw new IllegalStateException();
            }

            // A new executor on each call means its lock, done flag and report are never shared
            // between runs.
            CheckFalsificationExecutor executor = new CheckFalsificationExecutor(this);
            return executor.check();
        }
    }

    /**
     * OS脆弱性の検査を行います。<br>
     * 戻り値が SecurityReport.SECURITY_STATUS_SECURE のときはセキュアな
     * ステータスであることを、<br>
     * SecurityReport.SECURITY_STATUS_RISKY のときは、セキュリティリスクの
     * 可能性があることを意味します。<br>
     *
     * @return SecurityReport クラスオブジェクトを返します。
     */
    public SecurityReport checkOperatingSystem() {
        synchronized (this) {
            if (!mIsStarted) {
                throw new IllegalStateException();
            }

            CheckOperatingSystemExecutor executor = new CheckOperatingSystemExecutor(this);
            return executor.check();
        }
    }

}
