/*
 * Loads a configuration object for a class from a YAML resource on the system class path and keeps
 * it in a static map for the rest of the process. Only the first successful call for a class reads
 * and parses the resource; every later call returns the cached object. An empty resource yields a
 * no-argument instance.
 */
package com.draratro.csx.meta.commons.yaml;

import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.IOUtils;
import org.ho.yaml.Yaml;
import org.seasar.util.lang.StringUtil;

public class YamlContainer {
    /**
     * Keyed by class alone, so the suffix plays no part in the cache: after one load, get(type,
     * "x") and get(type) return the same object.
     */
    private static final Map<Class<?>, Object> container = new ConcurrentHashMap<Class<?>, Object>();

    public static <T> T get(Class<T> type) {
        return get(type, null);
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(Class<T> type, String suffix) {
        Object value = container.get(type);
        if (value != null) {
            return (T)value;
        }
        String name = type.getName();
        if (StringUtil.isNotEmpty(suffix)) {
            name += "-" + suffix;
        }
        // The name is the binary class name plus an optional suffix, e.g. a.b.Conf with suffix
        // test gives a.b.Conf-test.yml.
        name += ".yml";
        InputStream in = null;
        try {
            in = ClassLoader.getSystemClassLoader().getResourceAsStream(name);
            String config = IOUtils.toString(in);
            if (StringUtil.isEmpty(config)) {
                value = type.newInstance();
            }
            else {
                value = Yaml.loadType(config + "\n", type);
            }
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
        finally {
            IOUtils.closeQuietly(in);
        }
        if (value != null) {
            container.put(type, value);
        }

        return (T)value;
    }

    private YamlContainer() {
    }
}
