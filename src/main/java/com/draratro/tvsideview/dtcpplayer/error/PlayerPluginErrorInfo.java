/*
 * Holds an error's type together with the code and category it was created with, plus a current
 * code and category that start equal to those originals and can later be changed through setters
 * while the originals stay final.
 */
package com.draratro.tvsideview.dtcpplayer.error;

import com.draratro.tvsideview.dtcpplayer.error.PlayerPluginErrorConstants.PlayerPluginErrorType;

public class PlayerPluginErrorInfo {

    public final int category;

    public final int code;

    public final PlayerPluginErrorType errorType;

    /**
     * currentCode and currentCategory are the only mutable pair; the constructor seeds them from
     * code and category, so getCurrentCode equals getCode until setCurrentCode is called.
     */
    public int currentCode;
    public int currentCategory;

    public PlayerPluginErrorInfo(PlayerPluginErrorType errorType, int code, int category) {
        this.errorType = errorType;
        this.code = code;
        this.category = category;
        this.currentCode = code;
        this.currentCategory = category;
    }

    public int getCategory() {
        return category;
    }

    public int getCurrentCategory() {
        return currentCategory;
    }

    public PlayerPluginErrorType getErrorType() {
        return errorType;
    }

    public int getCode() {
        return code;
    }

    public int getCurrentCode() {
        return currentCode;
    }

    public void setCurrentCategory(int currentCategory) {
        this.currentCategory = currentCategory;
    }

    public void setCurrentCode(int currentCode) {
        this.currentCode = currentCode;
    }

}
