/*
 * Tracks which API classes one version of a remote service supports. When an instance is built,
 * the concrete subclass's API package is scanned through ApiFinder once per subclass, and the
 * resulting name-to-class map is cached in a static map that all instances of that subclass share.
 * fetchMethodTypes sends an asynchronous "getMethodTypes" request. Its reply is parsed into API
 * names, which are stored as raw strings and also matched against the cached map to fill
 * apiClasses, and then the listener receives the concrete subclass. getMethodTypes and
 * getRawMethodTypes only return meaningful sets after such a fetch has succeeded.
 */
package com.draratro.scalar.webapi.client;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * (外部からは使用しません)
 * サービスにおいて,バージョンが異なるごとに作成するクラス
 * <p>
 * バージョンにより実装されるAPIが異なるため、各クラスで使用できるAPIが異なります。<br>
 * 
 */
public abstract class AbstractVersionService {

    /**
     * Keyed by the concrete subclass returned from getMyClass(); each value maps a class name with
     * its package prefix stripped to the API class, as built by ApiFinder.getClasses.
     */
    private static Map<Class<? extends AbstractVersionService>, Map<String, Class<? extends AbstractApi>>> sImplementedApis
            = new ConcurrentHashMap<Class<? extends AbstractVersionService>, Map<String, Class<? extends AbstractApi>>>();

    /**
     * Names are only ever added here, so repeated fetches accumulate names rather than replacing
     * them.
     */
    final Set<String> mRawMethodTypes = new HashSet<String>();

    /**
     * Unlike mRawMethodTypes, this set is replaced as a whole on each successful fetch.
     */
    protected Set<Class<? extends AbstractApi>> apiClasses = new HashSet<Class<? extends AbstractApi>>();

    private static final String API_GET_METHOD_TYPES = "getMethodTypes";

    private static final int TIMEOUT = 10000;

    private final String serviceUrl;

    private final RequestListener reqListener;

    /**
     * getMethodTypesの実施結果を受け付けるListener
     * 
     * 
     */
    public interface MethodTypesListener extends BaseListener {

        /**
         * getMethodTypesが完了したとき呼び出される<br>
         * getMethodTypesで取得したapiNamesからサービスに応じたAPIクラスが検索されています。<br>
         * 一致するAPI情報が存在した場合、サービス機能と、サポートしているAPIが一致するので、本メソッドでサービスの情報をアプリケーションが
         * 取得することができます。
         * 
         * @param clazz サービス
         */
        void onCompleted(Class<? extends AbstractVersionService> clazz);
    }

    /**
     * コンストラクタ<br>
     * 本クラスのAPIクラスが未登録の場合、APIパッケージ内のAPIクラスを登録します
     * 
     * @param core ScalarCoreのインスタンス
     * @param serviceUrl サービス固有のURL
     * @param requester リクエストを送信するリスナ
     */
    protected AbstractVersionService(ScalarCore core, String serviceUrl,
            RequestListener requester) {
        this.serviceUrl = serviceUrl;
        this.reqListener = requester;
        // getMyClass() and getApiPackageName() run during the superclass constructor, before
        // subclass field initializers, so they must not depend on subclass instance fields.
        if (!sImplementedApis.containsKey(getMyClass())) {
            sImplementedApis.put(getMyClass().asSubclass(AbstractVersionService.class),
                    ApiFinder.getClasses(getApiPackageName()));
        }
    }

    /**
     * 本クラスに対応する具象サブクラスのバージョンを返します
     * 
     * @return String 各バージョン番号の文字列をドットで繋いだもの
     */
    protected abstract String getVersion();

    /**
     * Package whose classes ApiFinder scans; the map keys are the class names with this prefix and
     * one following dot removed.
     */
    protected abstract String getApiPackageName();

    /**
     * 本クラスに対応する具象サブクラスのクラスオブジェクトを返します
     * 
     * @return 本クラスのクラスオブジェクト
     */
    protected abstract Class<?> getMyClass();

    /**
     * 本サービスがサポートするAPIリストを取得する（非同期）
     * アプリケーションではこのメソッドを利用しないようにしてください。このメソッドはScalarClient内部で利用されます。<br>
     * 取得に成功すると、内部のapiClassesにサポートするAPIが登録されます。<br>
     * 
     * @param listener getMethodTypesの実施結果を受け付けるListener
     */
    final void fetchMethodTypes(final MethodTypesListener listener) {
        // The version appears twice: once as the request version and once as the sole parameter,
        // so version "1.0" sends the param array ["1.0"].
        final RequestInfo size = new RequestInfo(serviceUrl, API_GET_METHOD_TYPES, getVersion(),
                TIMEOUT, AuthLevel.NONE, CallbackReceiver.WORKER);
        size.setParam(new JSONArray().put(getVersion()));

        ScalarListener l = new ScalarListener() {

            @Override
            public void onError(int errorCode) {
                listener.onFailure(errorCode);
            }

            @Override
            public void onResponse(JSONObject result) {
                /*
                 * getMethodTypesから返却される値を解析します 返却値はJSONArrayの要素列で実装されています
                 */

                try {
                    // Each element of "results" must itself be an array whose first item is the
                    // API name; a missing key or a malformed entry throws JSONException, which is
                    // reported as failure code 6.
                    JSONArray arr = result.getJSONArray("results");
                    Set<String> apiNames = new HashSet<String>();
                    for (int i = 0; i < arr.length(); ++i) {
                        JSONArray entry = arr.getJSONArray(i);
                        apiNames.add(entry.getString(0));
                    }
                    AbstractVersionService.this.mRawMethodTypes.addAll(apiNames);
                    AbstractVersionService.this.apiClasses = convertApiNameToClass(apiNames);

                    // The listener gets the concrete subclass, not this instance.
                    listener.onCompleted(getMyClass().asSubclass(AbstractVersionService.class));
                } catch (JSONException e) {
                    ScalarLogger.stackTrace(e);
                    listener.onFailure(6);
                }
            }
        };
        size.setListener(l);
        reqListener.addAsyncRequest(size);
    }

    /**
     * Each reported name is compared against every cached key ignoring case, so "getfoo" matches
     * the key "GetFoo"; names with no match are dropped, and an uncached subclass yields an empty
     * set.
     */
    final Set<Class<? extends AbstractApi>> convertApiNameToClass(Set<String> apiNames) {
        Set<Class<? extends AbstractApi>> result = new HashSet<Class<? extends AbstractApi>>();
        Map<String, Class<? extends AbstractApi>> implementedApiNames
                = sImplementedApis.get(getMyClass());
        if (implementedApiNames != null) {
            for (String v : apiNames) {
                for (String key : implementedApiNames.keySet()) {
                    if (v.compareToIgnoreCase(key) == 0) {
                        result.add(implementedApiNames.get(key));
                    }
                }
            }
            return result;
        }
        return result;
    }

    /**
     * Returns a copy, so callers cannot alter the stored set.
     */
    final Set<Class<? extends AbstractApi>> getMethodTypes() {
        return new HashSet<Class<? extends AbstractApi>>(apiClasses);
    }

    final Set<String> getRawMethodTypes() {
        return new HashSet<String>(mRawMethodTypes);
    }

}
