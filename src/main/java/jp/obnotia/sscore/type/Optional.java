package jp.obnotia.sscore.type;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

/**
 * Holds one untyped value, so callers cast what they take out. Present means non-null, and
 * Optional.of(null) equals empty().
 */
@SuppressWarnings("rawtypes")
public final class Optional {
    /**
     * Checked, so every unwrap caller must handle absence. forced() throws NullPointerException
     * instead.
     */
    public static final class NotPresentException extends Exception {

    }

    public interface Initializer {
        /**
         * 任意の値を初期化します。
         *
         * @return 任意の値
         */
        @Nullable
        public Object init();
    }

    public interface Mapper {
        /**
         * 任意の値をマッピングします。
         *
         * @param value 元の値
         * @return マッピングした値
         */
        @Nullable
        public Object map(@NonNull Object value);
    }

    public interface FlatMapper {
        /**
         * {@link Optional} に内包する任意の値をマッピングします。
         * <p>
         * {@link Optional#map(Mapper)} との違いは返り値で、
         * 任意の値ではなく {@link Optional} を返します。
         *
         * @param value 元の値
         * @return マッピングした値
         */
        @Nullable
        public Optional map(@NonNull Object value);
    }

    public interface Consumer {
        /**
         * 任意の値を利用します。
         *
         * @param value 値
         */
        public void accept(@NonNull Object value);
    }

    /**
     * {@link Optional} からその内包値を取り出します。
     *
     * @return 内包値（内包値が {@code null} の場合は例外）
     */
    @NonNull
    public static Object forced(@Nullable Object value) {
        if (value == null) {
            throw new NullPointerException();
        }

        // Opens only one level. An Optional holding another Optional returns the inner Optional.
        if (value instanceof Optional) {
            return ((Optional) value).forced();
        }

        return value;
    }

    /**
     * 指定した値が {@code null} かどうかを判定します。
     * <p>
     * {@link Optional} が渡された場合は、その内包値が {@code null} かどうかを返します。
     *
     * @param value 値
     * @return 値が {@code null} の場合は {@code true}、 そうでない場合は {@code false}
     */
    public static boolean isEmpty(@Nullable Object value) {
        return !isPresent(value);
    }

    /**
     * 指定した値が {@code null} でないかどうかを判定します。
     * <p>
     * {@link Optional} が渡された場合は、その内包値が {@code null} かどうかを返します。
     *
     * @param value 値
     * @return 値が {@code null} でない場合は {@code true}、 そうでない場合は {@code false}
     */
    public static boolean isPresent(@Nullable Object value) {
        if (value == null) {
            return false;
        }

        // An empty Optional counts as absent, like null. Any other non-null object is present.
        if (value instanceof Optional) {
            return ((Optional) value).isPresent();
        }

        return true;
    }

    /**
     * {@link Optional} からその内包値を取り出します。
     *
     * @param value 任意の値
     * @return 内包値
     */
    @Nullable
    public static Object maybe(@Nullable Object value) {
        if (value == null) {
            return null;
        }

        if (value instanceof Optional) {
            return ((Optional) value).maybe();
        }

        return value;
    }

    /**
     * 指定した任意の値を {@link Optional} に変換します。
     *
     * @param initializer 任意の値を初期化する {@link Initializer}
     * @return {@link Optional}
     */
    @NonNull
    public static Optional of(@NonNull Initializer initializer) {
        // Any Exception thrown by init() becomes empty(), as does a null result.
        try {
            Object value = initializer.init();

            return Optional.of(value);
        } catch (Exception e) {
            return Optional.empty();
        }
    }

    /**
     * {@link Optional} からその内包値を取り出します。
     *
     * @param value        任意の値
     * @param defaultValue デフォルトの値
     * @return 内包値、 もしくはデフォルトの値
     */
    @NonNull
    public static Object orElse(@Nullable Object value, @NonNull Object defaultValue) {
        if (value == null) {
            return defaultValue;
        }

        // A present Optional gives its value and an empty one the default. A plain object is
        // returned as is.
        if (value instanceof Optional) {
            return ((Optional) value).orElse(defaultValue);
        }

        return value;
    }

    /**
     * {@link Optional} からその内包値を取り出します。
     *
     * @return 内包値（内包値が {@code null} の場合は例外）
     * @throws NotPresentException 内包値が {@code null} の場合
     */
    @NonNull
    public static Object unwrap(@Nullable Object value) throws NotPresentException {
        if (value == null) {
            throw new NotPresentException();
        }

        // Opens only one level, so a nested Optional comes back still wrapped.
        if (value instanceof Optional) {
            return ((Optional) value).unwrap();
        }

        return value;
    }

    @NonNull
    public static Optional empty() {
        return new Optional(null);
    }

    /**
     * Passing an Optional nests it rather than flattening it.
     */
    @NonNull
    public static Optional of(@Nullable Object value) {
        return new Optional(value);
    }

    public final Object value;

    public Optional(Object value) {
        this.value = value;
    }

    /**
     * {@link Optional} からその内包値を取り出します。
     *
     * @return 内包値（内包値が {@code null} の場合は例外）
     */
    @NonNull
    public Object forced() {
        // Throws NullPointerException when empty. Use it only after presence is known.
        return Objects.requireNonNull(value);
    }

    /**
     * 内包値が {@code null} かどうかを判定します。
     *
     * @return 内包値が {@code null} の場合は {@code true}、 そうでない場合は {@code false}
     */
    public boolean isEmpty() {
        return value == null;
    }

    /**
     * 内包値が {@code null} でないかどうかを判定します。
     *
     * @return 内包値が {@code null} でない場合は {@code true}、 そうでない場合は {@code false}
     */
    public boolean isPresent() {
        return value != null;
    }

    /**
     * {@link Optional} からその内包値を取り出します。
     *
     * @return 内包値
     */
    @Nullable
    public Object maybe() {
        return value;
    }

    /**
     * 内包値が {@code null} でない場合は内包値を、 そうでない場合は指定した値を返します。
     *
     * @param defaultValue デフォルトの値
     * @return 内包値、 もしくはデフォルトの値
     */
    @NonNull
    public Object orElse(@NonNull Object defaultValue) {
        if (value != null) {
            return value;
        }

        return defaultValue;
    }

    /**
     * {@link Optional} からその内包値を取り出します。
     *
     * @return 内包値
     * @throws NotPresentException 内包値が {@code null} の場合
     */
    @NonNull
    public Object unwrap() throws NotPresentException {
        if (value == null) {
            throw new NotPresentException();
        }

        return value;
    }

    /**
     * 内包値を任意の値にマッピングします。
     *
     * @param mapper {@link Mapper}
     * @return マッピング後の {@link Optional}
     */
    @NonNull
    public Optional map(@NonNull Mapper mapper) {
        if (value == null) {
            return Optional.empty();
        }

        // A mapper that returns null yields empty, since of(null) is empty.
        return Optional.of(mapper.map(value));
    }

    /**
     * 内包値を {@link Optional} にマッピングします。
     *
     * @param mapper {@link FlatMapper}
     * @return マッピング後の {@link Optional}
     */
    @NonNull
    public Optional flatMap(@NonNull FlatMapper mapper) {
        if (value == null) {
            return Optional.empty();
        }

        Optional newOptional = mapper.map(value);
        // A FlatMapper returning null is treated as empty, so callers never receive null.
        if (newOptional == null) {
            return Optional.empty();
        }

        return newOptional;
    }

    /**
     * 内包値が {@code null} でない場合は {@link Consumer} で内包値を利用します。
     *
     * @param consumer {@link Consumer}
     */
    public void ifPresent(@NonNull Consumer consumer) {
        if (value == null) {
            return;
        }

        consumer.accept(value);
    }

    /**
     * 内包値が {@code null} でない場合は {@link Consumer} に内包値を渡し、 {@code null} の場合は {@link Runnable} を実行します。
     *
     * @param consumer {@link Consumer}
     * @param runnable {@link Runnable}
     */
    public void ifPresentOrElse(@NonNull Consumer consumer, @NonNull Runnable runnable) {
        if (value == null) {
            runnable.run();

            return;
        }

        consumer.accept(value);
    }

    /**
     * 内包値を {@link #toString()} します。
     *
     * @return 文字列
     */
    @NonNull
    @Override
    public String toString() {
        if (value == null) {
            return "Optional.empty";
        }

        return "Optional(" + value + ")";
    }
}
