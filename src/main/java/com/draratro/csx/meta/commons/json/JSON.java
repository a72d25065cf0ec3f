/*
 * Wraps Jackson behind static encode and decode calls that share one reader and writers configured
 * by createMapper. That configuration ignores unknown properties, omits nulls, uses an English
 * locale and formats dates in UTC. Every createMapper call replaces those shared instances, so
 * registered modules and subtypes reach encode and decode only through such a call.
 */
package com.draratro.csx.meta.commons.json;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.fasterxml.jackson.databind.jsontype.NamedType;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

/**
 * Utilities for JSON handling
 */
public class JSON {

    /**
     * DateFormat
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    private static Set<NamedType> subtypes = null;

    private static com.fasterxml.jackson.databind.Module module = null;

    /**
     * Initializers run in order while subtypes and module are still null, and each createMapper
     * call reassigns all three fields. After class loading, all of them therefore come from the
     * third mapper built.
     */
    private static ObjectReader reader = JSON.createMapper().reader();

    private static ObjectWriter writer = JSON.createMapper().writer();

    private static ObjectWriter writerWithoutAnnotations = JSON.createMapper()
            .disable(MapperFeature.USE_ANNOTATIONS).writer();

    /**
     * JSON形式の文字列をクラスへ変換する
     *
     * @param json
     *            JSON形式の文字列
     * @param clazz
     *            クラス
     * @return クラスオブジェクト
     */
    public static <T> T decode(final String json, final Class<T> clazz) {
        ObjectReader r = JSON.reader;
        // withType returns a new reader, so the shared one stays untyped for other callers.
        r = r.withType(clazz);
        try {
            // Any parse or mapping failure, checked or not, is rethrown wrapped in
            // RuntimeException.
            return r.readValue(json);
        } catch (final Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * クラスのインスタンスをJSON形式の文字列へ変換する
     *
     * @param o
     *            クラス
     * @return JSON形式の文字列
     */
    public static String encode(final Object o) {
        try {
            // Failures reach callers wrapped twice: the inner call already wraps in
            // RuntimeException, and this catch wraps that again.
            return JSON.encode(o, false);
        } catch (final Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * クラスのインスタンスをJSON形式の文字列へ変換する
     *
     * @param o
     *            クラス
     * @param pretty
     *            改行付加
     * @return JSON形式の文字列
     */
    public static String encode(final Object o, final boolean pretty) {
        ObjectWriter w = JSON.writer;
        if (pretty) {
            // Pretty printing uses a new writer instance, so the shared writer keeps compact
            // output.
            w = w.withDefaultPrettyPrinter();
        }
        try {
            return w.writeValueAsString(o);
        } catch (final Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * JSON形式の文字列をクラスへ変換する
     *
     * @param json
     *            JSON形式の文字列
     * @param typeRef
     *            クラスタイプ情報
     * @return クラスオブジェクト
     */
    public static <T> T decode(final String json, final TypeReference<T> typeRef) {
        ObjectReader r = JSON.reader;
        r = r.withType(typeRef);
        try {
            return r.readValue(json);
        } catch (final Exception e) {
            throw new RuntimeException(e);
        }
    }

    private JSON() {
    }

    /**
     * ObjectMapperを生成する。
     */
    public static ObjectMapper createMapper() {
        final ObjectMapper mapper = new ObjectMapper();
        if (subtypes != null) {
            for (final NamedType subtype : subtypes) {
                mapper.registerSubtypes(subtype);
            }
        }
        if (module != null) {
            mapper.registerModule(module);
        }

        // Input with properties the target class lacks is accepted, and those properties are
        // dropped.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        mapper.disable(MapperFeature.SORT_PROPERTIES_ALPHABETICALLY);

        // Properties whose value is null are left out of the written JSON.
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);

        mapper.setLocale(Locale.US);

        // The Z in the pattern is quoted literal text and carries no offset, so dates match it
        // only because the mapper's time zone is set to UTC here.
        mapper.setDateFormat(new SimpleDateFormat(DATE_FORMAT, Locale.US)).setTimeZone(
                TimeZone.getTimeZone("UTC"));

        JSON.reader = mapper.reader();
        JSON.writer = mapper.writer();
        // disable is applied to a copy, so the returned mapper and the reader and writer built
        // just above keep annotations.
        JSON.writerWithoutAnnotations = mapper.copy().disable(MapperFeature.USE_ANNOTATIONS).writer();

        return mapper;
    }

    /**
     * JacksonのAnnotation設定を使わない設定で、クラスのインスタンスをJSON形式の文字列へ変換する。
     * JSON形式の文字列と、クラスの各フィールド名は同一である。
     *
     * @param o
     *            クラス
     * @return JSON形式の文字列
     */
    public static String encodeWithoutAnnotations(final Object o) {
        try {
            return JSON.writerWithoutAnnotations.writeValueAsString(o);
        } catch (final Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The module is only stored here; mappers, and so encode and decode, pick it up on the next
     * createMapper call.
     */
    public static void registerModule(final com.fasterxml.jackson.databind.Module module) {
        JSON.module = module;
    }

    /**
     * Like the module, the subtypes are applied only by mappers created after this call.
     */
    public static void registerSubtypes(final Set<NamedType> subtypes) {
        JSON.subtypes = subtypes;
    }

}
