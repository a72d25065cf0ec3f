/*
 * Wraps one ad-generation banner (ADG) as a top-picks card and runs its start/stop life cycle from
 * two flags: whether the tile is enabled and whether its parent is attached to a window.
 * attachWithScale puts the ADG view into a parent and registers an AttachListener there, and
 * setEnabledState feeds the other flag. updateState turns a change in their AND into activate or
 * inactivate, which post the ADG start or stop to the main thread after DELAY_MILLIS and cancel
 * any pending post. AdgListener records ad results in receiveAdState and notifies the tile
 * listener, and discard ends the life cycle.
 */
package com.draratro.tvsideview.functions.watchnow.ui.toppicks.firstlayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import com.socdm.d.adgeneration.ADG;
import com.socdm.d.adgeneration.ADGConsts;
import com.socdm.d.adgeneration.ADGListener;
import com.draratro.tvsideview.R;

import java.lang.ref.WeakReference;

/**
 * バナー広告をあらわす CardItem の派生クラスです.
 */
public abstract class AdgBannerAdvertising extends CardItem {

    /**
     * Result of the latest ad request as seen by AdgListener: WAITING_AD at creation and after a
     * retryable failure, RECEIVE_AD after a delivered ad, ERROR_STOP after EXCEED_LIMIT,
     * NEED_CONNECTION or NO_AD.
     */
    public enum ReceiveAdState {
        WAITING_AD,
        RECEIVE_AD,
        ERROR_STOP,
    }

    public static final String TAG = "AdgBannerAdvertising";
    /**
     * Created once in the constructor and kept for the card's whole life; the same view is moved
     * between parents by attachWithScale and removeAdgFromParent.
     */
    @NonNull public final ADG adg;
    public final String locationId;
    /**
     * Last values passed to updateState; the ad counts as in the foreground only while both are
     * true.
     */
    public boolean enabled = false;
    public boolean attached = false;
    /**
     * Changes only inside the delayed runnables of activate and inactivate and in discard, so it
     * can lag a start or stop request by up to DELAY_MILLIS.
     */
    public State state = State.STOPPED;
    /**
     * Main-thread handler for the delayed start and stop; activate, inactivate and discard clear
     * all its pending posts before acting.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Delay in milliseconds before a requested ADG start or stop runs; a reverse request within it
     * cancels the first.
     */
    public static final int DELAY_MILLIS = 200;
    public ReceiveAdState receiveAdState = ReceiveAdState.WAITING_AD;
    /**
     * Counters shared by all instances: ADG starts, ADG stops, and live instances (raised in the
     * constructor, lowered when an AdgListener is finalized). instanceCount changes only under the
     * class lock.
     */
    public static long startCount = 0;
    public static long stopCount = 0;
    public static long instanceCount = 0;

    // インスタンス識別用
    public final String instanceId = String.valueOf(this.hashCode());

    // AdgBannerAdvertising クラスの状態
    public enum State {
        STOPPED,    // ADG を stop() 呼び出した状態
        STARTED,    // ADG を start() 呼び出した状態
        DELETED,    // discard() を呼び出した状態
    }

    /**
     * バナー広告のインスタンスを新しく生成します.
     * <p>constructor では Context へのアクセスおよび ADG のインスタンスの生成のみ実施します.</p>
     * <p>attachWithScale() では ADG のライフサイクルの設定を実施します.</p>
     * @param context リソース取得に使用します.
     * @param adGenLocationId 取得する広告の locationId
     * @param viewType view type id
     * @param listener タイルへユーザーアクションが発生した際に呼び出されるリスナです。必須です。
     */
    @SuppressLint("DefaultLocale")
    public AdgBannerAdvertising(@NonNull Context context, int viewType, @NonNull ItemActionListener listener, @NonNull String adGenLocationId) {
        super(viewType, listener);

        // Assigned before createAdg below, which passes it to the ADG.
        this.locationId = adGenLocationId;

        log("constructor()");

        synchronized (AdgBannerAdvertising.class) {
            instanceCount ++;
            log(String.format("new Instance(Object hashCode:%s adGenLocationId:%s mInstanceCount:%d)", this.instanceId, adGenLocationId, instanceCount));
        }

        // createAdg calls the abstract configure here, during this constructor, so a subclass's
        // configure runs before that subclass's own fields are initialized.
        adg = createAdg(context);
        updateLog("ADG created", 0);

        // Built once so the same listener object can be added to and removed from each parent.
        attachListener = new AttachListener(this);
    }

    /**
     * Subclass hook to set up the new ADG; createAdg calls it after the location id is set and
     * before the ad listener is installed.
     */
    public abstract void configure(@NonNull Context context, @NonNull ADG adg);

    public final View.OnAttachStateChangeListener attachListener;

    /**
     * バナー広告のインスタンスを TopPicks の表示用に設定します.
     *
     * @param parent バナー広告を入れる親となる ViewGroup
     * @param scale view のスケール値。1.0 が表示デフォルトの倍率。引き伸ばす場合は 1.0 より大きくします。
     * @throws NullPointerException parent が null の場合に throw します。
     */
    public void attachWithScale(@NonNull ViewGroup parent, final float scale) {
        // A view can have only one parent, so the ADG is first taken out of any previous parent,
        // which also drops the listener there; addView would otherwise throw
        // IllegalStateException.
        removeAdgFromParent();

        // Attach state is tracked on the parent, not on the ADG, and reaches updateState through
        // setAttachedToWindow.
        parent.addOnAttachStateChangeListener(attachListener);
        // Scaling is applied around the view's pivot and does not change its layout size.
        adg.setScaleX(scale);
        adg.setScaleY(scale);
        parent.addView(adg);
    }

    /**
     * バナー広告のインスタンスを TopPicks の表示用に設定します. attachWithScale(parent, 1.0f) を呼びだします.
     * @param parent ADG を入れる親となる ViewGroup
     * @throws NullPointerException parent が null の場合に throw します。
     */
    public void attach(@NonNull ViewGroup parent) {
        attachWithScale(parent, 1.0f);
    }

    /**
     * ADG を生成します
     */
    public final ADG createAdg(@NonNull Context context) {
        final ADG adg = new ADG(context);
        adg.setLocationId(locationId);
        configure(context, adg);
        adg.setAdListener(new AdgListener());
        return adg;
    }

    /**
     * 表示を廃棄します
     */
    public void discard() {
        log("discard()");

        removeAdgFromParent();
        // Dropping pending posts cancels any delayed start or stop, so none can run after discard;
        // the ADG is then stopped at once, without the delay.
        handler.removeCallbacksAndMessages(null);
        log("ADG#stop()");
        adg.stop();
        // Counted as a stop only when a start had run, so the logged Start/Stop difference follows
        // actual runs.
        if (state == State.STARTED) {
            stopCount++;
        }
        // DELETED keeps activate and inactivate from posting anything later, since they act only
        // from STOPPED or STARTED.
        state = State.DELETED;
        log(String.format("Start:%d Stop:%d Diff:%d", startCount, stopCount, startCount - stopCount));
        updateLog("ADG#stop()" , 0);
    }

    /**
     * 広告リクエストの状態を取得する
     * @return ReceiveAdState
     */
    public ReceiveAdState getReceiveAdState() { return receiveAdState; }

    /**
     * adg インスタンスを停止します.
     */
    public final void inactivate() {
        log("inactivate()");
        // Clears a pending start; if activate was called under DELAY_MILLIS ago, the ADG never
        // started and state is still STOPPED, so nothing is posted.
        handler.removeCallbacksAndMessages(null);
        if (state == State.STARTED) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    log("ADG#stop()");
                    adg.stop();
                    state = State.STOPPED;
                    updateLog("ADG#stop()" , 0);
                    stopCount++;
                    // Read when the stop runs: if the tile is still enabled and only the window
                    // detached, the ADG stays in its parent; if it was disabled, the view is
                    // removed too.
                    if (!enabled) {
                        removeAdgFromParent();
                    }
                }
            }, DELAY_MILLIS);
        }
    }

    /**
     * 表示状態と Attached: state を更新します
     */
    public final void updateState(boolean enabled, boolean attachedToWindow) {
        log("updateState(isEnabled = " + enabled + ", isAttachedToWindow = " + attachedToWindow + ")");
        // Example: enabled=true, attached=false, then setAttachedToWindow(true): old foreground
        // false, new true, so activate runs. A call that changes neither flag does nothing.
        if ((enabled != this.enabled) || (attachedToWindow != this.attached)) {
            final boolean oldForeground = this.enabled && this.attached;
            final boolean newForeground = enabled && attachedToWindow;
            if (!oldForeground && newForeground) {
                activate();
            } else if (oldForeground && !newForeground) {
                inactivate();
            }
            // Written after activate or inactivate are called, but those read enabled only inside
            // their delayed runnables, by which time the new values are set.
            this.enabled = enabled;
            this.attached = attachedToWindow;
        }
    }

    /**
     * ADG を View から取り除きます.
     */
    public final void removeAdgFromParent() {
        // adg が Attach されていたら削除
        ViewParent parent = adg.getParent();
        // With no parent nothing happens, so callers may call this repeatedly.
        if (parent instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) parent;
            viewGroup.removeOnAttachStateChangeListener(attachListener);
            viewGroup.removeView(adg);
            updateLog("remove ADG from View", 0);
        }
    }

    /**
     * state == STARTED のときのみ有効
     */
    public final void restartAdg() {
        log("restartAdg()");
        // Used for retries after a failed request; when the ADG is stopped or deleted no start is
        // issued, so a retry does not restart a paused banner.
        if (state == State.STARTED) {
            log("ADG#start()");
            adg.start();
            updateLog("ADG#start() [restart]" , 0);
        }
    }

    public final void setAttachedToWindow(boolean isAttachedToWindow) {
        updateState(enabled, isAttachedToWindow);
    }

    /**
     * タイルの広告可能状態を更新、または確認します.
     * true を指定すると、タイルの広告表示を有効にします.
     * @param newState true で広告表示を有効にできる状態となります。false で広告表示が無効になります。
     */
    public void setEnabledState(boolean newState) {
        updateState(newState, attached);
        // After the state update, an enabled tile whose ADG has no parent notifies the listener
        // with its view type; discard and a stop while disabled both leave the ADG without a
        // parent.
        if (adg.getParent() == null) {
            if (enabled) {
                listener.onAction(getViewType());
            }
        }
    }

    /**
     * IsAvailable は AdgBannerAdvertising クラスのメソッドの実装では ADG SDK を呼ばないため thread-safe です.
     * @return 常に false を返します. もし派生クラスが SDK を呼んで情報を取得する場合は thread-safe にしてください.
     */
    public boolean isAvailable(Context context){
        return false;
    }

    /**
     * Shows the fallback image in the notice layout when no ad is shown. The base class has none:
     * isAvailable() is false for it, so the cards never call this on it.
     */
    public void showFallbackImage(ViewGroup noticeLayout) {
    }

    // state変更毎に画面にログ出力
    @CallSuper
    public void bindLogView(ViewGroup holderView){
        // ADG の状態モニタTextViewを有効化
        this.logView = holderView.findViewById(R.id.section_item_log);
        // Until this runs logView is null and updateLog returns at once, so the on-screen log is
        // off by default.
        this.logView.setVisibility(View.VISIBLE);

        // The log view takes the place of the ad area in this holder.
        holderView.findViewById(R.id.section_adg).setVisibility(View.GONE);
    }
    public final void activate() {
        log("activate()");
        // Cancels a pending stop; if inactivate was called under DELAY_MILLIS ago, state is still
        // STARTED, so the running ADG simply continues without a restart.
        handler.removeCallbacksAndMessages(null);
        if (state == State.STOPPED) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    log("ADG#start()");
                    adg.start();
                    state = State.STARTED;
                    startCount++;
                    log(String.format("Start:%d Stop:%d Diff:%d", startCount, stopCount, startCount - stopCount));
                    updateLog("ADG#start()" , 0);
                }
            }, DELAY_MILLIS);
        }
    }

    /**
     * Holds the banner weakly so the parent view's listener list does not keep the banner alive;
     * once it is collected, callbacks are ignored.
     */
    public static class AttachListener implements View.OnAttachStateChangeListener {
        @NonNull
        public final WeakReference<AdgBannerAdvertising> advertisingRef;
        public AttachListener(@NonNull AdgBannerAdvertising advertising) {
            this.advertisingRef = new WeakReference<>(advertising);
        }

        @Override
        public void onViewAttachedToWindow(View v) {
            AdgBannerAdvertising advertising = advertisingRef.get();
            if (advertising != null) {
                advertising.setAttachedToWindow(true);
            }
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            AdgBannerAdvertising advertising = advertisingRef.get();
            if (advertising != null) {
                advertising.setAttachedToWindow(false);
            }
        }
    }

    public final void log(String message) {
        // ログの出力先は無く、ViewType の取得のみ行う
        getViewType();
    }

    // 画面ログ
    public TextView logView;
    public String[] logLines;
    public Handler logHandler;

    /**
     * Keeps two log rows, 0 for life-cycle calls and 1 for listener events, and redraws the log
     * view under a header of location id, state and receive state. A null message or a row outside
     * 0..1 leaves the rows unchanged but still redraws. Example: updateLog("ADG#start()", 0) sets
     * row 0 and shows both rows joined by a newline.
     */
    public final void updateLog(String message, int row) {
        if ( logView == null) {
            return;
        }
        if ( logLines == null) {
            logLines = new String[2];
            for (int i = 0; i < logLines.length; i++){
                logLines[i] = "";
            }
        }
        if ( message != null && logLines.length > row && row >= 0) {
            logLines[row] = message;
        }
        if (logHandler == null) {
            logHandler = new Handler(Looper.getMainLooper());
        }
        // Posted to a main-looper handler so the TextView is changed on the main thread; state and
        // rows are read when the post runs, not when it is queued.
        logHandler.post(new Runnable() {
            @Override
            public void run() {
                logView.setText(
                        String.format("locationID: %s%nmState: %s%nmReceiveAdState: %s%n%n%s", locationId, state, receiveAdState,
                                String.join("\n", logLines)));
            }
        });
    }
    /**
     * Inner class so callbacks reach the banner's state and listener directly; createAdg makes one
     * per ADG.
     */
    public class AdgListener extends ADGListener {

        /**
         * Finalize this instance
         */
        @SuppressWarnings("deprecation")
        @Override
        public void finalize() {
            synchronized (AdgBannerAdvertising.class) {
                // Ties the live-instance count to this listener's collection rather than the
                // banner's.
                instanceCount--;
                log(String.format("finalize(Object hashCode:%s mInstanceCount:%d)", instanceId, instanceCount));
            }
            updateLog("ADGListener#finalize()" , 1);
        }

        @Override
        public void onFailedToReceiveAd(ADGConsts.ADGErrorCode adgErrorCode) {
            log("onFailedToReceiveAd(" + adgErrorCode + ")");
            updateLog("ADGListener#onFailedToReceiveAd(" + adgErrorCode + ")" , 1);
            // A null code is logged but changes no state.
            if (adgErrorCode == null) {
                return;
            }
            switch (adgErrorCode) {
                case EXCEED_LIMIT:
                case NEED_CONNECTION:
                case NO_AD:
                    // 終端エラー
                    setReceiveAdState(ReceiveAdState.ERROR_STOP);
                    break;
                // Any other code is treated as temporary: the receive state goes back to
                // WAITING_AD and the ADG is started again, but only if it is currently STARTED.
                default:
                    // リトライ対象エラー
                    setReceiveAdState(ReceiveAdState.WAITING_AD);
                    restartAdg();
                    break;
            }
        }

        @Override
        public void onReceiveAd() {
            log("onReceiveAd()");
            setReceiveAdState(ReceiveAdState.RECEIVE_AD);
            updateLog("ADGListener#onReceiveAd()" , 1);
        }

    }

    public final void setReceiveAdState(ReceiveAdState state) {
        // Notifies the tile listener only on a real change, so repeated results of the same kind
        // cause no repeated updates.
        if (this.receiveAdState == state) {
            return;
        }
        this.receiveAdState = state;
        // タイルの更新
        listener.onAction(getViewType());
    }
}
