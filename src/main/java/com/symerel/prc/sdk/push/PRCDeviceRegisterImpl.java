package com.symerel.prc.sdk.push;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.symerel.prc.sdk.PRCDateFormatUtil;
import com.symerel.prc.sdk.PRCPreference;
import com.symerel.prc.sdk.attribute.IPRCAttributeRegisterCallback;
import com.symerel.prc.sdk.net.PRCHttpConnectionBuilder;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tool module for GCM.
 */
class PRCDeviceRegisterImpl {

    /**
     * One eager instance backs every PRCDeviceRegister, so all state below is process-wide.
     */
    private static PRCDeviceRegisterImpl instance = new PRCDeviceRegisterImpl();
    private static final String REGISTRATION_URL = "/register/GCM/";
    private static final String UNREGISTRATION_URL = "/unregister/GCM/";


    private boolean initialized = false;
    private Context context = null;
    private GoogleCloudMessaging gcm = null;

    private String prc_host = null;

    private String secretKey = null;

    private String sender_id = null;

    private String prev_regid = null;
    private String cur_regid = null;

    private boolean forceRegister = false;

    private IPRCAttributeRegisterCallback attributeRegistercallback = null;

    /**
     * Constructor.
     */
    private PRCDeviceRegisterImpl() {
    }

    /**
     * Get instance.
     */
    public static PRCDeviceRegisterImpl getInstance() {
        return PRCDeviceRegisterImpl.instance;
    }

    /**
     * Start registering on device.
     * This has to do on the background.
     * Registers to GCM, then registers to PRC when the registration id is new or changed,
     * or when the last successful PRC registration is old.
     */
    private void registerDeviceInBackground() {

        // Read on the calling thread before the task starts. cur_regid is cleared so
        // registerToPRCInBackground does nothing until GCM returns a new id.
        this.prev_regid = PRCPreference.getRegId(this.context);
        this.cur_regid = null;
        if (this.forceRegister == true) {
            // An empty success date makes the unchanged-id branch below register again.
            PRCPreference.setSuccessRegisterDateToPRC(this.context, "");
        }
        // Read now and passed as args[0]. True registers with PRC and false unregisters.
        boolean enablePush = PRCPreference.getEnablePrcPush(this.context);

        new AsyncTask<Boolean, Void, Void>() {

            @Override
            public Void doInBackground(Boolean... args) {
                boolean forceRegisterToPrc = args[0];
                try {
                    if (PRCDeviceRegisterImpl.this.gcm == null) {
                        PRCDeviceRegisterImpl.this.gcm = GoogleCloudMessaging.getInstance(PRCDeviceRegisterImpl.this.context);
                        if (PRCDeviceRegisterImpl.this.gcm == null) {
                            return null;
                        }
                    }

                    // A blocking network call that must stay off the main thread. Any exception
                    // skips everything below, including saving the id.
                    PRCDeviceRegisterImpl.this.cur_regid = PRCDeviceRegisterImpl.this.gcm.register(new String[]{PRCDeviceRegisterImpl.this.sender_id});

                    if (PRCDeviceRegisterImpl.this.cur_regid != null && PRCDeviceRegisterImpl.this.cur_regid.length() != 0) {

                        // If registration id is not prev registration id, register latest id.
                        // otherwise register only when prev register date over specified days.
                        boolean registered = false;
                        // With no stored id, cur_regid is always sent, as a registration or an
                        // unregistration depending on the push flag.
                        if (PRCDeviceRegisterImpl.this.prev_regid == null || PRCDeviceRegisterImpl.this.prev_regid.length() == 0) {
                            registered = true;
                        } else if (PRCDeviceRegisterImpl.this.prev_regid.equals(PRCDeviceRegisterImpl.this.cur_regid) == false) {
                            //delete prev_reg_id on PRC
                            registerToPRC(PRCDeviceRegisterImpl.this.prev_regid, false);
                            // The old id has been unregistered; the new id is registered only when
                            // push is enabled.
                            registered = forceRegisterToPrc;
                        } else {
                            String successDate = PRCPreference.getSuccessRegisterDateToPRC(PRCDeviceRegisterImpl.this.context);
                            if (successDate.length() != 0) {
                                try {
                                    // register again when 7 days or more have passed, or the clock went back
                                    Date curDate = new Date();
                                    Date prevDate = PRCDateFormatUtil.parseDate(successDate);
                                    long cur = curDate.getTime();
                                    long prev = prevDate.getTime();

                                    // Integer division counts whole days. Six days and 23 hours
                                    // gives 6, so no call is made; exactly 604800000 ms gives 7.
                                    // cur <= prev also re-registers when the clock is behind the
                                    // stored date.
                                    if (cur <= prev || ((cur - prev) / (1000 * 60 * 60 * 24)) >= 7) {
                                        registered = true;
                                    }
                                } catch (ParseException ex) {
                                    // just connect if parse error
                                    registered = true;
                                }
                            } else {
                                // An empty date means no confirmed success, or a reset by
                                // forceRegister, a flag change or an earlier failed call.
                                registered = true;
                            }
                        }

                        if (registered == true) {
                            registerToPRC(PRCDeviceRegisterImpl.this.cur_regid, forceRegisterToPrc);
                        }

                        // store the registration id in preference
                        PRCPreference.setRegId(PRCDeviceRegisterImpl.this.context, PRCDeviceRegisterImpl.this.cur_regid);
                    }
                } catch (Exception ex) {
                    // not handled.
                }
                return null;
            }

            @Override
            public void onPostExecute(Void result) {
            }

        }.execute(new Boolean[]{enablePush, null, null});
    }

    /**
     * Register to PRC.
     *
     * @param regid            -registrationId
     * @param forceRegister    true to register (with attributes if available), false to unregister
     */
    private boolean registerToPRC(String regid, boolean forceRegister) {

        HttpURLConnection connection = null;
        try {
            String registerURL;
            if (forceRegister == true) {
                registerURL = PRCDeviceRegisterImpl.REGISTRATION_URL;
            } else {
                registerURL = PRCDeviceRegisterImpl.UNREGISTRATION_URL;
            }

            String method = "GET";
            String attr = "";
            // Attributes are sent only with a registration, never with an unregistration.
            if (forceRegister == true && this.attributeRegistercallback != null) {
                attr = this.attributeRegistercallback.getPRCAttributeValues();
                if (attr == null || attr.length() <= 0) {
                    attr = "";
                } else {
                    // attribute can be set only POST method
                    try {
                        // Parsed only to validate. An invalid string returns false before any
                        // request is made and before the success date is cleared.
                        new JSONObject(attr);
                        method = "POST";
                    } catch (JSONException ex) {
                        new StringBuilder("####### Invalid json fromat!!").append(attr);
                        return false;
                    }
                }
            }

            // Cleared before the request, so any failure below leaves it empty and the next
            // background run registers again.
            PRCPreference.setSuccessRegisterDateToPRC(this.context, "");

            connection =
                    PRCHttpConnectionBuilder.createSignedConnection(this.prc_host, registerURL + regid, method, attr, this.secretKey);
            if (method.equals("GET")) {
                connection.connect();
            } else if (method.equals("POST") == true && attr.length() > 0) {
                connection.setRequestProperty("content-type", "application/json");
                connection.setDoOutput(true);
                connection.connect();
                OutputStream out = null;
                OutputStreamWriter writer = null;
                try {
                    out = connection.getOutputStream();
                    // The JSON text is sent as UTF-8.
                    writer = new OutputStreamWriter(out, "UTF-8");
                    writer.write(attr);
                    writer.flush();
                } catch (Exception e) {
                    //do nothing
                } finally {
                    if (writer != null) {
                        writer.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                }
            }
            // Any status other than 200 returns false and leaves the success date empty.
            int res = connection.getResponseCode();
            if (res != HttpURLConnection.HTTP_OK) {
                new StringBuilder("Faile to connect PRC! [code=").append(String.valueOf(res)).append("]");
                connection.disconnect();
                return false;
            }
            connection.disconnect();

            // connection success
            String successDate = PRCDateFormatUtil.formatDate(new Date());
            // The date is stored only after a 200 response; the unchanged-id branch later compares
            // against it.
            PRCPreference.setSuccessRegisterDateToPRC(this.context, successDate);

        } catch (IOException ioex) {
            // not handled.
            if (connection != null) {
                connection.disconnect();
            }
            return false;
        }

        return true;
    }

    private void registerToPRCInBackground(boolean enable) {
        // Does nothing until background GCM registration has produced an id, or when that
        // registration failed.
        if (this.cur_regid != null && this.cur_regid.length() > 0) {
            //register to on PRC
            new AsyncTask<Boolean, Void, Void>() {

                @Override
                public Void doInBackground(Boolean... args) {
                    boolean forceRegisterToPrc = args[0];
                    PRCDeviceRegisterImpl.this.registerToPRC(PRCDeviceRegisterImpl.this.cur_regid, forceRegisterToPrc);
                    return null;
                }

                @Override
                public void onPostExecute(Void result) {
                }

            }.execute(new Boolean[]{enable, null, null});
        }
    }


    /**
     * Change PRC notification's setting.
     * @param enable true  --- register to PRC.
     *               false --- unregister from PRC.
     */
    public void enablePush(boolean enable) {
        // The preference is saved even when gcm is null, but the server is contacted only once gcm
        // exists.
        if (this.context != null) {
            PRCPreference.setEnablePrcPush(this.context, enable);
            if (this.gcm != null) {
                this.registerToPRCInBackground(enable);
            }
        }
    }

    /**
     * Get current Registration Id.
     * return null if not initialized.
     */
    public String getRegistrationId() {
        if (this.context != null) {
            return PRCPreference.getRegId(this.context);
        }
        return null;
    }

    /**
     * Initialize module.
     *
     * @param context                The context of the application.
     * @param intentServiceName      The intent service name for PRCGCMBroadcastReceiver.
     * @param sender_id              Sender Id of gcm.
     * @param prc_host               host of PRC server.
     * @param secretKey              secret used to sign requests to the PRC server.
     *
     * @return -false: intialization is failed,
     *         -true: module is ready.
     */
    public boolean initialize(Context context,
                              String intentServiceName,
                              String sender_id,
                              String prc_host,
                              String secretKey,
                              boolean enablePush,
                              boolean force_register) {

        // Initialization happens once; later calls ignore all of their arguments.
        if (this.isInitialize()) {
            return true;
        }

        // Only the context and the service name are checked; sender id, host and secret may be
        // null.
        if (context == null || intentServiceName == null || intentServiceName.length() == 0) {
            return false;
        }

        this.context = context;
        this.sender_id = sender_id;
        this.prc_host = prc_host;
        this.secretKey = secretKey;
        this.forceRegister = force_register;

        boolean prevPrcPush = PRCPreference.getEnablePrcPush(context);
        // A changed push flag clears the date, so the unchanged-id branch calls the server with
        // the new flag.
        if (prevPrcPush != enablePush) {
            // preset flag to register to PRC server when enable flag is changed
            PRCPreference.setSuccessRegisterDateToPRC(context, "");
        }
        PRCPreference.setEnablePrcPush(context, enablePush);
        // PRCGCMBroadcastReceiver reads this name to route incoming messages.
        PRCPreference.setPushIntentServiceName(context, intentServiceName);

        this.gcm = GoogleCloudMessaging.getInstance(context);

        if (this.gcm == null) {
            return false;
        }

        // Runs asynchronously, so true below does not mean registration succeeded.
        this.registerDeviceInBackground();

        // set already initialize flag
        this.initialized = true;

        return true;
    }

    /**
     * Is initialize is done or not.
     */
    public boolean isInitialize() {
        return this.initialized;
    }

    /**
     * Set attribute Callback interface
     */
    public void setAttributeRegisterCallback(IPRCAttributeRegisterCallback callback) {
        this.attributeRegistercallback = callback;
    }

    /**
     * Update status on PRC from SDK to server.
     */
    public void updateAttributes() {
        if (this.context != null) {
            boolean enablePush = PRCPreference.getEnablePrcPush(this.context);
            // Attributes go out only with a registration, so nothing is sent while push is
            // disabled.
            if (enablePush == true && this.gcm != null) {
                this.registerToPRCInBackground(enablePush);
            }
        }
    }
}
