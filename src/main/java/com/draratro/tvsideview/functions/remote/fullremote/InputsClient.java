/*
 * Base for the clients that fetch a device's input list into the shared items list and pass it to
 * a single ItemsListener. Subclasses implement loadInputs, fill items, then call notifyListener.
 * release nulls context, listener and items, so callbacks that arrive late must check for those
 * nulls first. InputCategory maps the icon strings a device reports to drawable resources, and the
 * two static checks decide which client a device gets.
 */
package com.draratro.tvsideview.functions.remote.fullremote;

import app.dlna.infoserver.DlnaCursorUtils;

import android.content.Context;

import com.draratro.tvsideview.R;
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
        /**
         * Receives the live items list itself, so later loads and release() change what the
         * listener holds.
         */
        void onItemsChanged(final ArrayList<InputItem> items);
    }

    public static final int DEFAULT_ICON_RES_ID = R.drawable.default_icon_res_id;

    public Context context;
    /**
     * Becomes null after release(); code that runs after loading must test it first.
     */
    public ArrayList<InputItem> items = new ArrayList<InputItem>();
    public ItemsListener listener;

    public enum InputCategory {
    	
        /**
         * The meta: entries are generic input kinds, while the BDV_ entries match plain names such
         * as HDMI1 or TV.
         */
        HDMI            ("meta:hdmi",           R.drawable.inputs_client_drawable11),
        COMPOSITE       ("meta:composite",      R.drawable.inputs_client_drawable19),
        COMPONENT       ("meta:component",      R.drawable.inputs_client_drawable7),
        COMPONENTD      ("meta:componentd",     R.drawable.inputs_client_drawable8),
        SCART           ("meta:scart",          R.drawable.inputs_client_drawable16),
        TV              ("meta:tv",             R.drawable.inputs_client_drawable17),
        WIFI            ("meta:wifidisplay",    R.drawable.inputs_client_drawable20),
        HOMETHEATER     ("meta:hometheater",    R.drawable.inputs_client_drawable12),
        DIGITAL_CAMERA  ("meta:digitalcamera",  R.drawable.inputs_client_drawable9),
        CAMCODER        ("meta:camcoder",       R.drawable.inputs_client_drawable6),
        GAME            ("meta:game",           R.drawable.inputs_client_drawable10),
        DISK            ("meta:disk",           R.drawable.inputs_client_drawable3),
        TUNER           ("meta:tuner",          R.drawable.inputs_client_drawable5),
        AVAMP           ("meta:avamp",          R.drawable.inputs_client_drawable2),
        TAPE            ("meta:tape",           R.drawable.inputs_client_drawable18),
        PC              ("meta:pc",             R.drawable.inputs_client_drawable15),
        MOBILE          ("meta:mobile",         R.drawable.inputs_client_drawable13),

        BDV_HDMI1       ("HDMI1",               R.drawable.inputs_client_drawable11),
        BDV_HDMI2       ("HDMI2",               R.drawable.inputs_client_drawable11),
        BDV_TV          ("TV",                  R.drawable.inputs_client_drawable14),
        BDV_AUDIO       ("AUDIO",               R.drawable.inputs_client_drawable1),
        BDV_BLUETOOTH   ("Bluetooth AUDIO",     R.drawable.inputs_client_drawable4),;

        private String mIcon;
        private int mResId;

        private InputCategory(final String iconStr, final int iconId) {
            this.mIcon = iconStr;
            this.mResId = iconId;
        }

        /**
         * Returns the same 22 constants in the same declaration order as values().
         */
        public static InputCategory[] all() {
            return new InputCategory[] {HDMI, COMPOSITE, COMPONENT, COMPONENTD, SCART, TV, WIFI, HOMETHEATER,
                    DIGITAL_CAMERA, CAMCODER, GAME, DISK, TUNER, AVAMP, TAPE, PC, MOBILE,
                    BDV_HDMI1, BDV_HDMI2, BDV_TV, BDV_AUDIO, BDV_BLUETOOTH};
        }

        /**
         * Scans the constants in declaration order and returns the first exact, case-sensitive
         * match; for example, HDMI1 and HDMI2 both give the same drawable as HDMI. Unknown strings
         * give DEFAULT_ICON_RES_ID. A null string throws NullPointerException, because equals is
         * called on it.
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
        // True when DlnaCursorUtils reports the device record as supporting flag 64.
        return DlnaCursorUtils.isSupported(device, 64);
    }

    public static boolean isDedicatedScalar(final DeviceRecord record) {
        if (record == null) {
            return false;
        }
        final ClientType clientType = record.getClientType();
        // Needs both the dedicated scalar client type and a non-demo device; a demo device of that
        // type gets false.
        return ClientType.DEDICATED_SCALAR.equals(clientType) && !record.isDemoDevice();
    }

    public void release() {
        context = null;
        listener = null;
        // The list is cleared before the field is dropped, so a listener still holding the same
        // list sees it empty.
        if (items!=null) {
            items.clear();
            items = null;
        }
    }

    public abstract void loadInputs();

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
