/*
 * Builds the login prompt, either as a dialog it inflates itself or by filling a view the caller
 * supplies. The fluent setters only store options in the args Bundle. setupViews later reads that
 * Bundle to fill in the title, message, image, one button per supported CsxAuth and an optional
 * not-login button. A click on an auth button checks the network and may register a
 * ForwardingReceiver around the caller's receiver. It then starts SocialLoginActivity for that
 * auth and dismisses the dialog, if showDialog created one. Once that receiver gets its broadcast,
 * it unregisters itself, starts a device sync when SettingsChecker asks for one, and passes the
 * broadcast on.
 */
package com.draratro.tvsideview.functions.sns.login;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.draratro.tvsideview.common.csx.calutil.SignInGateway.CsxAuth;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.MajorDeviceType;
import com.draratro.tvsideview.common.util.NetworkUtil;
import com.draratro.tvsideview.functions.help.HelpLinkAddress;
import com.draratro.tvsideview.functions.settings.channels.ChannelsUtils;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.ui.sequence.chantoru.SyncDevicesSequence;

import app.base.core.common.status.ChannelsStatus;
import app.base.core.common.status.DeviceTypeChecker;
import app.base.core.functions.sns.login.HelpLinkClickListener;
import app.base.core.functions.sns.login.NotLoginClickListener;
import app.base.core.functions.sns.login.SettingsChecker;
import app.base.core.util.DeviceRecordStore;
import app.base.core.util.RemoteTimerChecker;
import app.base.core.util.ToastHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class CommonLoginSequenceHelper implements View.OnClickListener {
    /**
     * All keys share one prefix so they don't clash inside args. BTN_TEXT_KEY is a prefix:
     * getAuthButtonText appends auth.value() to it to find a per-button label.
     */
    public static final String TITLE_KEY = "CommonLoginSequenceLayoutHelper" + "TITLE";
    public static final String MSG_KEY = "CommonLoginSequenceLayoutHelper" + "MSG";
    public static final String VIEW_MSG_KEY = "CommonLoginSequenceLayoutHelper" + "viewMSG";
    public static final String LAYOUT_KEY = "CommonLoginSequenceLayoutHelper" + "LAYOUT";
    public static final String IMG_KEY = "CommonLoginSequenceLayoutHelper" + "IMG";
    public static final String BTN_TEXT_KEY = "CommonLoginSequenceLayoutHelper" + "BTN_TEXT";
    /**
     * Both size keys hold dimension resource ids, not pixels; setupImage converts them.
     */
    public static final String IMG_W_KEY = IMG_KEY + "_W";
    public static final String IMG_H_KEY = IMG_KEY + "_H";
    public static final String NOT_LOGIN_BTN_TEXT_KEY = "CommonLoginSequenceLayoutHelper" + "NOT_LOGIN_BTN_TEXT";
    public static final String NOT_LOGIN_BTN_FLG_KEY = "CommonLoginSequenceLayoutHelper" + "NOT_LOGIN_BTN_FLG";

    public BroadcastReceiver receiver;
    public AlertDialog dialog;
    /**
     * Holds every option the setters store. Both bindViews and showDialog read it, so set options
     * before calling either one.
     */
    public Bundle args = new Bundle();
    public final Context context;

    public enum MessageType {
        REGISTER_TIMER_DEVICE(1),
        ACCOUNT_SETTING(2),
        BOOKMARK(3),
        TOPPICKS_RECOMMEND(4),
        APP_LAUNCH_WITH_SEN(5),
        APP_LAUNCH(6),
        RECORDING_REMINDER(7),
        UNKNOWN(10),
        ;

        public int mType;

        private MessageType(int msgType) {
            mType = msgType;
        }

        public int getValue() {
            return mType;
        }

        /**
         * Linear search by number. Numbers 8 and 9 are unassigned, so getType(8), like any other
         * unmatched value, returns UNKNOWN, which setupMessage renders with the default login
         * text.
         */
        public static MessageType getType(int msgType) {
            for (MessageType type : values()) {
                if (type.getValue() == msgType) {
                    return type;
                }
            }
            return UNKNOWN;
        }
    }

    public CommonLoginSequenceHelper(Context context) {
        this.context = context;
    }

    public static AlertDialog getDialog(CommonLoginSequenceHelper helper) {
        return helper.dialog;
    }

    public CommonLoginSequenceHelper setTitle(String title) {
        this.args.putString(TITLE_KEY, title);
        return this;
    }

    /**
     * The resource is resolved to a string now, so args stores text, not an id.
     */
    public CommonLoginSequenceHelper setTitle(int titleResId) {
        return setTitle(this.context.getResources().getString(titleResId));
    }

    public CommonLoginSequenceHelper setMessageType(MessageType messageType) {
        this.args.putInt(MSG_KEY, messageType.getValue());
        return this;
    }

    public CommonLoginSequenceHelper setLayout(int layoutResId) {
        this.args.putInt(LAYOUT_KEY, layoutResId);
        return this;
    }

    public CommonLoginSequenceHelper setReceiver(BroadcastReceiver receiver) {
        this.receiver = receiver;
        return this;
    }

    public CommonLoginSequenceHelper setImage(int imgResId) {
        this.args.putInt(IMG_KEY, imgResId);
        return this;
    }

    /**
     * Defaults to false when never set, which hides the not-login button.
     */
    public CommonLoginSequenceHelper setNotLoginButtonVisible(boolean visible) {
        this.args.putBoolean(NOT_LOGIN_BTN_FLG_KEY, visible);
        return this;
    }

    public CommonLoginSequenceHelper setNotLoginButtonText(String text) {
        this.args.putString(NOT_LOGIN_BTN_TEXT_KEY, text);
        return this;
    }

    /**
     * Fills a view the caller already has. No inflation, no styling and no dialog, so onClick will
     * dismiss nothing unless showDialog also ran.
     */
    public void bindViews(View masterView) {
        setupViews(masterView, this.args);
    }

    public CommonLoginSequenceHelper setImageSize(int w, int h) {
        this.args.putInt(IMG_W_KEY, w);
        this.args.putInt(IMG_H_KEY, h);
        return this;
    }

    /**
     * The title argument becomes the dialog's own title, while TITLE_KEY fills the title view
     * inside the layout, so the two can differ. A LAYOUT_KEY in args replaces the default layout.
     */
    public AlertDialog showDialog(String title) {
        int layoutId = R.layout.social_common_login_sequence_layout;
        Bundle args = this.args;
        if (args.containsKey(LAYOUT_KEY)) {
            layoutId = args.getInt(LAYOUT_KEY);
        }
        View layout = inflateLayout(layoutId, args);
        applyStyles(layout);
        Builder builder = new Builder(this.context);
        builder.setTitle(title);
        builder.setView(layout).setInverseBackgroundForced(true);
        AlertDialog alert = builder.create();
        alert.setOnDismissListener(null);
        alert.setCancelable(true);
        alert.setCanceledOnTouchOutside(true);
        // Kept so onClick can dismiss the dialog once login starts.
        this.dialog = alert;
        alert.show();
        return alert;
    }

    private View inflateLayout(int layoutId, Bundle args) {
        View layout = LayoutInflater.from(this.context).inflate(layoutId, null);

        setupViews(layout, args);
        return layout;
    }

    private void applyStyles(View view) {
        ScrollView scrollView = view.findViewById(R.id.scrollview);
        if (scrollView != null) {
            // The cast needs the scroll view's parent to give it margin layout params.
            MarginLayoutParams layoutParams = (MarginLayoutParams) scrollView.getLayoutParams();
            layoutParams.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.ui_common_popup_margin_left);
            layoutParams.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.ui_common_popup_margin_right);
        }
        CsxAuth[] authArray = CsxAuth.values();
        int count = authArray.length;
        // Styling is applied to every auth button found, including ones setupAuthButtons has
        // hidden.
        for (int i = 0; i < count; i++) {
            int id = getAuthButtonId(authArray[i]);
            if (id != -1) {
                Button btn = (Button) view.findViewById(id);
                if (btn != null) {
                    btn.setTextAppearance(this.context, R.style.TS_L_C4_Re);
                }
            }
        }
    }

    /**
     * Each step looks up its own view and skips silently when the layout has none, so custom
     * layouts may leave parts out.
     */
    private void setupViews(View view, Bundle args) {
        setupTitle(view, args);
        setupMessage(view, args);
        setupImage(view, args);
        setupAuthButtons(view, args);
        setupNotLoginButton(view, args);
    }

    private void setupImage(View view, Bundle args) {
        ImageView image = (ImageView) view.findViewById(com.socdm.d.adgeneration.R.id.image);
        if (image != null) {
            // The image shows only when IMG_KEY is set and the device is not limited.
            if (args.containsKey(IMG_KEY) && !DeviceTypeChecker.isLimitedDevice()) {
                image.setImageResource(args.getInt(IMG_KEY));
                image.setVisibility(0);
            }

            // The size is applied only when both width and height are set, even if the image
            // stayed hidden. getDimension gives float pixels, and the cast drops the fraction, so
            // 120.6 becomes 120.
            if (!args.containsKey(IMG_W_KEY) || !args.containsKey(IMG_H_KEY)) {
                return;
            }
            float widthResId = this.context.getResources().getDimension(args.getInt(IMG_W_KEY));
            float heightResId = this.context.getResources().getDimension(args.getInt(IMG_H_KEY));
            LayoutParams layoutParam = image.getLayoutParams();
            layoutParam.width = (int) widthResId;
            layoutParam.height = (int) heightResId;
        }
    }

    private void setupTitle(View view, Bundle args) {
        TextView title = (TextView) view.findViewById(com.socdm.d.adgeneration.R.id.title);
        if (title != null) {
            String titleString;
            // With no TITLE_KEY the title view keeps whatever visibility the layout gives it.
            if (args.containsKey(TITLE_KEY)) {
                titleString = args.getString(TITLE_KEY);
            } else {
                return;
            }
            title.setVisibility(0);
            title.setText(titleString);
        }
    }

    private void setupMessage(View view, Bundle args) {
        // VIEW_MSG_KEY, when present, picks another view id for the message.
        TextView message = (TextView) view.findViewById(args.containsKey(VIEW_MSG_KEY) ? args.getInt(VIEW_MSG_KEY) : com.socdm.d.adgeneration.R.id.message);
        if (message != null) {
            StringBuilder builder = new StringBuilder();
            boolean remoteTimerAvailable = false;
            if (args.containsKey(MSG_KEY)) {
                MessageType messageType = MessageType.getType(args.getInt(MSG_KEY));
                switch (messageType) {
                    case RECORDING_REMINDER:
                        builder.append(this.context.getString(R.string.IDMR_TEXT_MSG_LOGIN_AHEAD));
                        break;
                    case ACCOUNT_SETTING:
                        List<DeviceRecord> records = Collections.emptyList();
                        // Device records are read only when the remote timer is available.
                        // Otherwise the empty list leaves the flag false and the plain message is
                        // used.
                        if (RemoteTimerChecker.isRemoteTimerAvailable(this.context)) {
                            records = DeviceRecordStore.getDeviceRecords(this.context);
                        }
                        for (DeviceRecord record : records) {
                            // The first record whose major type is BDR or NASNE sets the flag. For
                            // example, a list of one NASNE and any others gives the remote-timer
                            // wording.
                            if (record.getDeviceType().getMajorType().equals(MajorDeviceType.BDR) || record.getDeviceType().getMajorType().equals(MajorDeviceType.NASNE)) {
                                remoteTimerAvailable = true;
                                break;
                            }
                        }
                        if (remoteTimerAvailable) {
                            builder.append(this.context.getString(R.string.IDMR_TEXT_CSX_LOGIN_MESSAGE_REMOTE_TIMER));
                        } else {
                            builder.append(this.context.getString(R.string.IDMR_TEXT_CSX_LOGIN_MESSAGE));
                        }
                        break;
                    case APP_LAUNCH:
                    case APP_LAUNCH_WITH_SEN:
                        List<DeviceRecord> deviceRecords = Collections.emptyList();
                        if (RemoteTimerChecker.isRemoteTimerAvailable(this.context)) {
                            deviceRecords = DeviceRecordStore.getDeviceRecords(this.context);
                        }
                        for (DeviceRecord deviceRecord : deviceRecords) {
                            if (deviceRecord.getDeviceType().getMajorType().equals(MajorDeviceType.BDR) || deviceRecord.getDeviceType().getMajorType().equals(MajorDeviceType.NASNE)) {
                                remoteTimerAvailable = true;
                                break;
                            }
                        }
                        if (remoteTimerAvailable) {
                            builder.append(this.context.getString(R.string.IDMR_TEXT_MSG_SERVER_LOGOUT_REMOTE_TIMER_SEN_STOP));
                        } else {
                            builder.append(this.context.getString(R.string.IDMR_TEXT_MSG_SERVER_LOGOUT_SEN_STOP));
                        }

                        // APP_LAUNCH_WITH_SEN shares the APP_LAUNCH text and adds one more
                        // paragraph after a blank line.
                        if (messageType == MessageType.APP_LAUNCH_WITH_SEN) {
                            builder.append("\n\n");
                            builder.append(this.context.getString(R.string.IDMR_TEXT_MSG_SEN_STOP_SONYACCOUNT));
                        }

                        break;
                    case REGISTER_TIMER_DEVICE:
                        builder.append(this.context.getString(R.string.IDMR_TEXT_MSG_LOGIN_REMOTE_TIMER_IOS));
                        break;
                    case TOPPICKS_RECOMMEND:
                        builder.append(this.context.getString(R.string.IDMR_TEXT_MSG_LOGIN_TOP_PICKS));
                        break;
                    case BOOKMARK:
                        builder.append(this.context.getString(R.string.IDMR_TEXT_MSG_LOGIN_NICE));
                        break;
                    default:
                        builder.append(this.context.getString(R.string.IDMR_TEXT_CSX_LOGIN_MESSAGE));
                        break;
                }
            } else {
                // Without MSG_KEY the default login message is used, the same text as UNKNOWN.
                builder.append(this.context.getString(R.string.IDMR_TEXT_CSX_LOGIN_MESSAGE));
            }
            // The help link text is always appended last, after a blank line, for every message
            // type.
            builder.append("\n\n").append(this.context.getString(R.string.IDMR_TEXT_MSG_LOGIN_HELP_LINK));
            message.setText(builder.toString());
            String helpUrl = HelpLinkAddress.getLoginHelpUrl();

            // ヘルプリンクリスナー設定
            HelpLinkClickListener listener = new HelpLinkClickListener(this, helpUrl);

            // The pattern is built from the same help string appended above, so it matches that
            // text. helpUrl is passed as the scheme and the listener as the transform filter, so
            // the listener shapes the final link.
            Linkify.addLinks(message,
                    Pattern.compile(this.context.getString(R.string.IDMR_TEXT_MSG_LOGIN_HELP_LINK)), helpUrl, null, listener);
        }
    }

    private void setupNotLoginButton(View view, Bundle args) {
        Button notLoginBtn = (Button) view.findViewById(R.id.social_common_not_login_btn);
        if (notLoginBtn == null) {
            return;
        }
        // The button is shown only when the flag was set to true. Otherwise it is removed from the
        // layout with GONE.
        if (true == args.getBoolean(NOT_LOGIN_BTN_FLG_KEY, false)) {
            String buttonText = args.getString(NOT_LOGIN_BTN_TEXT_KEY, null);
            // A missing or empty custom text falls back to the default not-login label.
            if (TextUtils.isEmpty(buttonText)) {
                buttonText = this.context.getString(R.string.IDMR_TEXT_NOT_LOGIN);
            }
            notLoginBtn.setText(buttonText);
            // リスナー設定
            notLoginBtn.setOnClickListener(new NotLoginClickListener(this));
        } else {
            notLoginBtn.setVisibility(View.GONE);
        }
    }

    private void setupAuthButtons(View view, Bundle args) {
        boolean channelsEnabled = isChannelsEnabled();
        CsxAuth[] authArray = CsxAuth.values();
        // Channels enabled gives all three auths. Otherwise a limited device gets MDCIM only, and
        // any other device gets MDCIM and TWITTER. For example, with channels off on an ordinary
        // device, the YAHOOJP button is set to GONE.
        List<CsxAuth> supportedAuths = channelsEnabled ? ALL_AUTHS : DeviceTypeChecker.isLimitedDevice() ? MDCIM_ONLY : MDCIM_AND_TWITTER;

        for (CsxAuth authArray2 : authArray) {
            int id = getAuthButtonId(authArray2);
            if (id != -1) {
                Button button = (Button) view.findViewById(id);
                if (button != null) {
                    if (supportedAuths.contains(authArray2)) {
                        // The tag carries the auth, so the shared onClick knows which login to
                        // start.
                        button.setTag(authArray2);
                        button.setOnClickListener(this);
                        button.setVisibility(0);
                        button.setText(getAuthButtonText(authArray2, args));
                    } else {
                        button.setVisibility(8);
                    }
                }
            }
        }
    }

    private String getAuthButtonText(CsxAuth auth, Bundle args) {
        // A label stored under BTN_TEXT_KEY plus auth.value() takes priority over the built-in
        // wording.
        String argsTextKey = BTN_TEXT_KEY + auth.value();
        String text = args.getString(argsTextKey);
        if (text != null) {
            return text;
        }
        int key;
        switch (auth) {
            case MDCIM:
                key = R.string.IDMR_TEXT_COMMON_SERVICE_SONYACCOUNT_STRING;
                break;
            case YAHOOJP:
                key = R.string.IDMR_TEXT_COMMON_SERVICE_YAHOO_JP_STRING;
                break;
            case TWITTER:
                key = R.string.IDMR_TEXT_COMMON_SERVICE_TWITTER_STRING;
                break;
            default:
                key = 0;
                break;
        }
        // The service name is formatted into a shared login-with template.
        return this.context.getString(R.string.IDMR_TEXT_LOGIN_WITH_SERVICE, new Object[]{this.context.getString(key)});
    }

    /**
     * Arrays.asList gives fixed-size lists. Static initializers run when the class loads, so these
     * are ready before any instance uses them, even though they are declared below the methods.
     */
    public static final List<CsxAuth> ALL_AUTHS = Arrays.asList(new CsxAuth[]{CsxAuth.MDCIM, CsxAuth.TWITTER, CsxAuth.YAHOOJP});
    public static final List<CsxAuth> MDCIM_ONLY = Arrays.asList(new CsxAuth[]{CsxAuth.MDCIM});
    public static final List<CsxAuth> MDCIM_AND_TWITTER = Arrays.asList(new CsxAuth[]{CsxAuth.MDCIM, CsxAuth.TWITTER});

    public boolean isChannelsEnabled() {
        return ChannelsStatus.isEnabled(ChannelsUtils.getChannelsState());
    }

    private int getAuthButtonId(CsxAuth auth) {
        switch (auth) {
            case MDCIM:
                return R.id.button_mdcim;
            case YAHOOJP:
                return R.id.button_yahoo;
            case TWITTER:
                return R.id.button_twitter;
            default:
                // Callers treat -1 as meaning no button exists for that auth and skip it.
                return -1;
        }
    }

    @Override
    public void onClick(View v) {
        // Offline, the click only shows a caution toast: no receiver is registered and the dialog
        // stays open.
        if (!NetworkUtil.isConnected(this.context)) {
            ToastHelper.show(this.context, (int) R.string.IDMR_TEXT_CAUTION_NETWORK_STRING, 0);
            return;
        } else if (v.getTag() instanceof CsxAuth) {
            CsxAuth auth = (CsxAuth) v.getTag();
            // The wrapper is registered before the login activity starts, so its broadcast cannot
            // arrive before registration.
            if (this.receiver != null) {
                SocialLoginActivity.registerLoginReceiver(this.context, new ForwardingReceiver(this.receiver));
            }
            SocialLoginActivity.launchLogin(this.context, auth);
            if (this.dialog != null) {
                this.dialog.dismiss();
                return;
            }
            return;
        } else {
            return;
        }
    }

    /**
     * Wraps the caller's receiver so each login broadcast also triggers any pending device sync.
     */
    static class ForwardingReceiver extends BroadcastReceiver {
        public BroadcastReceiver next;

        public ForwardingReceiver(BroadcastReceiver receiver) {
            this.next = receiver;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregistering first makes the receiver one-shot, so later login broadcasts don't
            // reach it.
            SocialLoginActivity.unregisterLoginReceiver(context, this);

            // The flag is set by RemoveAccountSequence.removeAccount, among possibly other places,
            // so a login after removal starts a sync with no callback.
            if (new SettingsChecker(context).isSyncRequired()) {
                SyncDevicesSequence.start(context, null);
            }

            // The wrapped receiver runs last, after the sync has started.
            if (next != null) {
                this.next.onReceive(context, intent);
            }
        }
    }
}
