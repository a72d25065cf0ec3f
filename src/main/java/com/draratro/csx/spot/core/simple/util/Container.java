package com.draratro.csx.spot.core.simple.util;

import java.io.Serializable;

/**
 * <p>同じオブジェクト参照を共用するためのラッパ。<br>
 * このクラス自体のequals/hashCodeは既定（Object#equals/hashCode）がそのまま利用されるので、<br>
 * 用途に応じて使用者側で適切に実装すること。
 *
 * @param <T> 中身のオブジェクトの型
 */
public final class Container<T> implements Serializable {

    /**
     * <p>ラップする内容
     */
    private T mObj;

    /**
     * <p>コンストラクタ
     *
     * @param obj ラップするオブジェクト
     */
    public Container(final T obj) {
        // Null is stored as given. Every holder of this same instance sees a replacement made by
        // putContent.
        mObj = obj;
    }

    /**
     * <p>中身のオブジェクトを返す。
     *
     * @return 中身のオブジェクト
     */
    public T getContent() {
        return mObj;
    }

    /**
     * <p>中身のオブジェクトを置き換える
     *
     * @param obj 置き換えられるオブジェクト
     */
    public void putContent(final T obj) {
        mObj = obj;
    }

}
