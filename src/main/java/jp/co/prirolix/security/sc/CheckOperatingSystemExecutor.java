package jp.co.prirolix.security.sc;

/**
 * Runs five checks in a fixed order on a worker thread: core dump, version, library, root, then
 * process. The first result that is not SECURE ends the chain and becomes the report.
 */
class CheckOperatingSystemExecutor {

    private final Object mLock;
    SecurityReport mReport;
    private boolean mDone;
    final SecurityChecker securityChecker;

    CheckOperatingSystemExecutor(SecurityChecker checker) {
        this.securityChecker = checker;
        mLock = new Object();
    }

    public SecurityReport check() {

        synchronized (mLock) {
            mReport = null;
            mDone = false;
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Coredumpチェック
                    SecurityReport preventCoreDumpReport = securityChecker.mCoreDumpChecker
                            .preventCoreDump();
                    // 結果が SecurityReport.SECURITY_STATUS_SECURE 以外の時は返す。
                    if (preventCoreDumpReport.getStatus() != SecurityReport.SECURITY_STATUS_SECURE) {
                        // Every early exit must call notifyCheckComplete before returning, or the
                        // caller keeps waiting.
                        mReport = preventCoreDumpReport;
                        notifyCheckComplete();
                        return;
                    }

                    // OSバージョンチェック
                    SecurityReport checkVersionReport = securityChecker.mVersionChecker
                            .checkVersion();
                    // 結果が SecurityReport.SECURITY_STATUS_SECURE 以外の時は返す。
                    if (checkVersionReport.getStatus() != SecurityReport.SECURITY_STATUS_SECURE) {
                        mReport = checkVersionReport;
                        notifyCheckComplete();
                        return;
                    }

                    // ライブラリ改ざんチェック
                    SecurityReport checkLibraryReport = securityChecker.mFalsificationChecker
                            .checkLibrary();
                    // 結果が SecurityReport.SECURITY_STATUS_SECURE 以外の時は返す。
                    if (checkLibraryReport.getStatus() != SecurityReport.SECURITY_STATUS_SECURE) {
                        mReport = checkLibraryReport;
                        notifyCheckComplete();
                        return;
                    }

                    // rootチェック
                    SecurityReport checkRootReport = securityChecker.mRootChecker.checkRoot();
                    // 結果が SecurityReport.SECURITY_STATUS_SECURE 以外の時は返す。
                    if (checkRootReport.getStatus() != SecurityReport.SECURITY_STATUS_SECURE) {
                        mReport = checkRootReport;
                        notifyCheckComplete();
                        return;
                    }

                    // 不正プロセスチェック
                    mReport = securityChecker.mProcessChecker.checkProcess();
                    // The process check runs only after the four earlier checks were all SECURE.
                    // Its result is returned whatever its status.
                    notifyCheckComplete();
                }
            });
            thread.start();

            try {
                while (!mDone) {
                    // Each wait lasts at most 3 seconds. A wait that times out does not end the
                    // loop, which keeps waiting until mDone is set.
                    mLock.wait(CHECK_PROCESS_TIMEOUT);
                }

                // The report is null only if checkProcess returned null. That case is reported as
                // an ERROR with ERROR_PROCESS_TIMEOUT.
                if (mReport == null) {
                    mReport = new SecurityReport(SecurityReport.SECURITY_STATUS_ERROR,
                            SecurityReport.ERROR_PROCESS_TIMEOUT);
                }
            } catch (InterruptedException e) {
                mReport = new SecurityReport(SecurityReport.SECURITY_STATUS_ERROR,
                        SecurityReport.ERROR_UNKNOWN);
            }
            return mReport;
        }
    }

    /**
     * The flag is written under mLock so that the caller in check() sees it after notifyAll.
     */
    void notifyCheckComplete() {
        synchronized (mLock) {
            mDone = true;
            mLock.notifyAll();
        }
    }

    /**
     * This limits each single wait in check() to 3 seconds, not the whole check.
     */
    private static final int CHECK_PROCESS_TIMEOUT = 3 * 1000;
}
