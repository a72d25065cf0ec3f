/*
 * Wraps the platform HttpURLConnection as a single-use request and response channel that reports
 * each outcome as an int code instead of throwing. A caller runs connect (or open), then
 * sendRequest, or sendRequestHeader followed by write, then receiveResponse, or
 * receiveResponseHeader followed by read, and finally close. The connection and the lazily
 * obtained output and input streams are held in fields that these calls share. Each I/O step first
 * consults an optional cancellation hook and a remaining-time value. That value comes either from
 * the absolute deadline set by setTimeout or from the default relative timeout.
 */
package com.draratro.csx.enclave.http;

import android.os.SystemClock;

import com.draratro.csx.enclave.common.CommonLog;
import com.draratro.csx.enclave.proguard.Keep;
import com.draratro.csx.enclave.util.StringUtil;

import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLProtocolException;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP Connection.
 * AndroidのHttpURLConnectionを使用することにより、
 * Android標準機能を用いたProxy/TLSを使用することが可能。
 * <br>
 *
 */
@Keep
public class HttpClientConnection {

    private final static String TAG = HttpClientConnection.class.getSimpleName() + ".java";

    /**
     * Relative timeout in milliseconds, used by getTimeoutRelative only while no absolute deadline
     * has been set.
     */
    private final long mDefaultTimeoutRelative;

    /**
     * Absolute deadline on the SystemClock.uptimeMillis clock, set by setTimeout; any value of
     * zero or below means no deadline.
     */
    private long mTimeoutAbsolute = -1;

    private final String mTargetUrl;

    private final String mProxyUrl;

    /**
     * Created by connect and dropped by close; every I/O method returns an error code while it is
     * null.
     */
    private HttpURLConnection mHttpConn = null;

    /**
     * Obtained lazily by write or sendRequest and flushed before the response is requested, so
     * written body bytes go out first.
     */
    private OutputStream mOs = null;

    /**
     * Obtained lazily by getHttpInputStream and then shared by read and receiveResponse, so both
     * consume the same response body.
     */
    private InputStream mIs = null;

    /**
     * Marks the instance as spent after the first sendRequestHeader that finds a connection; any
     * later call returns -105.
     */
    private boolean mUsed = false;

    /**
     * Optional cancellation source; while null, isConnectionCancelled always reports false.
     */
    private IConnectionState mConnectionState = null;

    /**
     * コンストラクタ。
     * @param targetUrl 接続先URL
     * @param proxyUrl プロキシURL（null可）
     * @param timeout デフォルトタイムアウト（ミリ秒）
     */
    @Keep
    public HttpClientConnection(
            String targetUrl,
            String proxyUrl,
            long timeout) {
        mTargetUrl = targetUrl;
        mProxyUrl = proxyUrl;
        mDefaultTimeoutRelative = timeout;
        CommonLog.v(TAG, "HttpClientConnection() target=" + targetUrl + " proxy=" + proxyUrl + " timeout=" + timeout);
    }

    /**
     * HTTPヘッダをJSON文字列に変換する。
     * @param headerFields HTTPヘッダ
     * @return HTTPヘッダ（JSON形式）
     */
    private String convertHeaderToJsonString(Map<String, List<String>> headerFields) {
        // Keeps only the first value of each header name. For example, two Set-Cookie values yield
        // only the first. The status-line entry, which HttpURLConnection reports under a null key,
        // is skipped. A null map produces an empty JSON object.
        HashMap<String, String> headerMap = new HashMap<String, String>();
        if (headerFields != null) {
            for (Map.Entry<String, List<String>> entry : headerFields.entrySet()) {
                List<String> values = entry.getValue();
                if (entry.getKey() != null && values.size() > 0) {
                    headerMap.put(entry.getKey(), values.get(0));
                }
            }
        }
        return (new JSONObject(headerMap)).toString();
    }

    /**
     * HttpURLConnectionからInputStreamを取得する。<br>
     * エラーの場合はre-throwする。<br>
     * @throws IOException ストリーム取得エラー
     */
    private void getHttpInputStream() throws IOException {
        // Does nothing once mIs is set, so repeated calls from read and receiveResponse do not
        // touch the connection again.
        if (mIs == null) {
            if (mOs != null) {
                mOs.flush();
            }
            try {
                mIs = mHttpConn.getInputStream();
            } catch (FileNotFoundException e) {
                // サーバーエラー。エラー情報を取得する。
                CommonLog.v(TAG, e.toString());
                // HttpURLConnection throws FileNotFoundException for error statuses such as 404,
                // so the error body is read instead. getErrorStream can give null, which callers
                // treat as an empty body and answer with 0.
                mIs = mHttpConn.getErrorStream();
            }
        }
    }

    /**
     * コネクション作成後の残り時間を取得する。<br>
     * タイムアウト時刻が設定されている場合はタイムアウト時刻までの残り時間、<br>
     * タイムアウト時刻が設定されていない場合はタイムアウト値を返す。<br>
     * @return 残り時間。0以下の場合はタイムアウト済。
     */
    private int getTimeoutRelative() {
        // Example: with a default of 30000 and no deadline, the result is 30000. With a deadline
        // 2000 ms in the past, the difference is -2000 and the result is -1.
        long timeout = mDefaultTimeoutRelative;
        if (0 < mTimeoutAbsolute) {
            timeout = mTimeoutAbsolute - SystemClock.uptimeMillis();
        }
        if (timeout <= 0) {  // タイムアウト済
            CommonLog.w(TAG, "getTimeoutRelative() timeout already");
            return -1;
        }
        // The int cast is needed because the connection's timeout setters take an int. For
        // example, a remaining time of 3000000000 is clamped to Integer.MAX_VALUE.
        if (timeout <= Integer.MAX_VALUE) {
            CommonLog.v(TAG, "getTimeoutRelative() timeout=" + timeout);
            return (int)timeout;
        }
        CommonLog.w(TAG, "getTimeoutRelative() integer overflow");
        return Integer.MAX_VALUE;
    }

    /**
     * コネクションがキャンセルされたかを取得する。
     * @return true=キャンセル済 / false=未キャンセル
     */
    private boolean isConnectionCancelled() {
        if (mConnectionState == null) {
            return false;
        }
        return mConnectionState.isCancelled();
    }

    /**
     * HTTPコネクションを閉じる。コネクション確立前に呼び出してもエラーは発生しない。<br>
     * <br>
     */
    @Keep
    public void close() {
        // The output stream is closed first, then the input stream, then the connection is
        // disconnected. A failing close is only logged, so the later steps still run, and nulling
        // the fields makes later calls return their error codes.
        CommonLog.d(TAG, "close()");
        if (mOs != null) {
            try {
                mOs.close();
            } catch (IOException e) {
                CommonLog.e(TAG, e.toString());
            }
            mOs = null;
        }
        if (mIs != null) {
            try {
                mIs.close();
            } catch (IOException e) {
                CommonLog.e(TAG, e.toString());
            }
            mIs = null;
        }

        // The connection is disconnected and dropped. Calling this before connect()
        // or twice in a row does nothing harmful.
        if (mHttpConn != null) {
            mHttpConn.disconnect();
        }
        mHttpConn = null;
    }

    /**
     * HTTP/HTTPSコネクションを確立する。
     * @return 0=成功
     *        負値=エラー
     */
    @Keep
    public int connect() {
        // Returns 0 on success, -305 if cancelled, -105 for a malformed URL, a missing host or
        // another IOException, -104 for an unknown host and -110 for SSL errors. The catch order
        // matters because each caught type is a subclass of IOException.
        int sockId = -9999;
        try {
            CommonLog.d(TAG, "connect() Start. url=" + mTargetUrl + " proxy=" + mProxyUrl);
            // コネクションキャンセル済判定
            if (isConnectionCancelled()) {
                // Cancellation is checked before anything is created, so a cancelled instance
                // opens nothing.
                sockId = -305;
                return sockId;
            }
            // 未解放リソース解放
            if (mHttpConn != null) {
                CommonLog.w(TAG, "connect() connection was created already");
                close();
            }
            // URL解析
            URL url = new URL(mTargetUrl);
            if (StringUtil.isNullOrEmpty(url.getHost())) {
                CommonLog.e(TAG, "connect() : Malformed URL=" + url);
                sockId = -105;
                return sockId;
            }

            if (StringUtil.isNullOrEmpty(mProxyUrl)) {
                mHttpConn = (HttpURLConnection)url.openConnection();
            } else {
                URL pUrl = new URL(mProxyUrl);
                int port = pUrl.getPort();
                if (port < 0) {
                    port = pUrl.getDefaultPort();
                }
                mHttpConn = (HttpURLConnection)url.openConnection(
                        new Proxy(Proxy.Type.HTTP,
                                new InetSocketAddress(pUrl.getHost(), port)));
            }
            if (mHttpConn instanceof HttpsURLConnection) {
                // The SSLManager factory is applied only when non-null; otherwise the HTTPS
                // connection keeps the platform default factory.
                SSLSocketFactory sf = SSLManager.getSocketFactory();
                if (sf != null) {
                    ((HttpsURLConnection)mHttpConn).setSSLSocketFactory(sf);
                }
            }
            // Redirects are not followed, so a 3xx status and its headers are passed to the caller
            // by receiveResponseHeader. openConnection does no network I/O itself; the transfer
            // starts in the later send or receive calls.
            mHttpConn.setInstanceFollowRedirects(false);
            sockId = 0;
        } catch (MalformedURLException e) {
            CommonLog.e(TAG, e.toString());
            sockId = -105;
        } catch (UnknownHostException e) {
            CommonLog.e(TAG, e.toString());
            sockId = -104;
        } catch (SSLException e) {
            CommonLog.e(TAG, e.toString());
            sockId = -110;
        } catch (IOException e) {
            CommonLog.e(TAG, e.toString());
            sockId = -105;
        } finally {
            CommonLog.d(TAG, "connect() End return=" + sockId);
        }
        return sockId;
    }

    /**
     * Same as connect, with the same return codes.
     */
    @Keep
    public int open() {
        return connect();
    }

    /**
     * バッファに指定長データを読み込む。
     * @param buff 読み込み先バッファ
     * @return 0以上=データ取得長（0=通信完了）
     *        負値=エラー
     */
    @Keep
    public int read(byte[] buff) {
        // A non-negative result is a byte count. 0 covers three cases: end of stream, no response
        // stream, and a zero-length buffer.
        int ret = -308;
        try {
            if (buff == null) {
                CommonLog.e(TAG, "read() buff null");
                ret = -300;
                return ret;
            }
            CommonLog.d(TAG, "read() Start buff len=" + buff.length);

            // コネクションキャンセル済判定
            if (isConnectionCancelled()) {
                ret = -305;
                return ret;
            }

            // コネクション存在チェック
            if (mHttpConn == null) {
                CommonLog.e(TAG, "read() http connection null");
                ret = -308;
                return ret;
            }

            // タイムアウトチェック
            int timeout = getTimeoutRelative();
            // The deadline is checked before any I/O, so a call made after expiry fails with -302
            // without blocking.
            if (timeout <= 0) {
                CommonLog.e(TAG, "read() timeout");
                ret = -302;
                return ret;
            }

            // HTTP I/O開始確認。初回処理時InputStream取得時にtransfer実行
            // タイムアウトはInputStream取得まで適用
            mHttpConn.setReadTimeout(timeout);
            getHttpInputStream();
            if (mIs == null) {
                ret = 0;
                return ret;
            }

            // The stream's end marker of -1 is reported as 0.
            int len = mIs.read(buff);
            if (len >= 0) {
                ret = len;
            } else {
                ret = 0;
            }

            // If the deadline has passed by the time the read returns, -302 is reported even
            // though bytes may already have been placed in buff.
            timeout = getTimeoutRelative();
            if (timeout <= 0) {
                CommonLog.e(TAG, "read() timeout after reading");
                ret = -302;
            }
        } catch (SocketTimeoutException e) {
            CommonLog.v(TAG, e.toString());
            ret = -302;
        } catch (UnknownHostException e) {
            CommonLog.e(TAG, e.toString());
            ret = -104;
        } catch (SSLException e) {
            CommonLog.e(TAG, e.toString());
            ret = -110;
        } catch (IOException e) {
            CommonLog.e(TAG, e.toString());
            ret = -102;
        } finally {
            CommonLog.d(TAG, "read() End return=" + ret);
        }

        return ret;
    }

    /**
     * HTTPレスポンスを取得する。<br>
     * ステータスコード及びレスポンスヘッダ及びボディを処理する。<br>
     * <br>
     * @param httpResponse レスポンス情報をセットするデータクラス
     * @return 0=成功
     *        負値=エラー
     */
    @Keep
    public int receiveResponse(IHttpResponse httpResponse) {
        // Combines receiveResponseHeader with a copy of the body into the caller's entity stream.
        // A SocketTimeoutException gives -302, and any other IOException, SSL errors included,
        // gives -102.
        int ret = -9999;
        try {
            CommonLog.d(TAG, "receiveResponse() Start");
            // レスポンスヘッダ取得
            ret = receiveResponseHeader(httpResponse);
            if (ret != 0) {
                return ret;
            }
            // A null entity means only the status and headers are wanted, so the body is left
            // unread.
            OutputStream result = httpResponse.getEntity();
            if (result == null) {
                CommonLog.d(TAG, "receiveResponse() No response entity");
                ret = 0;
                return ret;
            }

            // レスポンスボディ(エンティティ)取得
            getHttpInputStream();
            if (mIs == null) {
                ret = 0;
                return ret;
            }

            // The body is copied in 2048-byte chunks through a 200 KiB buffer placed in front of
            // the caller's stream.
            byte buffer[] = new byte[2048];
            int totalSize = 0;
            BufferedOutputStream bos = new BufferedOutputStream(result, 200 * 1024);
            try {
                // The loop stops on cancellation (-305), on end of stream (after a flush), or when
                // the deadline has passed. The deadline is checked after each chunk is written, so
                // the chunk read last is still written before -302 is returned.
                while (true) {
                    if (isConnectionCancelled()) {
                        ret = -305;
                        break;
                    }
                    int size = mIs.read(buffer);
                    if (size <= 0) {
                        bos.flush();
                        break;
                    }
                    bos.write(buffer, 0, size);
                    totalSize += size;
                    if (getTimeoutRelative() <= 0) {
                        CommonLog.e(TAG, "receiveResponse() timeout while reading");
                        ret = -302;
                        break;
                    }
                }
            } finally {
                // Closing the BufferedOutputStream also closes the caller's entity stream, on
                // success and on error alike.
                bos.close();
            }
            if (ret != 0) {
                return ret;
            }

            //　Content-Length未取得の場合、今回のlength値をセット
            if (mHttpConn.getContentLength() < 0) {
                httpResponse.setContentLength(totalSize);
            }
            CommonLog.v(TAG, "receiveResponse() body size=" + totalSize);

            ret = 0;
        } catch (SocketTimeoutException e) {
            CommonLog.e(TAG, e.toString());
            ret = -302;
        } catch (IOException e) {
            CommonLog.e(TAG, e.toString());
            ret = -102;
        } finally {
            CommonLog.d(TAG, "receiveResponse() End return=" + ret);
        }
        return ret;
    }

    /**
     * HTTPレスポンスヘッダを取得する。<br>
     * ステータスコード及びレスポンスヘッダを処理する。本メソッドは、
     * {@link #sendRequestHeader}正常終了後に呼び出さなければならない。<br>
     * @param httpResponse レスポンス情報をセットするデータクラス
     * @return 0=成功
     *        負値=エラー
     */
    @Keep
    public int receiveResponseHeader(IHttpResponse httpResponse) {
        // Must follow a successful send step, as the existing comment says. Any status of 100 or
        // above, 4xx and 5xx included, counts as success here; the caller inspects the status
        // itself.
        int ret = -308;
        int responseCode = 0;
        String header = null;
        try {
            CommonLog.d(TAG, "receiveResponseHeader() Start");
            // パラメータチェック
            if (httpResponse == null) {
                CommonLog.e(TAG, "receiveResponseHeader() parameter null");
                ret = -300;
                return ret;
            }

            // コネクションキャンセル済判定
            if (isConnectionCancelled()) {
                ret = -305;
                return ret;
            }

            // コネクション存在チェック
            if (mHttpConn == null) {
                CommonLog.e(TAG, "receiveResponseHeader() http connection null");
                ret = -308;
                return ret;
            }

            // 送信ないため通常はない処理だが、他の送信待ちがある場合のflush
            if (mOs != null) {
                mOs.flush();
            }

            // The remaining time bounds the wait for the status line; an expired deadline returns
            // -302 before any network read.
            int timeout = getTimeoutRelative();
            if (timeout <= 0) {
                CommonLog.e(TAG, "receiveResponseHeader() timeout");
                ret = -302;
                return ret;
            }
            mHttpConn.setReadTimeout(timeout);
            // getResponseCode sends the request if it has not been sent yet, then reads the status
            // line and headers.
            responseCode = mHttpConn.getResponseCode();
            // A status of -1 means the reply was not valid HTTP (-203); a status from 0 to 99
            // gives -204.
            if (-1 == responseCode) {
                CommonLog.e(TAG, "receiveResponseHeader() response code invalid");
                ret = -203;
            } else if (responseCode < 100) {
                CommonLog.e(TAG, "receiveResponseHeader() response code too small: " + responseCode);
                ret = -204;
            } else {
                httpResponse.setStatus(responseCode);

                // ヘッダ処理
                header = convertHeaderToJsonString(mHttpConn.getHeaderFields());
                httpResponse.setHeader(header);

                // 一部のHTTPサーバではコンテンツ長は-1が返る
                int contentLength = mHttpConn.getContentLength();
                if (contentLength >= 0) {
                    httpResponse.setContentLength(contentLength);
                }

                // If the deadline passed during the wait, -302 is returned even though the status
                // and headers have already been stored in httpResponse.
                timeout = getTimeoutRelative();
                if (timeout > 0) {
                    ret = 0;
                } else {
                    CommonLog.e(TAG, "receiveResponseHeader() timeout after getting header");
                    ret = -302;
                }
            }
        } catch (SocketTimeoutException e) {
            CommonLog.e(TAG, e.toString());
            ret = -302;
        } catch (UnknownHostException e) {
            CommonLog.e(TAG, e.toString());
            ret = -104;
        } catch (SSLHandshakeException e) {
            // This catch comes before SSLException so that handshake causes can be told apart. A
            // certificate failure also stores status 503 in httpResponse and returns -111, an
            // SSLProtocolException cause returns -113, and any other cause returns -110.
            CommonLog.e(TAG, e.toString());
            // 証明書検証失敗の場合はHTTPステータス503を設定する
            if (e.getCause() instanceof CertificateException) {
                responseCode = 503;
                httpResponse.setStatus(503);
                ret = -111;
            } else if (e.getCause() instanceof SSLProtocolException) {
                ret = -113;
            } else {
                ret = -110;
            }
        } catch (SSLException e) {
            CommonLog.e(TAG, e.toString());
            ret = -110;
        } catch (EOFException e) {
            CommonLog.e(TAG, e.toString());
            ret = -203;
        } catch (ProtocolException e) {
            CommonLog.e(TAG, e.toString());
            ret = -203;
        } catch (IOException e) {
            CommonLog.e(TAG, e.toString());
            ret = -100;
            if (mHttpConn instanceof HttpsURLConnection) {
                ret = -114;
            }
        } finally {
            CommonLog.d(TAG, "receiveResponseHeader() End return=" + ret
                + " response code=" + responseCode + " header=" + header);
        }
        return ret;
    }

    /**
     * HTTPリクエストヘッダとボディを送信する。本メソッドは{@link #connect()}正常終了後に呼び出さなければならない。<br>
     * <br>
     * @param httpRequest リクエスト情報セットするデータクラス
     * @return 0=成功
     *        負値=エラー
     */
    @Keep
    public int sendRequest(IHttpRequest httpRequest) {
        // Sends the headers through sendRequestHeader with this instance's proxy URL, then copies
        // the entity into the connection's output stream. Return codes: -302 on timeout, -104 for
        // an unknown host, -113 or -110 for SSL errors, and -110 (HTTPS) or -103 (HTTP) for socket
        // errors. Any other IOException gives -114 (HTTPS) or -103.
        int ret = -9999;
        try {
            CommonLog.d(TAG, "sendRequest() Start");
            // ヘッダ送信
            ret = sendRequestHeader(httpRequest, mProxyUrl);
            if (ret != 0) {
                return ret;
            }

            // ボディ(エンティティ)送信
            InputStream ins = httpRequest.getEntity();
            // With no entity the method returns 0 after only setting headers. The request itself
            // goes out later, when receiveResponseHeader calls getResponseCode.
            if (ins == null) {
                return ret;
            }

            // HTTP GETであれば送信データなし。
            // ただし、エンティティが取得できてしまう場合は何もしない。（空のエンティティと判断して送信しない）
            if ("GET".equalsIgnoreCase(httpRequest.getMethod())) {
                if (ins != null) {
                    CommonLog.w(TAG, "sendRequest() Method is GET but request entity is not null : " + mHttpConn.getURL());
                    byte buf[] = new byte[1024];
                    int size = 0;
                    while ((size = ins.read(buf)) > 0) {
                        String codedString = new String(buf, 0, size);
                        CommonLog.v(TAG, codedString);
                    }
                }
                ret = 0;
                return ret;
            }

            // doOutput must be set before getOutputStream can be used.
            boolean ret2 = mHttpConn.getDoOutput();
            if (!ret2) {
                mHttpConn.setDoOutput(true);
            }

            int timeout = getTimeoutRelative();
            if (timeout <= 0) {
                CommonLog.e(TAG, "sendRequest() timeout");
                ret = -302;
                return ret;
            }
            // The remaining time becomes the connect timeout. connect has no effect if the
            // connection is already open, for example after earlier write calls.
            mHttpConn.setConnectTimeout(timeout);
            mHttpConn.connect(); // Outstreamを取得するのに必要

            if (mOs == null) {
                mOs = mHttpConn.getOutputStream();
            }

            // The entity is copied in 8 KiB chunks. Cancellation is checked before each chunk; the
            // deadline is not checked inside the loop.
            byte buf[] = new byte[8192];
            int totalSize = 0;
            while (true) {
                if (isConnectionCancelled()) {
                    ret = -305;
                    return ret;
                }
                int size = ins.read(buf);
                if (size <= 0) {
                    break;
                }
                mOs.write(buf, 0, size);
                totalSize += size;
            }
            ret = 0;

            CommonLog.v(TAG, "sendRequest() body size=" + totalSize);
        } catch (IllegalAccessError e) {
            CommonLog.e(TAG, e.toString());
            ret = -308;
        } catch (SocketTimeoutException e) {
            CommonLog.e(TAG, e.toString());
            ret = -302;
        } catch (UnknownHostException e) {
            CommonLog.e(TAG, e.toString());
            ret = -104;
        } catch (SSLHandshakeException e) {
            CommonLog.e(TAG, e.toString());
            if (e.getCause() instanceof SSLProtocolException) {
                ret = -113;
            } else {
                ret = -110;
            }
        } catch (SSLException e) {
            CommonLog.e(TAG, e.toString());
            ret = -110;
        } catch (SocketException e) {
            CommonLog.e(TAG, e.toString());
            ret = -103;
            if (mHttpConn instanceof HttpsURLConnection) {
                ret = -110;
            }
        } catch (IOException e) {
            CommonLog.e(TAG, e.toString());
            ret = -103;
            if (mHttpConn instanceof HttpsURLConnection) {
                ret = -114;
            }
        } finally {
            CommonLog.d(TAG, "sendRequest() End return=" + ret);
        }
        return ret;
    }

    /**
     * HTTPリクエストヘッダを送信する。<br>
     * @param httpRequest リクエスト情報セットするデータクラス
     * @param proxyUrl プロキシURL（null可）
     * @return 0=成功
     *        負値=エラー
     */
    @Keep
    public int sendRequestHeader(IHttpRequest httpRequest, String proxyUrl) {
        // Returns -300 for a null request, -100 with no connection, -105 if the instance was
        // already used, -305 if cancelled, -201 for a rejected method, -303 for header text that
        // is not JSON, and -308 for an IllegalStateException.
        int ret = -308;
        try {
            if (httpRequest == null) {
                CommonLog.e(TAG, "sendRequestHeader() parameter null");
                ret = -300;
                return ret;
            }

            // The method and header are read before the connection check, so they appear in the
            // start log even on failure.
            String method = httpRequest.getMethod();
            String jsonStr = httpRequest.getHeader();
            CommonLog.d(TAG, "sendRequestHeader() Start method=" + method + " header=" + jsonStr);

            // コネクション存在チェック
            if (mHttpConn == null) {
                CommonLog.e(TAG, "sendRequestHeader() HttpConnection null");
                ret = -100;
                return ret;
            }

            // オブジェクトの再利用不可チェック
            if (mUsed) {
                CommonLog.i(TAG, "sendRequestHeader() object of this class is not reusable");
                ret = -105;
                return ret;
            }
            // The flag is set after the connection check but before the cancellation check. A call
            // that fails for lack of a connection leaves the instance usable; a cancelled call
            // marks it as used.
            mUsed = true;

            // コネクションキャンセル済判定
            if (isConnectionCancelled()) {
                ret = -305;
                return ret;
            }

            // A null or empty method keeps HttpURLConnection's default method, GET.
            if (!StringUtil.isNullOrEmpty(method)) {
                mHttpConn.setRequestMethod(method);
            }

            // 送信ヘッダ設定
            boolean isSetContentType = false;
            // Each JSON key becomes a request header whose value is its optString form. For
            // example, {"X-Count":3} sends "3".
            if (jsonStr != null) {
                JSONObject jobj = new JSONObject(jsonStr);
                Iterator<?> it = jobj.keys();
                while (it.hasNext()) {
                    String key = it.next().toString();
                    mHttpConn.setRequestProperty(key, jobj.optString(key));
                    // The match is case-insensitive, so "content-type" also stops the default from
                    // being added.
                    if (key.equalsIgnoreCase("Content-Type")) {
                        isSetContentType = true;
                    }
                }
            }
            // Content-Type未指定でエンティティがある場合はJSONとする
            if (!isSetContentType && httpRequest.getEntity() != null) {
                mHttpConn.setRequestProperty("Content-Type", "application/json");
            }
            ret = 0;
        } catch (IllegalStateException e) {
            // HttpURLConnection throws IllegalStateException when request properties are set after
            // the connection has been made.
            CommonLog.e(TAG, e.toString());
            ret = -308;
        } catch (ProtocolException e) {
            CommonLog.e(TAG, e.toString());
            ret = -201;
        } catch (JSONException e) {
            CommonLog.e(TAG, e.toString());
            ret = -303;
        } finally {
            CommonLog.d(TAG, "sendRequestHeader() End return=" + ret);
        }
        return ret;
    }

    /**
     * コネクションの状態情報を基に通信をキャンセルするためのインターフェースの設定を行う。
     * @param state {@link IConnectionState}
     */
    @Keep
    public void setConnectionState(IConnectionState state) {
        // Can be set or replaced at any time; it is consulted at the start of each operation and
        // inside the body copy loops.
        mConnectionState = state;
    }

    /**
     * Turns a relative timeout into one absolute deadline counted from this call, shared by all
     * later operations. For example, setTimeout(10000) followed by a call 4000 ms later leaves
     * 6000 ms. A zero or negative value makes the next check report -302.
     */
    @Keep
    public void setTimeout(long timeoutRelative) {
        mTimeoutAbsolute = SystemClock.uptimeMillis() + timeoutRelative;
        CommonLog.v(TAG, "setTimeout() relative timeout=" + timeoutRelative);
    }


    /**
     * HTTPコネクションにデータを送信する。<br>
     * 主にHTTPリクエストのエンティティを送信する場合に使用される。。
     * @param buff バッファ
     * @return 0以上=（送信データサイズ）
     *        負値=エラー
     */
    @Keep
    public int write(byte[] buff) {
        // Returns the buffer length on success. The bytes may stay buffered in the output stream
        // until receiveResponseHeader or getHttpInputStream flushes it, or until close. A timeout
        // here falls into the generic IOException case (-103), not -302.
        int ret = -9999;
        try {
            if (buff == null) {
                CommonLog.e(TAG, "write() buff null");
                ret = -300;
                return ret;
            }
            CommonLog.d(TAG, "write() Start buff len=" + buff.length);
            // コネクション存在チェック
            if (mHttpConn == null) {
                CommonLog.e(TAG, "write() HttpConnection null");
                ret = -308;
                return ret;
            }

            // コネクションキャンセル済判定
            if (isConnectionCancelled()) {
                ret = -305;
                return ret;
            }

            boolean ret2 = mHttpConn.getDoOutput();
            if (!ret2) {
                mHttpConn.setDoOutput(true);
            }

            int timeout = getTimeoutRelative();
            if (timeout <= 0) {
                CommonLog.e(TAG, "write() timeout");
                ret = -302;
                return ret;
            }
            // The remaining time bounds only the connect step; mHttpConn.connect has no effect on
            // later calls once the connection is open.
            mHttpConn.setConnectTimeout(timeout);
            mHttpConn.connect(); // OutputStream(mOs)取得に必要

            // The output stream is created once and then reused across write calls and
            // sendRequest, so consecutive writes append to the same request body.
            if (mOs == null) {
                mOs = mHttpConn.getOutputStream();
            }

            mOs.write(buff);
            ret = buff.length;
        } catch (IllegalAccessError e) {
            CommonLog.e(TAG, e.toString());
            ret = -308;
        } catch (UnknownHostException e) {
            CommonLog.e(TAG, e.toString());
            ret = -104;
        } catch (SSLException e) {
            CommonLog.e(TAG, e.toString());
            ret = -110;
        } catch (IOException e) {
            CommonLog.e(TAG, e.toString());
            ret = -103;
        } finally {
            CommonLog.d(TAG, "write() End return=" + ret);
        }
        return ret;
    }
}
