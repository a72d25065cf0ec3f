package jp.co.prirolix.security.sc;

/**
 * Runs the signature and falsification checks on a worker thread while the caller waits on mLock
 * for notifyCheckComplete.
 */
class CheckFalsificationExecutor {

    private final Object mLock;
    SecurityReport mReport;
    private boolean mDone;
    final SecurityChecker securityChecker;

    CheckFalsificationExecutor(SecurityChecker checker) {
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
                    // The start time lets the online check get only what is left of the 3-second
                    // budget.
                    long startTime = System.currentTimeMillis();
                    // シグネチャチェック
                    SecurityReport signatureReport = securityChecker.mSignatureChecker
                            .checkSignature();

                    // 結果が SECURITY_STATUS_SECURE 以外の時は返す。
                    if (signatureReport.getStatus() != SecurityReport.SECURITY_STATUS_SECURE) {
                        mReport = signatureReport;
                        notifyCheckComplete();
                        return;
                    }

                    // アプリ部分改ざん検知
                    SecurityReport falsificationReport = securityChecker.mFalsificationChecker
                            .checkFalsificationOffline();

                    // 改ざんなし、セキュア通知にする
                    if (falsificationReport.getStatus() == SecurityReport.SECURITY_STATUS_SECURE) {
                        mReport = falsificationReport;
                    }

                    // TIMEOUTまで時間
                    long timeLeft = CHECK_PROCESS_TIMEOUT
                            - (System.currentTimeMillis() - startTime);

                    // TIMEOUT
                    if (timeLeft <= 0) {
                        // The signature and offline checks have used the whole budget, so the
                        // offline result is returned as it is.
                        mReport = falsificationReport;
                    } else {
                        // 改ざんチェック
                        SecurityReport newFalsificationReport = securityChecker.mFalsificationChecker
                                .checkFalsificationOnline(timeLeft);

                        // オンラインの改ざんチェックがエラーで、
                        // オフラインの改ざんチェックがセキュアの場合、
                        // オフラインの結果を優先に
                        if (newFalsificationReport.getStatus() == SecurityReport.SECURITY_STATUS_ERROR
                                && falsificationReport.getStatus() == SecurityReport.SECURITY_STATUS_SECURE) {
                            // An online ERROR does not override an offline SECURE. Any other
                            // online result, RISKY included, replaces the offline one.
                            mReport = falsificationReport;
                        } else {
                            mReport = newFalsificationReport;
                        }

                    }
                    notifyCheckComplete();
                }
            });
            thread.start();

            try {
                // The loop absorbs spurious wakeups. This wait ends when notifyCheckComplete runs,
                // the thread is interrupted, or twice CHECK_PROCESS_TIMEOUT has passed: the worker
                // itself may use the whole budget before it reports, so the caller waits longer.
                long deadline = System.currentTimeMillis() + 2 * CHECK_PROCESS_TIMEOUT;
                while (!mDone) {
                    long remaining = deadline - System.currentTimeMillis();
                    if (remaining <= 0) {
                        break;
                    }
                    mLock.wait(remaining);
                }

                // If the worker does not finish in time, or signals completion without a report,
                // the caller receives an ERROR with ERROR_PROCESS_TIMEOUT.
                // It is returned directly, so a late write by the worker cannot replace it.
                if (!mDone || mReport == null) {
                    return new SecurityReport(SecurityReport.SECURITY_STATUS_ERROR,
                            SecurityReport.ERROR_PROCESS_TIMEOUT);
                }
            } catch (InterruptedException e) {
                // An interrupt while waiting becomes an ERROR with ERROR_UNKNOWN instead of an
                // exception.
                mReport = new SecurityReport(SecurityReport.SECURITY_STATUS_ERROR,
                        SecurityReport.ERROR_UNKNOWN);
            }
            return mReport;
        }
    }

    /**
     * mDone is set under mLock so that the waiting caller sees it when notifyAll wakes it.
     */
    void notifyCheckComplete() {
        synchronized (mLock) {
            mDone = true;
            mLock.notifyAll();
        }
    }

    /**
     * The total time in milliseconds: 3 * 1000 = 3 seconds.
     */
    private static final int CHECK_PROCESS_TIMEOUT = 3 * 1000;
}
