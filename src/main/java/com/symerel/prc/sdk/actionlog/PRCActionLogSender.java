package com.symerel.prc.sdk.actionlog;

import android.content.Context;

/**
 * PRC SDK interface for action log sending.
 * Implements behavior of sending application and manual action log for PRC server.<br><br>
 */
public abstract class PRCActionLogSender {

    /**
     * Constructor.
     * @param application_name     name of the application
     * @param appKey               key of the application
     * @param appSecret            secret code of the application
     */
    public PRCActionLogSender(String application_name, String appKey, String appSecret) {
        // All sender instances delegate to one shared implementation object, so the application
        // name and keys from each new instance go to that same object.
        PRCActionLogSenderImpl.getInstance().initialize(application_name, appKey, appSecret);
    }

    /**
     * Send action log
     * @param context				context of the application
     * @param actionType			type of the user action
     * @param actionName			name of the action
     */
    public void sendAction(Context context, int actionType, String actionName) {
        // Delegates to the shared implementation; the values given to the constructor are not
        // passed again here.
        PRCActionLogSenderImpl.getInstance().sendAction(context, actionType, actionName);
    }

}
