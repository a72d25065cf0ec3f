package com.draratro.csx.meta.entity.common;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.URLStreamHandler;
import java.util.Map;
import java.util.TreeMap;

public class ContentId implements Cloneable {

    private final static String PROTOCOL = "content";
    private static final String PREFIX = "?";
    private static final String SEPARATOR = "&";
    private static final String KEY_VALUE_SEPARATOR = "=";
    private static final String CAHARSET = "utf-8";

    private String supplier;
    /**
     * TreeMap keeps keys sorted, so toString emits parameters in key order regardless of insertion
     * order.
     */
    private Map<String, String> parameters = new TreeMap<String, String>();

    public ContentId(String supplier, Map<String, String> parameters) {
        this.supplier = supplier;
        this.parameters.putAll(parameters);
    }

    /**
     * Object.clone is shallow, so the copy shares this parameters map with the original.
     */
    public ContentId clone() throws CloneNotSupportedException {
        return (ContentId) super.clone();
    }

    public ContentId(String supplier, String key, String value) {
        this.supplier = supplier;
        this.parameters.put(key, value);
    }

    /**
     * Any parse failure, including a string with no query part, yields null instead of an
     * exception.
     */
    public static ContentId fromString(String value) {
        try {
            URL url = new URL(null, value, new ContentURLStreamHandler());

            String supplier = url.getHost();
            Map<String, String> parameters = new TreeMap<String, String>();

            String[] keyValues = url.getQuery().split(SEPARATOR);
            for (String keyValue : keyValues) {
                String[] kv = keyValue.split(KEY_VALUE_SEPARATOR);
                // Only pairs with exactly one = are kept: a=b=c and a= are dropped; keys are not
                // decoded.
                if (kv.length == 2) {
                    kv[1] = URLDecoder.decode(kv[1], CAHARSET);

                    if (kv[1].equals("null")) {
                        parameters.put(kv[0], null);
                    } else {
                        parameters.put(kv[0], kv[1]);
                    }
                }
            }

            return new ContentId(supplier, parameters);
        } catch (Exception e) {
            return null;
        }
    }

    public String getParameter(String name) {
        if (name == null) {
            return null;
        }
        return parameters.get(name);
    }

    public String getSupplier() {
        return supplier;
    }

    public void setParamter(String name, String value) {
        if (name == null) {
            return;
        }
        parameters.put(name, value);
    }

    public String toString() {
        StringBuilder query = new StringBuilder(PREFIX);
        try {
            for (String name : parameters.keySet()) {
                query.append(name + KEY_VALUE_SEPARATOR + URLEncoder.encode(String.valueOf(parameters.get(name)), CAHARSET)
                        + SEPARATOR);
            }
            // Drops the trailing &; with no parameters it removes the ? prefix instead, leaving an
            // empty query.
            query.deleteCharAt(query.length() - 1);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }

        try {
            return new URL(PROTOCOL, supplier, -1, query.toString(), new ContentURLStreamHandler()).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static class ContentURLStreamHandler extends URLStreamHandler {

        @Override
        public URLConnection openConnection(URL u) throws IOException {
            return null;
        }

    }
}
