/*
 * Task built from loader settings and an Android Context; the constructor keeps neither.
 */
package com.draratro.csx.bda.actionlog.config;

import android.content.Context;

public class ConfigLoaderTask {

    public ConfigLoaderTask(ConfigLoaderSettings cls, Context context) {
    }

}
