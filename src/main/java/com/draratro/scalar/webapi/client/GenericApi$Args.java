package com.draratro.scalar.webapi.client;

/**
 * 汎用APIに渡すパラメータを保持
 * <p>
 * 汎用APIを発行するときに必須となるパラメータや、オプション項目を保持します。
 * 
 */
public class GenericApi$Args {
    /**
     * The defaults, 10000 ms and PRIVATE, are the values the setters' docs promise when a setter
     * is not called.
     */
    int timeout = 10000;

    AuthLevel authLevel = AuthLevel.PRIVATE;

    final String api;

    final String service;

    final Class<? extends AbstractRootService> serviceClass;

    final String version;

    /**
     * 汎用APIのパラーメータ設定<br>
     * タイムアウトはsetTimeout()で設定できます。<br>
     * AuthLevelはsetAuthLevel()で設定できます。
     * <p>
     * サービスタイプ、APIネーム、バージョンとを渡します。
     * 
     * <pre>
     * final String api = "[APIネーム]";
     * final BaseServiceDefinition service = [サービス定義];
     * final String version = [バージョン]
     * GenericApi$Args gen = new GenericApi$Args(api, service, version);
     * </pre>
     * 
     * @param api APIネーム
     * @param service サービスタイプ
     * @param version バージョン
     */
    public GenericApi$Args(String api, BaseServiceDefinition service, String version) {
        // All three are checked before any field is set; the exception carries no message.
        if (api == null || service == null || version == null) {
            throw new NullPointerException();
        }
        this.api = api;
        this.service = service.getValue();
        // asSubclass throws ClassCastException if the definition's class does not extend
        // AbstractRootService.
        this.serviceClass = service.getServiceClass().asSubclass(AbstractRootService.class);
        this.version = version;
    }

    /**
     * AuthLevelを設定します。<br>
     * 省略した場合、AuthLevel.PRIVATEが使用されます。
     * 
     * @param authLevel 使用するAuthLevel
     * @return 当該インスタンス
     */
    public GenericApi$Args setAuthLevel(AuthLevel authLevel) {
        // Stored as given, with no null check.
        this.authLevel = authLevel;
        return this;
    }

    /**
     * タイムアウトを設定します。<br>
     * 省略した場合、10000ミリ秒が使用されます。
     * 
     * @param timeout 時間の単位はミリ秒
     * @return 当該インスタンス
     */
    public GenericApi$Args setTimeout(int timeout) {
        // No range check: zero or negative values are stored as given.
        this.timeout = timeout;
        return this;
    }
}
