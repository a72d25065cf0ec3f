package app.soap;

/**
 * リクエストオブジェクトが持つべきメソッドを定義する。
 */
public interface SoapRequest {

    /**
     * RequestKindを返す。
     *
     * @return リクエストアクションの種別を返す。
     */
    RequestKind getServiceInfo();

    /**
     * リクエストオブジェクト自身が保持しているアクション引数を返す。
     *
     * @return アクションの引数。
     */
    String getArguments();

    /**
     * リクエストオブジェクト自身が保持しているActionNameを返す。
     *
     * @return アクションメソッド名
     */
    String getActionName();
}
