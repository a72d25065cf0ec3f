package com.draratro.tvsideview.functions.remote.fullremote;

import app.dlna.infoserver.DlnaCursorUtils;

import android.content.Context;

import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;

import java.util.ArrayList;

/**
 * Base class of the clients that load the list of inputs.
 */
public abstract class InputsClient {

    /**
     * Items listener.
     */
    public interface ItemsListener {
        void onItemsChanged(final ArrayList<InputItem> items);
    }

    /**
     * Icon returned by getDrawableId when no category matches.
     */
    public static final int DEFAULT_ICON_RES_ID = 2131230909;

    public Context context;
    public ArrayList<InputItem> items = new ArrayList<InputItem>();
    public ItemsListener listener;

    /**
     * Maps an icon string reported by the device to a drawable. The "meta:" entries and the bare
     * BDV names share one lookup, and several entries share a resource id.
     */
    public enum InputCategory {
    	
        HDMI            ("meta:hdmi",           2131230902),
        COMPOSITE       ("meta:composite",      2131230911),
        COMPONENT       ("meta:component",      2131230898),
        COMPONENTD      ("meta:componentd",     2131230899),
        SCART           ("meta:scart",          2131230907),
        TV              ("meta:tv",             2131230908),
        WIFI            ("meta:wifidisplay",    2131230912),
        HOMETHEATER     ("meta:hometheater",    2131230903),
        DIGITAL_CAMERA  ("meta:digitalcamera",  2131230900),
        CAMCODER        ("meta:camcoder",       2131230897),
        GAME            ("meta:game",           2131230901),
        DISK            ("meta:disk",           2131230894),
        TUNER           ("meta:tuner",          2131230896),
        AVAMP           ("meta:avamp",          2131230893),
        TAPE            ("meta:tape",           2131230910),
        PC              ("meta:pc",             2131230906),
        MOBILE          ("meta:mobile",         2131230904),

        BDV_HDMI1       ("HDMI1",               2131230902),
        BDV_HDMI2       ("HDMI2",               2131230902),
        BDV_TV          ("TV",                  2131230905),
        BDV_AUDIO       ("AUDIO",               2131230892),
        BDV_BLUETOOTH   ("Bluetooth AUDIO",     2131230895),;

        private String mIcon;
        private int mResId;

        private InputCategory(final String iconStr, final int iconId) {
            this.mIcon = iconStr;
            this.mResId = iconId;
        }

        /**
         * Same order as the declarations, with a new array on each call.
         */
        public static InputCategory[] all() {
            return new InputCategory[] {HDMI, COMPOSITE, COMPONENT, COMPONENTD, SCART, TV, WIFI, HOMETHEATER,
                    DIGITAL_CAMERA, CAMCODER, GAME, DISK, TUNER, AVAMP, TAPE, PC, MOBILE,
                    BDV_HDMI1, BDV_HDMI2, BDV_TV, BDV_AUDIO, BDV_BLUETOOTH};
        }

        /**
         * Linear search in which the first match wins. Unknown strings give DEFAULT_ICON_RES_ID,
         * and a null iconString throws NullPointerException.
         */
        public static int getDrawableId(final String iconString) {
            for (InputCategory type : InputCategory.values()) {
                if (iconString.equals(type.getIcon())) {
                    return type.getResId();
                }
            }
            return DEFAULT_ICON_RES_ID;
        }
        public String getIcon() {
            return mIcon;
        }
        public int getResId() {
            return mResId;
        }
    }

    public InputsClient(final Context context) { this.context = context; }

    public static boolean hasRemoteFlag(final DeviceRecord device) {
        return DlnaCursorUtils.isSupported(device, 64);
    }

    /**
     * Null records and demo devices are never treated as dedicated scalar.
     */
    public static boolean isDedicatedScalar(final DeviceRecord record) {
        if (record == null) {
            return false;
        }
        final ClientType clientType = record.getClientType();
        return ClientType.DEDICATED_SCALAR.equals(clientType) && !record.isDemoDevice();
    }

    /**
     * After release both context and items are null. Callbacks check them and drop results that
     * arrive late.
     */
    public void release() {
        context = null;
        listener = null;
        if (items!=null) {
            items.clear();
            items = null;
        }
    }

    public abstract void loadInputs();

    /**
     * Passes the live list, not a copy. Does nothing when no listener is set.
     */
    public void notifyListener() {
        if (listener == null) {
            return;
        }
        listener.onItemsChanged(items);
    }

    public void setListener(final ItemsListener listener) {
        this.listener = listener;
    }

}
