package com.draratro.scalar.webapi.client;

import java.util.Set;

/**
 * サービスの情報を保持することが出来ます。
 * 
 */
public interface BaseServiceDefinition {

    /**
     * サービスを示す文字列
     * 
     * @return サービスを示す文字列
     */
    String getValue();

    /**
     * サービスクラスオブジェクトを取得します
     * 
     * @return サービスのクラスオブジェクト
     */
    Class<?> getServiceClass();

    /**
     * サービスのバージョン一覧を取得します
     * 
     * @return サービスのバージョン一覧
     */
    Set<String> getVersions();
}
