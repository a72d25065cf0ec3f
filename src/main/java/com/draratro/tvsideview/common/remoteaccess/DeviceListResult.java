/*
 * Pairs a total count with a list of string items; both are final fields set only by the
 * constructor.
 */
package com.draratro.tvsideview.common.remoteaccess;

import java.util.List;

/**
 * リスト取得結果をまとめたクラス
 */
public class DeviceListResult {
    public final long total;
    public final List<String> items;

    public DeviceListResult(long total, List<String> items) {
        this.total = total;
        this.items = items;
    }
}
