/*
 * Tracks, in static state shared by the whole process, which input source and broadcast wave the
 * connected device is showing, and maps a wanted wave to the key that switches to it.
 * updateFromViewingStatus records the source and, for a broadcast source, asks the MUnrClient for
 * content info whose input type later sets the wave asynchronously. updateFromChannel sets both
 * values directly from a ProgramDetail, and setBroadcastingType sets only the wave. Constructing a
 * manager clears both statics, so any state recorded earlier is lost. getSwitchKey reads this
 * state to decide whether a switch key is needed.
 */
package com.draratro.tvsideview.common.tuning;

import app.model.ProgramDetail;

import android.content.Context;

import com.draratro.tvsideview.common.ircc.Key;
import com.draratro.tvsideview.common.ircc.StatusCode;
import com.draratro.tvsideview.common.unr.ContentInfo;
import com.draratro.tvsideview.common.unr.MUnrClient;
import com.draratro.tvsideview.common.unr.cers.ViewingStatus;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class BroadcastingTypeManager {

    public static final String TAG = BroadcastingTypeManager.class.getSimpleName();

    public static final String BROADCAST_SOURCE = "Broadcast";

    /**
     * Last source reported by a viewing status or set by updateFromChannel; null means unknown.
     * Only the exact string Broadcast makes isBroadcastSource true.
     */
    public static String sSource = null;

    public static BroadcastingType sBroadcastingType = null;

    /**
     * Each wave holds its UNR signal name, its Scalar lineup name and the IRCC key that switches
     * to it. BS4K and CS4K carry no key, so getSwitchKey yields null for them.
     */
    public enum BroadcastingType {
        Digital("TERR", "tv:isdbt", Key.DIGITAL),
        BS("BS", "tv:isdbbs", Key.BS),
        CS("CS", "tv:isdbcs", Key.CS),
        SKP("SKP", "tv:dvbsj", Key.SKP),
        BS4K("BS4K", "tv:isdbs3bs", null),
        CS4K("CS4K", "tv:isdbs3cs", null);

        String mUnrSignalStr = null;

        String mScalarSignalStr = null;

        Key mSignalKey = null;

        BroadcastingType(String unr_signal, String scalar_lineup, Key key) {
            mUnrSignalStr = unr_signal;
            mScalarSignalStr = scalar_lineup;
            mSignalKey = key;
        }

        public final String getUnrSignalStr() {
            return mUnrSignalStr;
        }

        public String getScalarSignalStr() {
            return mScalarSignalStr;
        }

        public Key getSignalKey() {
            return mSignalKey;
        }

        /**
         * Filled in the static block after all constants exist and keyed only by UNR strings. As a
         * result, fromUnrSignal turns TERR into Digital but returns null for tv:isdbt or any
         * unknown string.
         */
        public static final Map<String, BroadcastingType> UNR_SIGNAL_MAP = new HashMap<String, BroadcastingType>();

        static {
            for (BroadcastingType type : values()) {
                UNR_SIGNAL_MAP.put(type.getUnrSignalStr(), type);
            }
        }

        public static BroadcastingType fromUnrSignal(String unr_signal) {
            return UNR_SIGNAL_MAP.get(unr_signal);
        }

        //UnrSignalのStringかScalarでのlineup名どちらを渡してもいいように。
        //様々な表記の中から正しい放送波タイプを返す
        public static BroadcastingType getSignal(String type) {
            if (type == null) {
                return null;
            }

            // Tests each type in a fixed order against both its UNR and Scalar names and returns
            // the first hit; for example, tv:isdbcs fails Digital and BS and then matches CS.
            // Matching is exact and case-sensitive, so anything else returns null.
            BroadcastingType btype = Digital;
            if (type.equals(btype.getUnrSignalStr()) ||
                    type.equals(btype.getScalarSignalStr())) {
                return btype;
            }

            btype = BS;
            if (type.equals(btype.getUnrSignalStr()) ||
                    type.equals(btype.getScalarSignalStr())) {
                return btype;
            }

            btype = CS;
            if (type.equals(btype.getUnrSignalStr()) ||
                    type.equals(btype.getScalarSignalStr())) {
                return btype;
            }

            btype = BS4K;
            if (type.equals(btype.getUnrSignalStr()) ||
                    type.equals(btype.getScalarSignalStr())) {
                return btype;
            }

            btype = SKP;
            if (type.equals(btype.getUnrSignalStr()) ||
                    type.equals(btype.getScalarSignalStr())) {
                return btype;
            }

            btype = CS4K;
            if (type.equals(btype.getUnrSignalStr()) ||
                    type.equals(btype.getScalarSignalStr())) {
                return btype;
            }

            return null;
        }

        public static BroadcastingType[] getAll() {
            return new BroadcastingType[] {
                Digital, //0
                BS, //1
                CS, //2
                SKP, BS4K, CS4K
            };
        }

    }

    public static BroadcastingType getBroadcastingType() {
        return sBroadcastingType;
    }

    /**
     * The context is not used; the constructor only clears the shared statics, which every
     * instance and static caller sees.
     */
    public BroadcastingTypeManager(Context context) {
        // Reset
        sSource = null;
        sBroadcastingType = null;
    }

    public static String getTag() {
        return TAG;
    }

    public static String getSource() {
        return sSource;
    }

    public static BroadcastingType setBroadcastingType(BroadcastingType broadcastingType) {
        sBroadcastingType = broadcastingType;
        return broadcastingType;
    }

    public void updateFromViewingStatus(ViewingStatus status, MUnrClient client) {
        // A null status clears the source but leaves the stored wave as it was. A non-broadcast
        // source is recorded without a content request, so the wave is also left unchanged.
        if (null == status) {
            sSource = null;
            return;
        }
        sSource = status.getSource();
        if (!isBroadcastSource(status.getSource())) return;
        registerContentListener(client);
    }

    public final void registerContentListener(MUnrClient client) {
        client.requestContentInfo(new MUnrClient.ContentInfoCallback() {
            @Override
            public void onContentInfo(ContentInfo info, StatusCode status) {
                if (null != info) {
                    getTag();
                    getSource();
                    Objects.toString(getBroadcastingType());
                    // Runs when the client answers, not during updateFromViewingStatus. An input
                    // type that getSignal does not recognize stores null, while a null info leaves
                    // the wave unchanged.
                    setBroadcastingType(BroadcastingType.getSignal(info.getInputType()));
                }
            }

            @Override
            public void onCancelNotify() {
            }
        });
    }

    public void updateFromChannel(ProgramDetail channel) {
        if (channel != null) {
            sSource = BROADCAST_SOURCE;
            // An unrecognized channel source leaves the source as Broadcast with a null wave.
            sBroadcastingType = BroadcastingType.getSignal(channel.source);
        } else {
            sSource = null;
            sBroadcastingType = null;
        }
    }

    // 既に同じ放送波を視聴中なら null を返す
    public static Key getSwitchKey(BroadcastingType type) {
        // Returns null when the source is broadcast and the stored wave already equals the
        // requested one, or when type is null; otherwise it returns the type's key. With state
        // Broadcast and BS, asking for BS gives null and asking for CS gives Key.CS. With a
        // non-broadcast source, even BS gives Key.BS.
        if (isBroadcastSource(getSource())
                && null != getBroadcastingType()
                && getBroadcastingType().equals(type)) {
            return null;
        } else if (null == type) {
            return null;
        }
        return type.getSignalKey();
    }

    public static boolean isBroadcastSource(String source) {
        // Null-safe because the constant is the receiver; the comparison is case-sensitive.
        if (BROADCAST_SOURCE.equals(source)) {
            return true;
        }
        return false;
    }
}
