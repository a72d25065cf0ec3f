/*
 * Base for all configured exceptions. The constructor looks up the concrete class's yaml entry
 * through MetaExceptionContainer and fixes the error code, the formatted message and the log level
 * once. The getters then return these values, and subclasses supply only the category code.
 */
package com.draratro.csx.meta.commons.exception.base;

import com.draratro.csx.meta.commons.exception.util.MetaExceptionConfig;
import com.draratro.csx.meta.commons.exception.util.MetaExceptionContainer;
import com.draratro.csx.meta.commons.exception.util.MetaLogger;

import java.text.MessageFormat;

/**
 * Metaで発生する例外の基底クラス<br>
 * 例外クラスの属性はMetaExceptionContainerが読み込むyamlに、以下の形式で記載する<br>
 *
 * <pre>
 * 例外クラス名:
 *  errorCode: 数字3桁
 *  status: ステータスコード
 *  message: メッセージ、変数は{数字}の形式で記載
 *  logLevel: 例外発生時に出力するログレベル。debug/info/warn/error/fatalのいずれかの文字列で記載
 *  categoryCode: カテゴリ番号、数字3桁
 *  description: 例外の解説
 * </pre>
 *
 * @see MetaExceptionContainer
 */
public abstract class MetaException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private String errorCode;

    private String errorMessage;

    private MetaLogger.LogLevel logLevel;

    public MetaException(final Object[] args) {
        this(args, null);
    }

    public MetaException(final Object[] args, final Throwable t) {
        super(t);

        final MetaExceptionConfig matchedMetaErrorBean = MetaExceptionContainer.get(this.getClass());

        // Category and error number are each zero-padded to three digits, so category 1 and error
        // 23 give MERR-001023. getCategoryCode runs during construction, so overrides must not
        // read instance fields.
        errorCode = String.format("MERR-%1$03d%2$03d", getCategoryCode(), matchedMetaErrorBean.errorCode);
        errorMessage = MessageFormat.format(matchedMetaErrorBean.message, args);
        // This is null when the yaml logLevel is not one of the five lowercase names.
        logLevel = matchedMetaErrorBean.getLogLevelFromString();
    }

    public abstract Integer getCategoryCode();

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public MetaLogger.LogLevel getLogLevel() {
        return logLevel;
    }
}
