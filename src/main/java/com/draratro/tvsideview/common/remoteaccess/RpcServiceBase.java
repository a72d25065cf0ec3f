package com.draratro.tvsideview.common.remoteaccess;

import com.draratro.telepathy.anytime.service.TpBundle;

/**
 * RPCサービス用共通実装.
 */
public abstract class RpcServiceBase {

    public static final String SERVICE_PREFIX = "A";

    public final StringBuilder nameBuilder = new StringBuilder();

    public static final void runOnRaThread(Runnable runnable) {
        RAManager.getInstance().postToMainThread(runnable);
    }

    /**
     * Errors are reported through RAManager, so every service delivers callbacks the same way.
     */
    public static final void notifyError(final ErrorCallback callback, final RAError error) {
        RAManager.getInstance().notifyError(callback, error);
    }

    public static void notifyErrorCode(final ErrorCallback callback, int errCode) {
        notifyError(callback, errorFromCode(errCode));
    }

    /**
     * Runs on RAManager's worker pool, not the thread used by runOnRaThread.
     */
    public static final void runOnRaExecutor(Runnable runnable) {
        RAManager.getInstance().executeOnPool(runnable);
    }

    /**
     * The prefix placed before every RPC method name built by buildMethodName.
     */
    public abstract String getServiceName();

    // 結果コードをRAErrorに変換する
    public static RAError errorFromCode(int code) {
        if (code == -1) {
            return RAError.NOT_READY;
        } else if (code == 2) {
            return RAError.INVALID_ARGUMENT;
        } else if (code == 12) {
            return RAError.FATAL;
        } else if (code == 501) {
            return RAError.ACCESS_DENIED;
        } else if (code == 7) {
            return RAError.TIMEOUT;
        } else {
            return RAError.UNDEFINED;
        }
    }

    /**
     * Synchronized because all calls on this instance share nameBuilder. Without the lock, two
     * threads could mix their names together. Example: service "Foo" and method "get" give
     * "Foo.get".
     */
    public final synchronized String buildMethodName(String methodName) {
        nameBuilder.setLength(0);
        nameBuilder.append(getServiceName());
        nameBuilder.append(".");
        nameBuilder.append(methodName);
        return nameBuilder.toString();
    }

    /**
     * RPC請求メッセージを送信します.
     * <ul><p>タイムアウト時間を指定したい場合、{@link #invokeVoidWithTimeout(String, TpBundle, String, long)}を使用してください。
     *        </p></ul>
     *
     * @param methodName RPCメソッド名
     * @param params RPCパラメータの設定
     * @param bundleName RPCのBundle名
     *
     * @throws RpcExecutionException RPCメソッドの呼び出し部分の実行に失敗した場合
     * @throws RpcCallException RPC処理部分の実行に失敗した場合
     */
    public final void invokeVoid(String methodName, TpBundle params, String bundleName) throws RpcExecutionException, RpcCallException {
        // Sends with no caller-given timeout and returns no result.
        RAManager.getInstance().sendRpc(buildMethodName(methodName), params, bundleName);
    }

    /**
     * タイムアウト時間を指定してRPC請求メッセージを送信します.
     *
     * @param methodName RPCメソッド名
     * @param params RPCパラメータの設定
     * @param bundleName RPCのBundle名
     * @param timeout タイムアウト時間
     * @throws RpcExecutionException RPCメソッドの呼び出し部分の実行に失敗した場合
     * @throws RpcCallException RPC処理部分の実行に失敗した場合
     */
    public final void invokeVoidWithTimeout(String methodName, TpBundle params, String bundleName, long timeout)
            throws RpcExecutionException, RpcCallException {
        RAManager.getInstance().sendRpcWithTimeout(buildMethodName(methodName), params, bundleName, timeout);
    }

    /**
     * RPC請求メッセージを送信し、RPCの処理結果を返します.
     * <ul><p>タイムアウト時間を指定したい場合、{@link #invokeWithResultTimeout(String, TpBundle, String, long)}を使用してください。
     *        </p></ul>
     *
     * @param methodName RPCメソッド名
     * @param params RPCパラメータの設定
     * @param bundleName RPCのBundle名
     * @return RPCは処理結果を返します。
     * @throws RpcFailureWithResultException RPC処理部分の実行に失敗した場合（参照エラーで処理結果を返す）
     * @throws RpcCallException RPC処理部分の実行に失敗した場合
     */
    public final TpBundle invokeWithResult(String methodName, TpBundle params, String bundleName) throws RpcFailureWithResultException,
            RpcCallException {
        // The method name is fully qualified before it is sent, as in every invoke variant.
        return RAManager.getInstance().callRpcForResult(buildMethodName(methodName), params, bundleName);
    }

    /**
     * タイムアウト時間を指定してRPC請求メッセージを送信し、RPCの処理結果を返します.
     *
     * @param methodName RPCメソッド名
     * @param params RPCパラメータの設定
     * @param bundleName RPCのBundle名
     * @param timeout タイムアウト時間
     * @return RPCは処理結果を返します。
     * @throws RpcFailureWithResultException RPC処理部分の実行に失敗した場合（参照エラーで処理結果を返す）
     * @throws RpcCallException RPC処理部分の実行に失敗した場合
     */
    public final TpBundle invokeWithResultTimeout(String methodName, TpBundle params, String bundleName, long timeout)
            throws RpcFailureWithResultException,
            RpcCallException {
        return RAManager.getInstance().callRpcForResultWithTimeout(buildMethodName(methodName), params, bundleName, timeout);
    }
}
