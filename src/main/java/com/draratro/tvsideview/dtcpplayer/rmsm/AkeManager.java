/*
 * Runs a security check before each of three kinds of request and, only when it passes, hands the
 * request to an engine that a subclass supplies. authenticate, checkSecurityForSession and
 * checkSecurityForStatus share one flow. They call detectSecurityRisk, and on a detection they
 * pass a mapped ResultCode straight to the caller's callback and stop. Otherwise they build a
 * request object that carries this manager and the callback, and start it on a new
 * createEngine(context) result. The context given at construction is used for the reporter, for
 * each engine and for each start call.
 */
package com.draratro.tvsideview.dtcpplayer.rmsm;

import android.content.Context;
import android.util.Pair;

import com.draratro.tvsideview.dtcpplayer.engine.AkeEngine;
import com.draratro.tvsideview.dtcpplayer.security.SecurityChecker;
import com.draratro.tvsideview.dtcpplayer.security.SecurityReporter;
import com.draratro.tvsideview.dtcpplayer.sink.AkeSinkAuthInfo;

import jp.co.prirolix.security.sc.SecurityReport;

public abstract class AkeManager {

    /**
     * Result codes passed to the callbacks, each paired with an int; every value listed is
     * distinct, so a value maps back to at most one constant.
     */
    public enum ResultCode {
        SUCCESS(0),
        UNDEFINED_ERROR(-1),
        FAILED(0x00000001),
        ERR_INVALID_ARG(0x00000002),
        ERR_INVALID_STATE(0x00000003),
        ERR_NO_MEMORY(0x00000004),
        ERR_NO_RESOURCE(0x00000005),
        ERR_NO_ENTRY(0x00000006),
        ERR_TIMEOUT(0x00000007),
        ERR_EOS(0x00000008),
        ERR_NOT_SUPPORTED(0x00000009),
        ERR_NOT_IMPLEMENTED(0x0000000A),
        ERR_GENERAL(0x0000000B),
        ERR_FATAL(0x0000000C),
        ERR_IN_PROGRESS(0x0000000D),
        ERR_CANCEL(0x0000000E),
        ERR_ACCESS(0x0000000F),
        // TV Side View固有エラー
        ERR_DETECT_SECURITY_RISK(0x00001389),
        ERR_DETECT_ILLEGAL_PRCESSS_ADBD(0x0000138A),
        ERR_ILLEGAL_LICENSE(0x0000138B),
        ERR_REJECTED(0x00030001),
        ERR_DETECT_FALSIFICATION(0x0000138C),
        ERR_DETECT_ILLEGAL_PRCESSS(0x0000138D),
        ERR_NOT_LATEST(0x0000138E),
        ERR_AUTHORIZED(0x0000138F),
        ERR_NETWORK_OFFLINE(0x00001390),
        ERR_REMOTE_SERVER(0x00001391),
        ERR_REMOTE_SERVER_MAINTENANCE(0x00001392);

        private int value;

        private ResultCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * TV Side View用のエラーコードを探す<br>
         *
         * @param value 値
         * @return エラーコード。見つからなければFAILED
         */
        public static ResultCode getResultCode(int value) {
            // Linear search over all constants; for example 0x0000138E returns ERR_NOT_LATEST and
            // -1 returns UNDEFINED_ERROR.
            for (ResultCode resultCode : ResultCode.values()) {
                if (resultCode.getValue() == value) {
                    return resultCode;
                }
            }
            // Any value with no matching constant, such as 0x10, falls back to FAILED rather than
            // null.
            return FAILED;
        }
    }

    public Context context;

    protected AkeManager(Context context) {
        this.context = context;
    }

    /**
     * Every early exit reports through callback on the calling thread and returns without creating
     * an engine.
     */
    public void authenticate(String address, int port, int srcId, AuthCallback callback) {
        AkeSinkAuthInfo info = new AkeSinkAuthInfo();
        info.host = address;
        info.port = port;
        // A null or empty host, or -1 for port or srcId, is rejected before the security check;
        // otherDeviceId is still null here, so the callback receives null as the device id.
        if (info.host == null || info.host.length() == 0 || info.port == -1 || srcId == -1) {
            callback.onResult(ResultCode.ERR_INVALID_ARG, info.otherDeviceId);
            return;
        }

        // Captured before the security check, so the time handed to AuthRequest includes the time
        // that check takes.
        long authTime = System.currentTimeMillis();

        Pair<Boolean, SecurityReport> detected = detectSecurityRisk();
        if (detected.first) {
            // toResultCode already yields a constant; looking its value up again with
            // getResultCode returns that same constant, since all values are distinct.
            callback.onResult(ResultCode.getResultCode(toResultCode(detected.second).getValue()), info.otherDeviceId);
            return;
        }

        AuthRequest authRequest = new AuthRequest(this, authTime, srcId, callback, info);
        createEngine(context).start(context, authRequest);
    }

    /**
     * Same check-then-start flow as authenticate, without argument checks; on detection the
     * callback gets the mapped code and null for its other two arguments.
     */
    public void checkSecurityForSession(SessionCallback callback) {
        Pair<Boolean, SecurityReport> detected = detectSecurityRisk();
        if (detected.first) {
            callback.onResult(ResultCode.getResultCode(toResultCode(detected.second).getValue()), null, null);
            return;
        }

        SessionRequest sessionRequest = new SessionRequest(this, callback);
        createEngine(context).start(context, sessionRequest);
    }

    public void checkSecurityForStatus(StatusCallback callback) {
        Pair<Boolean, SecurityReport> detected = detectSecurityRisk();
        if (detected.first) {
            callback.onResult(ResultCode.getResultCode(toResultCode(detected.second).getValue()));
            return;
        }

        StatusRequest statusRequest = new StatusRequest(this, callback);
        createEngine(context).start(context, statusRequest);
    }

    /**
     * セキュリティ上の脅威の検知を行う。
     *
     * @return セキュリティ上の検知があればtrue、なければfalse
     */
    private Pair<Boolean, SecurityReport> detectSecurityRisk() {
        SecurityReporter reporter = SecurityReporter.getInstance();

        // The shared reporter is initialized lazily with this manager's context on first use, and
        // later calls skip this.
        if (!reporter.isInitialized()) {
            reporter.initialize(context);
        }

        // Reportの取得
        reporter.collectReports();

        // Version checkの結果
        SecurityReport versionReport = reporter.getVersionReport();
        // The version report is checked first; when it fails, the detect report is never consulted
        // and only the version report is returned for mapping.
        if (!SecurityChecker.isSuccess(versionReport)) {
            return new Pair(true, versionReport);
        }

        // チェック処理の結果
        SecurityReport detectResult = reporter.getDetectReport();
        if (!SecurityChecker.isSuccess(detectResult)) {
            return new Pair(true, detectResult);
        }

        // Both reports passed; callers read second only when first is true, so this null is never
        // mapped.
        return new Pair(false, null);
    }

    /**
     * DRMの詳細なエラーコードをTV Side View用エラーコードに変換する。
     * 
     * @param report DRMの詳細なエラーコード
     * @return TV Side View用エラーコード
     */
    private ResultCode toResultCode(SecurityReport report) {
        // A null report maps to ERR_DETECT_SECURITY_RISK, the same code as the default branch.
        if (report == null) {
            return ResultCode.ERR_DETECT_SECURITY_RISK;
        }

        // Several details share a code: 8704 and 8960 give ERR_DETECT_FALSIFICATION, 12544 and
        // 12546 give ERR_REMOTE_SERVER, and 9728, 12288, 12291 and any unlisted value give
        // ERR_DETECT_SECURITY_RISK; 12290, for example, gives ERR_NETWORK_OFFLINE.
        int reason = report.getDetail();
        ResultCode result;
        // TV Side View向けにエラーコードを変換する
        switch (reason) {
            case 8192:
                result = ResultCode.ERR_AUTHORIZED; // 認証済み
                break;
            case 8448:
                result = ResultCode.ERR_DETECT_ILLEGAL_PRCESSS;
                break;
            case 8449:
                result = ResultCode.ERR_DETECT_ILLEGAL_PRCESSS_ADBD;
                break;
            case 8704:
                result = ResultCode.ERR_DETECT_FALSIFICATION;
                break;
            case 8960:
                result = ResultCode.ERR_DETECT_FALSIFICATION;
                break;
            case 9216:
                result = ResultCode.ERR_ILLEGAL_LICENSE;
                break;
            case 9472:
                result = ResultCode.ERR_NOT_LATEST;
                break;
            case 9728:
                result = ResultCode.ERR_DETECT_SECURITY_RISK;
                break;
            case 12288:
                result = ResultCode.ERR_DETECT_SECURITY_RISK;
                break;
            case 12289:
                result = ResultCode.ERR_NO_MEMORY;
                break;
            case 12290:
                result = ResultCode.ERR_NETWORK_OFFLINE;
                break;
            case 12291:
                result = ResultCode.ERR_DETECT_SECURITY_RISK;
                break;
            case 12544:
                result = ResultCode.ERR_REMOTE_SERVER;
                break;
            case 12545:
                result = ResultCode.ERR_REMOTE_SERVER_MAINTENANCE;
                break;
            case 12546:
                result = ResultCode.ERR_REMOTE_SERVER;
                break;
            default:
                // それ以外はERR_DETECT_SECURITY_RISKに丸める。
                result = ResultCode.ERR_DETECT_SECURITY_RISK;
                break;
        }
        return result;
    }

    /**
     * Called once per request, so each call that passes the security check starts on a separately
     * obtained engine.
     */
    protected abstract AkeEngine createEngine(Context context);
}
