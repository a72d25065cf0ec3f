/*
 * Wraps another ad-ID provider and forwards every call to it. The one exception is adId(), which
 * first asks isAdOptOut(), itself answered by the delegate, and returns empty whenever that is
 * true.
 */
package jp.obnotia.sscore.adid;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.obnotia.sscore.type.Optional;

/**
 * S!Core SDKで広告識別子を取得するインタフェースを実装するクラスです。
 *
 * <p>
 *     本クラスでは、オプトアウトされているかどうかも同時に判断されます。<br>
 *     具体的には委譲先のisAdOptOutがtrueを返すとき、委譲先が保持している広告識別子情報が非Nullであったとしても、防御的にempty()を返します。
 * </p>
 */
public final class SSCoreAdIdProvider implements SSCoreAdIdProvidable {

    /**
     * The wrapper keeps no state of its own, so each answer reflects the delegate's current state.
     */
    @NonNull
    public final SSCoreAdIdProvidable delegate;

    public SSCoreAdIdProvider(@NonNull SSCoreAdIdProvidable delegate) {
        this.delegate = delegate;
    }

    // MARK: SSCoreAdIdProvidable -

    @NonNull
    @Override
    public Optional adId() {
        if (this.isAdOptOut()) {
            return Optional.empty();
        }
        return this.delegate.adId();
    }

    @Override
    public void getAdInfo(@Nullable SSCoreGetAdInfoListener listener) {
        // Loading passes straight through, so the listener receives exactly what the delegate
        // reports, failures included.
        this.delegate.getAdInfo(listener);
    }

    @Override
    public boolean isAdOptOut() {
        return this.delegate.isAdOptOut();
    }
}
