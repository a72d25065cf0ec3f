/*
 * Loads the exception attribute yaml once, on first use, into a map keyed by simple class name,
 * and serves lookups for MetaException constructors and the category getters. Both get and getAll
 * trigger init, which loads under a class lock. A failed load leaves the flag false, so the next
 * call retries. getAll also instantiates each configured class reflectively and returns the
 * instances ordered by error code.
 */
package com.draratro.csx.meta.commons.exception.util;

import com.draratro.csx.meta.commons.exception.CsxException;
import com.draratro.csx.meta.commons.exception.MetaInternalException;
import com.draratro.csx.meta.commons.exception.base.MetaException;
import com.draratro.csx.meta.commons.json.JSON;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.IOUtils;
import org.ho.yaml.Yaml;

/**
 * 例外クラス名ごとの属性をyamlから読み込んで保持する。
 */
public class MetaExceptionContainer {

    /**
     * getAll joins this prefix with each yaml key, so only classes directly in this package are
     * found. Keys for classes elsewhere, such as the base subpackage, end in
     * ClassNotFoundException and are skipped.
     */
    private static final String path = "com.draratro.csx.meta.commons.exception.";

    private static volatile Map<String, MetaExceptionConfig> container;

    /**
     * Set true only after every entry is stored; it is read without the lock as the fast path of a
     * double-checked init.
     */
    public static volatile Boolean initialized = false;

    /**
     * 引数のクラスに対応する属性が設定されたBeanを返す
     *
     * @param c
     *            MetaExceptionを継承するクラス
     */
    public static MetaExceptionConfig get(@SuppressWarnings("rawtypes") final Class c) {
        if (initialized == false) {
            init();
        }

        // Keys are simple names, so classes with the same simple name in different packages share
        // one entry.
        final String className = c.getSimpleName();
        final MetaExceptionConfig value = container.get(className);

        if (value == null) {
            throw new MetaInternalException();
        }

        return value;
    }

    /**
     * 保持している全ての例外クラスを返す。
     */
    public static List<MetaException> getAll() {
        if (initialized == false) {
            init();
        }

        final List<MetaException> allList = new ArrayList<MetaException>();

        for (final String key : container.keySet()) {
            MetaException val = null;
            try {
                final ClassLoader systemClassLoader = ClassLoader.getSystemClassLoader();
                final Class<?> cls = systemClassLoader.loadClass(path + key);

                // 最後に失敗したインスタンス生成の例外
                Throwable error;
                // Constructors are tried in order: no-argument, then (String), then (String,
                // String), then (Exception). The first success is used, and error keeps the latest
                // failure for the report below.
                try {
                    val = (MetaException) cls.newInstance();
                    error = null;
                } catch (InstantiationException | IllegalAccessException | NullPointerException t) {
                    error = t;
                }
                if (val == null) {
                    try {
                        val = (MetaException) cls.getConstructor(String.class).newInstance("XXX");
                    } catch (InstantiationException | IllegalAccessException | NullPointerException | NoSuchMethodException e) {
                        error = e;
                    }
                }
                if (val == null) {
                    try {
                        val = (MetaException) cls.getConstructor(new Class[] { String.class, String.class }).newInstance("XXX", "YYY");
                    } catch (InstantiationException
                            | IllegalAccessException
                            | NullPointerException
                            | NoSuchMethodException e) {
                        error = e;
                    }
                }
                if (val == null) {
                    try {
                        val = (MetaException) cls.getConstructor(new Class[] { Exception.class }).newInstance(new Exception());
                    } catch (InstantiationException
                            | IllegalAccessException
                            | NullPointerException
                            | NoSuchMethodException e) {
                        error = e;
                    }
                }
                // All attempts failed for a class that exists, so it is reported on standard
                // output and left out of the result.
                if (val == null) {
                    System.out.println(key + "is not found.");
                    if (error != null) {
                        error.printStackTrace();
                    }
                }

            } catch (InvocationTargetException | ClassNotFoundException e1) {
                System.out.println(key + " cannot be created. It maybe no problem.");
            }
            if (val != null) {
                allList.add(val);
            }
        }
        // Error codes are fixed-width, so string order matches numeric order; for example,
        // MERR-001023 sorts before MERR-002001.
        Collections.sort(allList, new MetaExceptionComparator());
        return allList;
    }

    public static void init() {
        // The flag is re-checked under the class lock so that concurrent first callers load the
        // file only once.
        synchronized (MetaExceptionContainer.class) {
            if (initialized == false) {
                loadConfigFile();
            }
        }
    }

    /**
     * configファイルの読み込みおよびcontainerへの保持
     */
    private static void loadConfigFile() {
        // The resource name is the bean's full class name plus .yml, looked up from the class
        // loader root, so the dots are part of the file name rather than folders.
        final String masterName = MetaExceptionConfig.class.getName() + ".yml";

        InputStream is = null;

        try {
            // Each attempt starts from a new map, so a retry never sees entries left by an earlier
            // partial load.
            container = new ConcurrentHashMap<String, MetaExceptionConfig>();
            final ClassLoader systemClassLoader = ClassLoader.getSystemClassLoader();

            is = systemClassLoader.getResourceAsStream(masterName);
            final Map<String, Object> configMap = Yaml.loadType(is, new HashMap<String, Object>().getClass());

            for (final Map.Entry<String, Object> entry : configMap.entrySet()) {
                // Encoding the generic yaml value and decoding it again maps the entry onto the
                // bean; keys without a matching field are ignored by the JSON mapper.
                final MetaExceptionConfig config = JSON.decode(JSON.encode(entry.getValue()), MetaExceptionConfig.class);
                container.put(entry.getKey(), config);
            }
            initialized = true;
        } catch (final Exception e) {
            // Any failure while loading becomes CsxException and leaves init to be retried on the
            // next lookup.
            initialized = false;
            throw new CsxException("ECSX0015", e);
        } finally {
            IOUtils.closeQuietly(is);
        }
    }

    public static class MetaExceptionComparator implements Comparator<MetaException> {

        @Override
        public int compare(final MetaException a, final MetaException b) {
            if (a != null) {
                return a.getErrorCode().compareTo(b.getErrorCode());
            }
            if (b != null) {
                return b.getErrorCode().compareTo(null);
            }
            return 0; // a == b
        }
    }
}
