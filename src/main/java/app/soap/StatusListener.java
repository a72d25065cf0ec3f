package app.soap;

import com.draratro.tvsideview.common.soap.SoapStatus;

/**
 * 処理結果のステータスを受け取るメソッドを定義する。
 */
public interface StatusListener {

    /**
     * 処理完了時にcallBackされるメソッド。
     *
     * @param status
     *            処理結果のステータスコード
     */
    public void onStatus(SoapStatus status);

}
