/*
 * Carries the per-load context: a cookie flag, entity and window IDs, the target environment (PROD
 * unless changed) and the listener that receives the result or the error. Setters return this for
 * chaining. clone makes a shallow copy, so the copy and the original share one listener object.
 */
package com.draratro.csx.ad.internal.param;

import com.draratro.csx.ad.internal.common.AdProperty;
import com.draratro.csx.ad.internal.loader.CsxAdListener;

/**
 * 広告ロードのパラメータ
 */
public class CsxAdParams implements Cloneable {
    public boolean enabledCookie = false;
    public String entityId;
    public String windowId;
    public AdProperty.Env env = AdProperty.Env.PROD;
    /**
     * Receives onAdLoaded or onLoadAdError; null until setListener is called.
     */
    public CsxAdListener listener;

    @Override
    public CsxAdParams clone() {
        try {
            // super.clone already copies every field, including enabledCookie. The lines below
            // restate that, so the copy shares the same listener instance.
            CsxAdParams copy = (CsxAdParams) super.clone();
            copy.entityId = entityId;
            copy.windowId = windowId;
            copy.listener = listener;
            copy.env = env;
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError();
        }
    }

    /**
     * Sets enabledCookie, which is read back through isEnabledCookie.
     */
    public CsxAdParams enableFlushCookie(boolean enabledCookie) {
        this.enabledCookie = enabledCookie;
        return this;
    }

    public String getEntityId() {
        return entityId;
    }

    public AdProperty.Env getEnv() {
        return env;
    }

    public CsxAdListener getListener() {
        return listener;
    }

    public String getWindowId() {
        return windowId;
    }

    public boolean isEnabledCookie() {
        return enabledCookie;
    }

    /**
     * リクエスト先のエンティティIDを設定する。
     *
     * @param entityId エンティティID
     * @return this {@link CsxAdParams}
     */
    public CsxAdParams setEntityId(String entityId) {
        this.entityId = entityId;
        return this;
    }

    /**
     * 環境を設定する。<br>
     * 指定しない場合は{@link AdProperty.Env#PROD}が適用される。
     *
     * @param env 環境
     * @return this {@link CsxAdParams}
     */
    public CsxAdParams setEnv(AdProperty.Env env) {
        // Passing null replaces the PROD default with null.
        this.env = env;
        return this;
    }

    /**
     * 広告ロード完了の成否を通知するリスナを設定する。
     *
     * @param listener リスナ
     * @return this {@link CsxAdParams}
     */
    public CsxAdParams setListener(CsxAdListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Window IDを設定する。
     *
     * @param windowId ID
     * @return this {@link CsxAdParams}
     */
    public CsxAdParams setWindowId(String windowId) {
        this.windowId = windowId;
        return this;
    }
}
