/*
 * Carries either a data value or an error, each wrapped in an Optional that is empty when the
 * value is null.
 */
package jp.obnotia.sscore.type;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 値またはエラーを任意の型で表現するクラスです。
 */
public final class Result {
    @NonNull
    public final Optional data;

    @NonNull
    public final Optional error;

    @NonNull
    public static Result failure(@NonNull Object error) {
        return new Result(null, error);
    }

    @NonNull
    public static Result success() {
        return new Result(null, null);
    }

    @NonNull
    public static Result success(@Nullable Object data) {
        return new Result(data, null);
    }

    public Result(Object data, Object error) {
        this.data = Optional.of(data);
        this.error = Optional.of(error);
    }

    /**
     * インスタンスが {@link #success(Object)} で生成されたものかどうかを判定します。
     *
     * @return {@link #error} の内包値が {@code null} の場合は {@code true}、 そうでない場合は {@code false}
     */
    public boolean isSuccess() {
        // Only the error decides the outcome and data is ignored, so a Result built with a
        // non-null error is a failure even if data is also set.
        return error.isEmpty();
    }
}
