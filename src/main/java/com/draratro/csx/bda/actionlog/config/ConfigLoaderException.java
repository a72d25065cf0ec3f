/*
 * Exception for failures while loading configuration. It carries only a message, which is passed
 * straight to ActionLogException.
 */
package com.draratro.csx.bda.actionlog.config;

import com.draratro.csx.bda.actionlog.exception.ActionLogException;

/**
 * Configの読み込みに関して発出される例外
 * 
 *
 */
public class ConfigLoaderException extends ActionLogException {
    /**
     * 例外オブジェクトを生成する。
     * @param message 例外を表すメッセージ
     */
    public ConfigLoaderException(String message){
        super(message);
    }
}
