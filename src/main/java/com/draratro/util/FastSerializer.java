/*
 * Turns objects of type T into bytes and back. All instances share one FST configuration, which is
 * created on first use.
 */
package com.draratro.util;

import com.draratro.sel.espresso.model.TrendsSnsDetail;
import com.draratro.sel.espresso.model.TrendsVodDetail;
import com.draratro.sel.espresso.model.TrendsVodLinks;

import org.nustaq.serialization.FSTConfiguration;

/* *
 * FST を使った高速シリアライザ。
 * シリアライズされたオブジェクトは移植性が保証されない。
 * */
public class FastSerializer<T> {

    private static FSTConfiguration sFSTConf;

    /**
     * Synchronized so that concurrent first calls build the costly configuration only once; later
     * calls return at the null check.
     */
    public static synchronized void initialize() {
        // synchronized for thread safety, large initialization only once !
        if (sFSTConf != null) {
            return;
        }
        FSTConfiguration conf = FSTConfiguration.createDefaultConfiguration();
        // pre-register to speed up
        conf.registerClass(TrendsSnsDetail.class, TrendsVodDetail.class, TrendsVodLinks.class);
        sFSTConf = conf;
    }

    public T deserialize(byte[] bytes) {
        if (sFSTConf == null) {
            initialize();
        }
        // Unchecked cast: if the bytes hold some other type, a ClassCastException is thrown where
        // the caller uses the result.
        return (T) sFSTConf.asObject(bytes);
    }

    public byte[] serialize(T obj) {
        if (sFSTConf == null) {
            initialize();
        }
        return sFSTConf.asByteArray(obj);
    }
}
