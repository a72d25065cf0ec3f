package com.draratro.tvsideview.functions.recording.reservation;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Mark ids with their icon and label resources. MARK_IDS, MARK_ICON_IDS and MARK_LABEL_IDS hold
 * the same 30 ids, so a new mark needs an entry in all three.
 */
public class MarkingIdValues {

    public static final String MARK_A = "MARKA";

    public static final String MARK_B = "MARKB";

    public static final String MARK_C = "MARKC";

    /**
     * Icon value meaning no icon; 0 is never a valid Android resource id.
     */
    public static final int NO_MARK_VALUE = 0;

    public static final String MARK_NONE = "NONE";

    public static final String MARK_HOUSE = "HOUSE";

    public static final String MARK_FLOWER = "FLOWER";

    public static final String MARK_YACHT = "YACHT";

    public static final String MARK_GINKGO = "GINKGO";

    public static final String MARK_SHEDAMO = "SHEDAMO";

    public static final String MARK_BAG = "BAG";

    public static final String MARK_CLIP = "CLIP";

    public static final String MARK_CUP = "CUP";

    public static final String MARK_BUILDING = "BUILDING";

    public static final String MARK_DOLPHIN = "DOLPHIN";

    public static final String MARK_PAN = "PAN";

    public static final String MARK_HEART = "HEART";

    public static final String MARK_DIAMOND = "DIAMOND";

    public static final String MARK_CLUB = "CLUB";

    public static final String MARK_SPADE = "SPADE";

    public static final String MARK_CHECK = "CHECK";

    public static final String MARK_PENCIL = "PENCIL";

    public static final String MARK_PRESENT = "PRESENT";

    public static final String MARK_CHERRY = "CHERRY";

    public static final String MARK_DOG = "DOG";

    public static final String MARK_CAT = "CAT";

    public static final String MARK_BUTTERFLY = "BUTTERFLY";

    public static final String MARK_CAR = "CAR";

    public static final String MARK_GROUP1 = "GROUP1";

    public static final String MARK_GROUP2 = "GROUP2";

    public static final String MARK_GROUP3 = "GROUP3";

    /**
     * Order is kept as is by getMarkIds: NONE first, then the symbol marks, the three groups, and
     * MARKA to MARKC last.
     */
    public static final List<String> MARK_IDS = Collections.unmodifiableList(new ArrayList<String>() {
        // The initializer block makes this an anonymous ArrayList subclass; ArrayList is
        // Serializable, so the subclass declares its own serialVersionUID.
        private static final long serialVersionUID = 1L;
        {
            add(MarkingIdValues.MARK_NONE);
            add(MarkingIdValues.MARK_HOUSE);
            add(MarkingIdValues.MARK_FLOWER);
            add(MarkingIdValues.MARK_YACHT);
            add(MarkingIdValues.MARK_GINKGO);
            add(MarkingIdValues.MARK_SHEDAMO);
            add(MarkingIdValues.MARK_BAG);
            add(MarkingIdValues.MARK_CLIP);
            add(MarkingIdValues.MARK_CUP);
            add(MarkingIdValues.MARK_BUILDING);
            add(MarkingIdValues.MARK_DOLPHIN);
            add(MarkingIdValues.MARK_PAN);
            add(MarkingIdValues.MARK_HEART);
            add(MarkingIdValues.MARK_DIAMOND);
            add(MarkingIdValues.MARK_CLUB);
            add(MarkingIdValues.MARK_SPADE);
            add(MarkingIdValues.MARK_CHECK);
            add(MarkingIdValues.MARK_PENCIL);
            add(MarkingIdValues.MARK_PRESENT);
            add(MarkingIdValues.MARK_CHERRY);
            add(MarkingIdValues.MARK_DOG);
            add(MarkingIdValues.MARK_CAT);
            add(MarkingIdValues.MARK_BUTTERFLY);
            add(MarkingIdValues.MARK_CAR);
            add(MarkingIdValues.MARK_GROUP1);
            add(MarkingIdValues.MARK_GROUP2);
            add(MarkingIdValues.MARK_GROUP3);
            add(MarkingIdValues.MARK_A);
            add(MarkingIdValues.MARK_B);
            add(MarkingIdValues.MARK_C);
        }
    });

    // mark id -> drawable resource id
    public static final Map<String, Integer> MARK_ICON_IDS = Collections.unmodifiableMap(new HashMap<String, Integer>() {
        private static final long serialVersionUID = 1L;
        {
            // NONE maps to NO_MARK_VALUE, so it has a label but no icon.
            put(MarkingIdValues.MARK_NONE, NO_MARK_VALUE);
            put(MarkingIdValues.MARK_HOUSE, 2131231273);
            put(MarkingIdValues.MARK_FLOWER, 2131231284);
            put(MarkingIdValues.MARK_YACHT, 2131231295);
            put(MarkingIdValues.MARK_GINKGO, 2131231296);
            put(MarkingIdValues.MARK_SHEDAMO, 2131231297);
            put(MarkingIdValues.MARK_BAG, 2131231298);
            put(MarkingIdValues.MARK_CLIP, 2131231299);
            put(MarkingIdValues.MARK_CUP, 2131231300);
            put(MarkingIdValues.MARK_BUILDING, 2131231301);
            put(MarkingIdValues.MARK_DOLPHIN, 2131231274);
            put(MarkingIdValues.MARK_PAN, 2131231275);
            put(MarkingIdValues.MARK_HEART, 2131231276);
            put(MarkingIdValues.MARK_DIAMOND, 2131231277);
            put(MarkingIdValues.MARK_CLUB, 2131231278);
            put(MarkingIdValues.MARK_SPADE, 2131231279);
            put(MarkingIdValues.MARK_CHECK, 2131231280);
            put(MarkingIdValues.MARK_PENCIL, 2131231281);
            put(MarkingIdValues.MARK_PRESENT, 2131231282);
            put(MarkingIdValues.MARK_CHERRY, 2131231283);
            put(MarkingIdValues.MARK_DOG, 2131231285);
            put(MarkingIdValues.MARK_CAT, 2131231286);
            put(MarkingIdValues.MARK_BUTTERFLY, 2131231287);
            put(MarkingIdValues.MARK_CAR, 2131231288);
            put(MarkingIdValues.MARK_GROUP1, 2131231289);
            put(MarkingIdValues.MARK_GROUP2, 2131231290);
            put(MarkingIdValues.MARK_GROUP3, 2131231291);
            put(MarkingIdValues.MARK_A, 2131231292);
            put(MarkingIdValues.MARK_B, 2131231293);
            put(MarkingIdValues.MARK_C, 2131231294);
        }
    });

    // mark id -> string resource id
    public static final Map<String, Integer> MARK_LABEL_IDS = Collections.unmodifiableMap(new HashMap<String, Integer>() {
        private static final long serialVersionUID = 1L;
        {
            put(MarkingIdValues.MARK_NONE, 2131820644);
            put(MarkingIdValues.MARK_HOUSE, 2131820585);
            put(MarkingIdValues.MARK_FLOWER, 2131820596);
            put(MarkingIdValues.MARK_YACHT, 2131820607);
            put(MarkingIdValues.MARK_GINKGO, 2131820608);
            put(MarkingIdValues.MARK_SHEDAMO, 2131820609);
            put(MarkingIdValues.MARK_BAG, 2131820610);
            put(MarkingIdValues.MARK_CLIP, 2131820611);
            put(MarkingIdValues.MARK_CUP, 2131820612);
            put(MarkingIdValues.MARK_BUILDING, 2131820613);
            put(MarkingIdValues.MARK_DOLPHIN, 2131820586);
            put(MarkingIdValues.MARK_PAN, 2131820587);
            put(MarkingIdValues.MARK_HEART, 2131820588);
            put(MarkingIdValues.MARK_DIAMOND, 2131820589);
            put(MarkingIdValues.MARK_CLUB, 2131820590);
            put(MarkingIdValues.MARK_SPADE, 2131820591);
            put(MarkingIdValues.MARK_CHECK, 2131820592);
            put(MarkingIdValues.MARK_PENCIL, 2131820593);
            put(MarkingIdValues.MARK_PRESENT, 2131820594);
            put(MarkingIdValues.MARK_CHERRY, 2131820595);
            put(MarkingIdValues.MARK_DOG, 2131820597);
            put(MarkingIdValues.MARK_CAT, 2131820598);
            put(MarkingIdValues.MARK_BUTTERFLY, 2131820599);
            put(MarkingIdValues.MARK_CAR, 2131820600);
            put(MarkingIdValues.MARK_GROUP1, 2131820601);
            put(MarkingIdValues.MARK_GROUP2, 2131820602);
            put(MarkingIdValues.MARK_GROUP3, 2131820603);
            put(MarkingIdValues.MARK_A, 2131820604);
            put(MarkingIdValues.MARK_B, 2131820605);
            put(MarkingIdValues.MARK_C, 2131820606);
        }
    });

    /**
     * Null and unknown ids both fall back to the NONE label, so a label resource id is always
     * returned.
     */
    public static int getMarkLabelResId(String markId) {
        if (markId == null) {
            return MARK_LABEL_IDS.get(MarkingIdValues.MARK_NONE);
        }
        return MARK_LABEL_IDS.getOrDefault(markId, MARK_LABEL_IDS.get(MarkingIdValues.MARK_NONE));
    }

    /**
     * Returns NO_MARK_VALUE (0) for null, NONE and any unknown id; e.g. HOUSE gives its drawable,
     * while an id not in MARK_ICON_IDS gives 0.
     */
    public static int getMarkIconResId(String markId) {
        if (markId == null) {
            return NO_MARK_VALUE;
        }

        return MARK_ICON_IDS.getOrDefault(markId, NO_MARK_VALUE);
    }

    /**
     * One entry per input id, in the same order, with 0 where there is no icon; a null list gives
     * an empty list.
     */
    public static List<Integer> toMarkIconResIds(List<String> markIds) {
        List<Integer> resIds = new ArrayList<Integer>();
        if (markIds != null) {
            for (String markId : markIds) {
                resIds.add(getMarkIconResId(markId));
            }
        }
        return resIds;
    }

    /**
     * Gives text only for MARK_NONE, from a different string resource than the NONE entry of
     * MARK_LABEL_IDS; any other id, a null id or a null context gives null.
     */
    public static String getNoneMarkLabel(Context context, String markId) {
        if (context != null && markId != null && markId.equals(MARK_NONE)) {
            return context.getString(2131821685);
        }
        return null;
    }

    /**
     * One entry per id, in order: the NONE text for MARK_NONE and null for every other id. A null
     * context or a null list gives an empty list.
     */
    public static List<String> getMarkLabels(Context context, List<String> markIds)
    {
        List<String> labels = new ArrayList<String>();
        if (context != null && markIds != null) {
            for (String markId : markIds) {
                labels.add(getNoneMarkLabel(context, markId));
            }
        }
        return labels;
    }

    /**
     * Returns the shared unmodifiable list, so add or remove throws UnsupportedOperationException.
     */
    public static List<String> getMarkIds()
    {
        return MARK_IDS;
    }
}
