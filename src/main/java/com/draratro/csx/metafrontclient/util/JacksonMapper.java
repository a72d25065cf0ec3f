/*
 * Converts between JSON text and objects of one fixed class, and copies the top-level values of a
 * flat JSON object into an Atom by key. Every conversion uses the ObjectMapper from the single
 * MapperCommon instance. That mapper is built on first use, ignores unknown properties when
 * reading and leaves null fields out when writing. Failures are logged and become a null result,
 * or, for load, no change at all.
 */
package com.draratro.csx.metafrontclient.util;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

public class JacksonMapper<T> {

    /**
     * Target class for deserialize; it is fixed at construction, so each JacksonMapper reads only
     * one type.
     */
    protected final Class<T> typeParameterClass;

    public JacksonMapper(Class<T> type) {
        this.typeParameterClass = type;
    }

    /**
     * Returns null both for null input and for any parse, mapping or I/O failure, so callers
     * cannot tell bad JSON from no JSON.
     */
    public T deserialize(String json) {
        T info = null;
        if (json != null) {
            try {
                ObjectMapper mapper = MapperCommon.getInstance().getMapper();
                info = mapper.readValue(json, typeParameterClass);
            } catch (JsonParseException e) {
                DevLog.stackTrace(e);
            } catch (JsonMappingException e) {
                DevLog.stackTrace(e);
            } catch (IOException e) {
                DevLog.stackTrace(e);
            }
        }
        return info;
    }

    /**
     * Returns null for null input or when Jackson cannot write the object; fields whose value is
     * null are left out of the output.
     */
    public String serialize(T info) {
        String result = null;
        if (info != null) {
            try {
                ObjectMapper mapper = MapperCommon.getInstance().getMapper();
                result = mapper.writeValueAsString(info);
            } catch (JsonProcessingException e) {
                DevLog.stackTrace(e);
            }
        }
        return result;
    }

    /**
     * インスタンスの持っている属性を復元する際に使用します。
     *
     * @param atom
     *            インスタンス
     * @param json
     *            データ
     */
    public static void load(Atom<?> atom, String json) {
        // Only String, Integer, Float, Double (as float) and Boolean values are copied into the atom; null values,
        // nested maps, lists and other number types such as Long are skipped.
        if (atom != null && json != null) {
            ObjectMapper mapper = MapperCommon.getInstance().getMapper();
            Map<String, Object> data = null;
            try {
                // XXX JavaDoc(If a JSON integer is outside the range of Java's
                // int, long, or BigInteger, it's stored as a double.)
                data = mapper.readValue(json, new TypeReference<Map<String, Object>>() {
                });
            } catch (JsonParseException e) {
                DevLog.stackTrace(e);
            } catch (JsonMappingException e) {
                DevLog.stackTrace(e);
            } catch (IOException e) {
                DevLog.stackTrace(e);
            }
            // data stays null after any failure above, so malformed JSON leaves the atom untouched
            // instead of partly filled.
            if (data != null) {
                Set<String> keySet = data.keySet();
                for (String key : keySet) {
                    Object value = data.get(key);
                    if (value != null) {
                        if (value instanceof String) {
                            atom.putString(key, (String)value);
                        } else if (value instanceof Integer) {
                            atom.putInt(key, (Integer)value);
                        } else if (value instanceof Float || value instanceof Double) {
                            // Doubles are narrowed to float, so precision is lost, and values
                            // beyond float range, such as 1e300, become Infinity.
                            atom.putFloat(key, ((Number)value).floatValue());
                        } else if (value instanceof Boolean) {
                            atom.putBoolean(key, (Boolean)value);
                        }
                    }
                }
            }
        }
    }

    // Inner classes.

    /**
     * Lazily created, shared ObjectMapper holder.
     */
    public static class MapperCommon {

        MapperCommon() {
            // Nothing is done.
        }

        /**
         * LazyHolder is initialized only when first touched here, so the single instance is
         * created on the first call, and JVM class initialization keeps that creation thread-safe.
         */
        public static MapperCommon getInstance() {
            return MapperCommon.LazyHolder.sINSTANCE;
        }

        private ObjectMapper mapper = null;

        /**
         * Synchronized so that concurrent first calls build one mapper, and no thread receives it
         * before both settings below are applied.
         */
        public synchronized ObjectMapper getMapper() {
            if (mapper == null) {
                mapper = new ObjectMapper();
                // Without this, JSON carrying fields the target class lacks would throw
                // JsonMappingException, and deserialize would return null.
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
            }
            return mapper;
        }

        private static class LazyHolder {

            public static final MapperCommon sINSTANCE = new MapperCommon();

            private LazyHolder() {
                // Nothing is done.
            }

        }

    }

}
