/*
 * Finds API implementation classes by class name. findScalarLibClassNames opens the application's
 * APK as a dex file and lists the top-level classes whose names start with this class's package.
 * getClasses filters ScalarCore.getScalarClassNames() by a package prefix, loads each match, and
 * keeps only AbstractApi subclasses, keyed by their name without that prefix.
 */
package com.draratro.scalar.webapi.client;

import android.content.Context;

import dalvik.system.DexFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Scalar APIが含まれる各パッケージからAbstractApiの子クラスの情報を収集します.
 * 
 * Scalar WebAPIフレームワークでは、ユーザがサービスに対するAPIの実装を行う場合、AbstractApiクラスを継承して実装を行います。
 * このクラスでは与えられたパッケージの配下を対象にAPI実装クラスの探索を行います。
 * 
 */
class ApiFinder {

    /**
     * パッケージ名以下に存在するAbstractApiの具象クラスのクラスオブジェクトを取得します.
     * 
     * AbstractApiのサブクラスの情報を、パッケージ名を除いたクラス名とクラスオブジェクトのキーと値のペアで返します。
     * 
     * <pre>
     * Map<String, Class<? extends AbstractApi>> apis = ApiFinder.getClasses(MyService.class.getPackage().getName());
     * for (Map.Entry<String, Class<? extends AbstractApi>> api : apis.entrySet()) {
     *     api.getKey();
     * }
     * </pre>
     * 
     * @param packageName APIを取得したいパッケージ
     * @return APIの情報
     */
    static Map<String, Class<? extends AbstractApi>> getClasses(String packageName) {
        Map<String, Class<? extends AbstractApi>> array = new HashMap<String, Class<? extends AbstractApi>>();
        List<String> urls = ScalarCore.getScalarClassNames();
        // The extra 1 skips the dot. For example, package "x.api" with class "x.api.GetFoo" gives
        // the key "GetFoo", and a class in a subpackage keeps it, as in "sub.GetFoo".
        int prefixLength = packageName.length() + 1;
        for (String fullName : urls) {
            if (fullName.startsWith(packageName)) {
                try {
                    // Classes that fail to load or cast are skipped silently, so the map holds
                    // only what could actually be loaded.
                    if (AbstractApi.class.isAssignableFrom(Class.forName(fullName))) {

                        /*
                         * パッケージ名を除いたクラス名をキーとする
                         */
                        array.put(fullName.substring(prefixLength),
                                Class.forName(fullName).asSubclass(AbstractApi.class));
                    }
                } catch (ClassNotFoundException e) {
                } catch (ClassCastException e) {
                }
            }
        }
        return array;
    }

    /**
     * APKファイル内に含まれる本パッケージ配下のクラス名（内部クラスを除く）を返す
     * 
     * このAPIはscalar.libの初期化などを目的とするため、外部からの使用を考慮しません<br>
     * 
     * @param context アプリケーションコンテキスト（Activityを想定）
     * @return クラス名のリスト
     * @throws IOException DexFile生成時に発生する可能性があります
     */
    static List<String> findScalarLibClassNames(Context context) throws IOException {
        // sourceDir is the path of the installed APK whose dex entries are enumerated.
        String sourceDir = context.getApplicationInfo().sourceDir;
        DexFile dex = new DexFile(new File(sourceDir));
        try {
            List<String> scalarClassList = new ArrayList<String>();
            String dxClassName = ApiFinder.class.getPackage().getName();
            for (Enumeration<String> itr = dex.entries(); itr.hasMoreElements();) {
                String className = itr.nextElement();
                // Names containing "$" are nested or anonymous classes, so only top-level classes
                // are listed.
                if (className.startsWith(dxClassName) && className.contains("$") == false) {
                    scalarClassList.add(className);
                }
            }
            return scalarClassList;
        } finally {
            // Closed in finally so the dex file is released even when enumeration throws.
            dex.close();
        }
    }
}
