/*
 * Sends remote-control key codes to a TV as SOAP POST requests, through a bounded blocking queue
 * that a single background worker thread drains. sendKey turns a press state into a START, a STOP
 * or a START-then-STOP pair, and enqueueCommand queues IrccCommand objects, interrupting the
 * worker so it wakes from its sleep between repeats. The worker sends each START, then sends
 * REPEAT codes every DELAY_MEDIUM milliseconds until something is queued, a send fails or the
 * client stops. A following STOP is sent only if at least one repeat went out. Every send result
 * and every queue failure reaches the registered ResponseHandler listeners, together with the
 * caller's client ID.
 */
package com.draratro.tvsideview.common.ircc;

import android.text.TextUtils;
import android.util.Xml;

import com.draratro.txp.http.HttpClient;
import com.draratro.txp.http.HttpException;
import com.draratro.txp.http.HttpResponse;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class IrccClient {
    public static final String TAG = IrccClient.class.getSimpleName();

    /**
     * Each code becomes the first byte of the encoded command; REPEAT is produced only by the
     * worker through encodeRepeat, and enqueueCommand refuses it.
     */
    public enum Control {
        START((byte)0),
        REPEAT((byte)1),
        STOP((byte)3);

        byte mCode;

        Control(byte code) {
            mCode = code;
        }

        public static Control[] getAll() {
            return new Control[] {
                    START, REPEAT, STOP
            };
        }

        public byte getCode() {
            return mCode;
        }
    }

    public static final int TIMEOUT_MS = 1000;
    /**
     * One slot is kept free for STOP: START is accepted only while fewer than QUEUE_CAPACITY - 1
     * commands wait, so a release can still be queued behind presses.
     */
    public static final int QUEUE_CAPACITY = 6;
    /**
     * sendSoapCommand places the encoded key code between this head and SOAP_REQUEST_TAIL to build
     * the full request envelope.
     */
    public static final String SOAP_REQUEST_HEAD =
            "<?xml version=\"1.0\"?>\n" +
                    "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">\n" +
                    "  <s:Body>\n" +
                    "    <u:X_SendIRCC xmlns:u=\"urn:schemas-sony-com:service:IRCC:1\">\n" +
                    "      <IRCCCode>";
    public static final String SOAP_REQUEST_TAIL =
            "</IRCCCode>\n" +
                    "    </u:X_SendIRCC>\n" +
                    "  </s:Body>\n" +
                    "</s:Envelope>\n";
    /**
     * Name of the element whose integer text parseErrorCode takes from an error response body.
     */
    public static final String ERROR_CODE = "errorCode";
    /**
     * Codes compared against the parsed error code of an HTTP 500 response: 803 is treated as
     * success and 606 becomes Forbidden.
     */
    public static final int ERROR_NOT_SUPPORTED = 803;
    public static final int ERROR_NOT_AUTHORIZED = 606;

    public int channel;
    public int address;
    public int value;

    public HttpClient httpClient;
    public String hostAddress;

    public BlockingQueue<IrccCommand> commandQueue;

    public Thread workerThread = null;
    /**
     * Checked by the worker at the top of its loop and around each repeat; only the constructor
     * sets it to false, so after stopWorker a newly started worker would exit at once.
     */
    public boolean stopped;

    /**
     * Result of the most recent send; sendSoapCommand writes it and derives its return value from
     * it.
     */
    public HttpResponse lastResponse;

    /**
     * Guarded by its own monitor in add, remove and notify; callbacks run on the worker thread for
     * send results and on the calling thread for queue errors.
     */
    public Set<ResponseHandler> listeners;

    /**
     * 送信命令に関するイベント発生時に、グローバルエラーを保持したり、リスナー通知を行うクラスを定義します。
     */
    public IrccClient() {
        // The content-type and SOAP-action headers are added once here and go with every post.
        httpClient = new HttpClient();
        httpClient.addRequestField("content-type", "text/xml; charset=utf-8");
        httpClient.addRequestField("soapaction", "\"urn:schemas-sony-com:service:IRCC:1#X_SendIRCC\"");

        stopped = false;
        // The worker starts last in the constructor, so the queue and listener set it uses already
        // exist.
        lastResponse = HttpResponse.OK;
        listeners = new HashSet<ResponseHandler>();
        commandQueue = new ArrayBlockingQueue<IrccCommand>(QUEUE_CAPACITY);

        startWorker();
    }

    @Override
    public void finalize() throws Throwable {
        shutdown();
        super.finalize();
    }

    public void shutdown() {
        // Clears pending commands and signals the worker without waiting for it, so a send already
        // in progress can still finish and notify listeners.
        stopWorker();
    }

    public void addListener(ResponseHandler listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeListener(ResponseHandler listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * The set is iterated while the lock is held, so a listener must not add or remove listeners
     * from inside onResponse.
     */
    public void notifyListeners(HttpResponse response, String clientId) {
        synchronized (listeners) {
            for (ResponseHandler listener : listeners) {
                listener.onResponse(response, clientId);
            }
        }
    }

    /**
     * IR Content Control(IRCC) 関連のクライアントからリクエストを受け取るエントリーポイント。
     *
     * @param data IRCC関連のキーデータ
     * @param clientId リスナーへ渡される識別子
     * @param controlStatus テレビに対するキー送信のコントロールステータス
     * @param host テレビのホスト情報
     * @param cookie 送信する Cookie 情報
     * @return true: キューへの追加成功、false: キューに追加出来なかった。
     */
    public boolean sendKey(KeyData data, String clientId, com.draratro.tvsideview.common.ircc.Control controlStatus, String host, String cookie) {
        // Host and cookie are shared client state, so they also apply to commands that are already
        // queued when the worker sends them.
        setHostAddress(host);

        // Add the Cookie information if it's not empty, otherwise we don't add it
        if (!TextUtils.isEmpty(cookie)) {
            httpClient.addRequestField("Cookie", cookie);
        }

        // Both commands of one key press share this holder, so listeners see the same client ID
        // for the press and its release.
        ClientIdHolder idHolder = new ValueHolder();
        idHolder.setClientId(clientId);
        // ON queues a START that keeps repeating until the next command, OFF queues the STOP that
        // ends it, and any other state queues both at once.
        switch (controlStatus) {
            case ON:
                return enqueueCommand(IrccClient.Control.START,
                        data.getFormat2(), data.getCategory2(), data.getIndex(), data.getFrame2(), idHolder);
            case OFF:
                return enqueueCommand(IrccClient.Control.STOP,
                        data.getFormat2(), data.getCategory2(), data.getIndex(), data.getFrame2(), idHolder);
            default:
                return sendKeyPress(data.getFormat2(), data.getCategory2(), data.getIndex(), data.getFrame2(), idHolder);
        }
    }

    /**
     * 押下（START）と解放（STOP）のコマンドを続けてキューに追加します。
     *
     * @param channel コマンドのチャンネル
     * @param address コマンドのアドレス
     * @param value コマンドの値
     * @param extra コマンドの付加値
     * @param idHolder IDホルダーのインスタンス
     * @return true: キューへの追加成功、false: キューに追加出来なかった。
     */
    public final boolean sendKeyPress(int channel, int address, int value, int extra,
                                   ClientIdHolder idHolder) {
        // The STOP is queued only if the START was; because START stops at QUEUE_CAPACITY - 1, an
        // accepted START always leaves room for its STOP.
        return enqueueCommand(IrccClient.Control.START, channel, address, value, extra, idHolder)
                && enqueueCommand(IrccClient.Control.STOP, channel, address, value, extra, idHolder);
    }

    /**
     * キューを空にし、無効な STOP コマンドを追加してリピート送信を止めます。
     *
     * @return true: キューへの追加成功、false: キューに追加出来なかった。
     */
    public boolean disableRepeat() {
        // Queued commands are dropped first; the reset placeholder has value INVALID, so the
        // worker ends a running repeat without sending anything for it.
        commandQueue.clear();
        IrccCommand command = new IrccCommand();
        command.reset();

        try {
            commandQueue.put(command);
        } catch (InterruptedException ex) {
            notifyListeners(HttpResponse.ApplicationException, null);
            return false;
        }
        // Wakes the worker from its sleep between repeats so it sees the new queue entry at once
        // instead of after the delay.
        workerThread.interrupt();
        return true;
    }

    /**
     * Returns false when the queue is at this control's limit or the put is interrupted, telling
     * listeners ApplicationException first; REPEAT returns false without notifying anyone.
     */
    public final boolean enqueueCommand(Control control, int channel, int address, int value, int extra,
                                   ClientIdHolder idHolder) {
        int queueCapacity = 0;
        switch (control) {
            case START:
                queueCapacity = QUEUE_CAPACITY - 1;
                break;
            case STOP:
                queueCapacity = QUEUE_CAPACITY;
                break;

            default:
                return false;
        }
        // With QUEUE_CAPACITY 6, five queued commands refuse a START (limit 5) but still accept a
        // STOP (limit 6).
        if (commandQueue.size() >= queueCapacity) {
            // キューが溢れる場合は通知してコマンドを破棄する
            notifyListeners(HttpResponse.ApplicationException, idHolder.getClientId());
            return false;
        }
        IrccCommand command = new IrccCommand();
        command.set(channel, address, value, control, extra, idHolder);

        try {
            commandQueue.put(command);
        } catch (InterruptedException ex) {
            notifyListeners(HttpResponse.ApplicationException, idHolder.getClientId());
            return false;
        }
        workerThread.interrupt();
        return true;
    }

    public final void setHostAddress(String hostAddress) {
        this.hostAddress = hostAddress;
    }

    public final void startWorker() {
        // Each call creates and starts a new thread and replaces workerThread; the constructor
        // already calls it once.
        workerThread = new Thread() {
            @Override
            public void run() {
                runWorker();
            }
        };
        workerThread.start();
    }

    public final void stopWorker() {
        // Does nothing when no worker was started; otherwise the interrupt breaks a take or sleep
        // so the worker reaches its stopped check.
        if (workerThread != null) {
            commandQueue.clear();
            stopped = true;
            workerThread.interrupt();
        }
    }

    /**
     * IrccClient のキューイングされたコマンドを処理するワーカースレッド。
     * キューイングされたコマンドは IRCCコマンドから XML SOAPプロトコルリクエストに形式変換されます。
     */
    public void runWorker() {
        // True only after at least one REPEAT was sent for the current START; it decides whether
        // the next STOP is sent or dropped.
        boolean isRepeat = false;

        while (true) {
            if (stopped) {
                // 停止要求があればワーカーを終了する
                return;
            }

            IrccCommand command;
            try {
                // Blocks until a command arrives; an interrupt here just restarts the loop, which
                // is how stopWorker gets the worker to see the stopped flag.
                command = commandQueue.take();
                if (command.control == Control.START) {
                    isRepeat = false;
                } else if (!isRepeat) {
                    isRepeat = false;
                    continue;
                } else {
                    // リピート中の場合のみ、有効なコマンドを送信してリピートを終える
                    isRepeat = false;
                    // The INVALID placeholder from disableRepeat only ends the repeat state and is
                    // never sent.
                    if (!command.isInvalid()) {
                        sendSoapCommand(command.encodeCurrent(), command.getCallback());
                    }
                    continue;
                }
            } catch (InterruptedException ex) {
                continue;
            }

            String soapCommand = command.encodeCurrent();
            // A failed START skips the repeat loop; listeners have already been told the failure
            // by sendSoapCommand.
            if (!sendSoapCommand(soapCommand, command.getCallback())) {
                isRepeat = false;
                continue;
            }

            // Sends roughly one REPEAT per DELAY_MEDIUM (1000 ms) plus send time, stopping when
            // anything is queued, a send fails or the client is stopped.
            while (true) {
                if (stopped || (commandQueue.size() != 0)) {
                    break;
                }
                if (!sendSoapCommand(command.encodeRepeat(), command.getCallback())) {
                    break;
                }
                isRepeat = true;

                // Checked again after each send, so a command queued during the post ends the
                // repeat without another full sleep.
                if (stopped || (commandQueue.size() != 0)) {
                    break;
                }

                try {
                    Thread.sleep(IrccDelays.DELAY_MEDIUM);
                } catch (InterruptedException ex) {
                    // 割り込まれた場合は待機を打ち切り、キューを再確認する。
                }
            }
        }
    }

    /**
     * Walks the whole document and keeps the integer text of the last errorCode element; for
     * example a body holding errorCode 803 gives 803, while no element or any parse or number
     * error gives 0.
     */
    public final int parseErrorCode(String response) {
        XmlPullParser parser = Xml.newPullParser();
        int errorCode = 0;

        try {
            parser.setInput(new StringReader(response));
        } catch (XmlPullParserException e) {
            return errorCode;
        }

        try {
            int type = parser.getEventType();

            while (type != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.START_TAG) {
                    if (ERROR_CODE.equals(parser.getName())) {
                        String text = parser.nextText();
                        errorCode = Integer.parseInt(text);
                    }
                }
                type = parser.next();
            }
        } catch (XmlPullParserException e) {
            return 0;
        } catch (IOException e) {
            return 0;
        } catch (NumberFormatException e) {
            return 0;
        }

        return errorCode;
    }

    /**
     * True only for an InternalServerError response whose message parses to code 803.
     */
    public final boolean isNotSupportedError(HttpException e) {
        if (e.getMessage() == null) {
            return false;
        }

        if (e.getResponse() != HttpResponse.InternalServerError) {
            return false;
        }

        int errorCode = parseErrorCode(e.getMessage());
        if (errorCode == ERROR_NOT_SUPPORTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same checks as isNotSupportedError, but matches code 606.
     */
    public final boolean isNotAuthorizedError(HttpException e) {
        if (e.getMessage() == null) {
            return false;
        }

        if (e.getResponse() != HttpResponse.InternalServerError) {
            return false;
        }

        int errorCode = parseErrorCode(e.getMessage());
        if (errorCode == ERROR_NOT_AUTHORIZED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Wraps the encoded code in the envelope, posts it to hostAddress and maps failures: 606
     * becomes Forbidden, 803 counts as OK, and any other failure keeps its HTTP response.
     * Listeners are told before the boolean is returned, so idHolder must not be null.
     */
    public final boolean sendSoapCommand(String command, ClientIdHolder idHolder) {
        String soapCommand = SOAP_REQUEST_HEAD + command + SOAP_REQUEST_TAIL;
        try {
            // HttpClientでリクエストを送信する。
            httpClient.httpPost(hostAddress, soapCommand, TIMEOUT_MS);
            lastResponse = HttpResponse.OK;
        } catch (HttpException e) {
            if (isNotAuthorizedError(e)) {
                lastResponse = HttpResponse.Forbidden;
            } else if (isNotSupportedError(e)) {
                // 非対応キー（エラーコード803）は送信成功とみなし、ステータスをOKにする。
                lastResponse = HttpResponse.OK;
            } else {
                lastResponse = e.getResponse();
            }
        }
        notifyListeners(lastResponse, idHolder.getClientId());
        return lastResponse == HttpResponse.OK;
    }
}
