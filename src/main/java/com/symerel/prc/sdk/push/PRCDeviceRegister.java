package com.symerel.prc.sdk.push;

import android.content.Context;

import com.symerel.prc.sdk.attribute.IPRCAttributeRegisterCallback;

/**
 * PRC SDK interface for device register.
 * Registers this client device to GCM and to the PRC server.<br><br>
 */
public abstract class PRCDeviceRegister {

    private String sender_id = null;

    private String prc_host = null;

    private String secretKey = null;

    private boolean forceRegister = false;

    /**
     * Constructor.
     * @param sender_id            "Sender Id" of GCM
     * @param prc_host             host of the PRC server
     * @param secretKey            secret used to sign requests to the PRC server
     */
    public PRCDeviceRegister(String sender_id, String prc_host, String secretKey) {
        this.sender_id = sender_id;
        this.prc_host = prc_host;
        this.secretKey = secretKey;
        // This constructor never forces PRC registration; a device whose registration id is
        // unchanged is registered again only after the date rule or a settings change.
        this.forceRegister = false;
    }

    /**
     * Constructor.
     * @param sender_id            "Sender Id" of GCM
     * @param prc_host             host of the PRC server
     * @param secretKey            secret used to sign requests to the PRC server
     * @param force_register 		forces a client device which is already registered to GCM to be registered to PRC;
     */
    public PRCDeviceRegister(String sender_id, String prc_host, String secretKey, boolean force_register) {
        this.sender_id = sender_id;
        this.prc_host = prc_host;
        this.secretKey = secretKey;
        this.forceRegister = force_register;
    }

    /**
     * Change PRC notification's setting.
     * @param notification_enable true  --- register to PRC.
     *                            false --- unregister from PRC.
     */
    public void enablePush(boolean notification_enable) {
        // Has no effect until initialize has stored a context in the shared implementation.
        PRCDeviceRegisterImpl.getInstance().enablePush(notification_enable);
    }

    /**
     * Get Registration Id (RegId) which is given by GCM.
     * return null if not available.
     */
    public String getRegistrationId() {
        // Reads the stored id, so it is null before initialize and may lag while background GCM
        // registration is still running.
        return PRCDeviceRegisterImpl.getInstance().getRegistrationId();
    }

    /**
     * Initialize module.
     * The registration of GCM and PRC server is done asynchronously.
     *
     * @param context                The context of the application.
     * @param intentServiceName      The intent service name for PRCGCMBroadcastReceiver.
     * @param enablePush             PRCNotification will be sent to this device or not
     *
     * @return -false: intialization is failed,
     *         -true: module is ready.
     */
    public boolean initialize(Context context, String intentServiceName, boolean enablePush) {
        // The stored sender id, host and secret reach the shared implementation only here. Once
        // any instance has initialized it, later calls return true and their values are ignored.
        return PRCDeviceRegisterImpl.getInstance().initialize(context, intentServiceName, this.sender_id, this.prc_host, this.secretKey, enablePush, this.forceRegister);
    }

    /**
     * Set attribute Callback interface
     * This sdk calls @callback.getPRCAttributeValues function when registering to PRC server.<br>
     * And this sdk sends the result of getPRCAttributeValues to PRC server.<br><br>
     * @param callback    set null to clear current callback
     */
    public void setAttributeRegisterCallback(IPRCAttributeRegisterCallback callback) {
        PRCDeviceRegisterImpl.getInstance().setAttributeRegisterCallback(callback);
    }

    /**
     * Update status on PRC from SDK to server when any attributes value are changed.
     * Does nothing unless the SDK is initialized and push is enabled.<br><br>
     */
    public void updateAttributes() {
        // Nothing is sent while push is disabled, because attributes are only sent with a
        // registration.
        PRCDeviceRegisterImpl.getInstance().updateAttributes();
    }

}
