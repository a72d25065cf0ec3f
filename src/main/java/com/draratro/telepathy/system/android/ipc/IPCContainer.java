/*
 * A string-keyed map, serialized whole as the body of every request and reply frame. Callers read
 * it through a get that returns null for absent keys.
 */
package com.draratro.telepathy.system.android.ipc;

import java.io.Serializable;
import java.util.HashMap;

/*
 * Telepathyライブラリ⇔サービス間のIPC通信のためのクラス
 * HashMapを継承。
 */
public class IPCContainer extends HashMap<String, Object> implements Serializable
{
    private static final long serialVersionUID = 1L;

    //***** (コンストラクタ)
    public IPCContainer()
    {
        super();
    }

    //***** 値の読み出し
    // 引数　:key    取得するキー
    // 返値　:Object キーに対応した値
    // 備考　:キーに対応した値がない場合はnullが返る。要素の格納はput()メソッドに任せる。
    public Object get(String key)
    {
        // A key stored with a null value and a key that is absent both give null, so callers
        // cannot tell the two apart.
        if (super.containsKey(key))
        {
            return super.get(key);
        }
        else
        {
            return null;
        }
    }
}
