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
                long deadline = System.currentTimeMillis() + CHECK_PROCESS_TIMEOUT;
                while (!mDone) {
                    // The waits together last at most 3 seconds. When that time runs out the
                    // loop ends even if mDone is not set.
                    long remaining = deadline - System.currentTimeMillis();
                    if (remaining <= 0) {
                        break;
                    }
                    mLock.wait(remaining);
                }

                // If the checks did not finish in time, or checkProcess returned null, this is
                // reported as an ERROR with ERROR_PROCESS_TIMEOUT. It is returned directly, so a
                // late write by the worker cannot replace it.
                if (!mDone || mReport == null) {
                    return new SecurityReport(SecurityReport.SECURITY_STATUS_ERROR,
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
     * This limits the whole wait in check() to 3 seconds.
     */
    private static final int CHECK_PROCESS_TIMEOUT = 3 * 1000;
}
