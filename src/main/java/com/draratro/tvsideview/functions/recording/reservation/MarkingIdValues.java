/*
 * Holds the set of mark ids a recording can carry, their order for pickers, and the drawable and
 * string resource for each. MARK_IDS fixes the order, and MARK_ICON_IDS and MARK_LABEL_IDS are
 * keyed by the same ids. The lookup methods fall back to the none mark when an id is null or not a
 * key. Icon lookups return 0 when there is no drawable, which is also the value stored for
 * MARK_NONE, so 0 means no icon in both cases.
 */
package com.draratro.tvsideview.functions.recording.reservation;

import android.content.Context;

import com.draratro.tvsideview.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MarkingIdValues {

    /**
     * MARK_A, MARK_B and MARK_C are declared first but placed last in MARK_IDS, after the three
     * group marks.
     */
    public static final String MARK_A = "MARKA";

    public static final String MARK_B = "MARKB";

    public static final String MARK_C = "MARKC";

    /**
     * Icon resource id used for MARK_NONE and for any null or unknown id; Android never assigns 0
     * as a resource id, so it stands for no drawable.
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
     * Order in which marks are offered: MARK_NONE first at index 0, then the symbol marks, GROUP1
     * to GROUP3, and A, B, C last. It holds 30 ids, and each is also a key of MARK_ICON_IDS and
     * MARK_LABEL_IDS, so any entry can be looked up in both maps.
     */
    public static final List<String> MARK_IDS = Collections.unmodifiableList(new ArrayList<String>() {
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
            // MARK_NONE maps to NO_MARK_VALUE rather than a drawable, so getMarkIconResId returns
            // 0 for it just as it does for an unknown id.
            put(MarkingIdValues.MARK_NONE, NO_MARK_VALUE);
            put(MarkingIdValues.MARK_HOUSE, R.drawable.marking_id_values_drawable1);
            put(MarkingIdValues.MARK_FLOWER, R.drawable.marking_id_values_drawable12);
            put(MarkingIdValues.MARK_YACHT, R.drawable.marking_id_values_drawable23);
            put(MarkingIdValues.MARK_GINKGO, R.drawable.marking_id_values_drawable24);
            put(MarkingIdValues.MARK_SHEDAMO, R.drawable.marking_id_values_drawable25);
            put(MarkingIdValues.MARK_BAG, R.drawable.marking_id_values_drawable26);
            put(MarkingIdValues.MARK_CLIP, R.drawable.marking_id_values_drawable27);
            put(MarkingIdValues.MARK_CUP, R.drawable.marking_id_values_drawable28);
            put(MarkingIdValues.MARK_BUILDING, R.drawable.marking_id_values_drawable29);
            put(MarkingIdValues.MARK_DOLPHIN, R.drawable.marking_id_values_drawable2);
            put(MarkingIdValues.MARK_PAN, R.drawable.marking_id_values_drawable3);
            put(MarkingIdValues.MARK_HEART, R.drawable.marking_id_values_drawable4);
            put(MarkingIdValues.MARK_DIAMOND, R.drawable.marking_id_values_drawable5);
            put(MarkingIdValues.MARK_CLUB, R.drawable.marking_id_values_drawable6);
            put(MarkingIdValues.MARK_SPADE, R.drawable.marking_id_values_drawable7);
            put(MarkingIdValues.MARK_CHECK, R.drawable.marking_id_values_drawable8);
            put(MarkingIdValues.MARK_PENCIL, R.drawable.marking_id_values_drawable9);
            put(MarkingIdValues.MARK_PRESENT, R.drawable.marking_id_values_drawable10);
            put(MarkingIdValues.MARK_CHERRY, R.drawable.marking_id_values_drawable11);
            put(MarkingIdValues.MARK_DOG, R.drawable.marking_id_values_drawable13);
            put(MarkingIdValues.MARK_CAT, R.drawable.marking_id_values_drawable14);
            put(MarkingIdValues.MARK_BUTTERFLY, R.drawable.marking_id_values_drawable15);
            put(MarkingIdValues.MARK_CAR, R.drawable.marking_id_values_drawable16);
            put(MarkingIdValues.MARK_GROUP1, R.drawable.marking_id_values_drawable17);
            put(MarkingIdValues.MARK_GROUP2, R.drawable.marking_id_values_drawable18);
            put(MarkingIdValues.MARK_GROUP3, R.drawable.marking_id_values_drawable19);
            put(MarkingIdValues.MARK_A, R.drawable.marking_id_values_drawable20);
            put(MarkingIdValues.MARK_B, R.drawable.marking_id_values_drawable21);
            put(MarkingIdValues.MARK_C, R.drawable.marking_id_values_drawable22);
        }
    });

    // mark id -> string resource id
    public static final Map<String, Integer> MARK_LABEL_IDS = Collections.unmodifiableMap(new HashMap<String, Integer>() {
        private static final long serialVersionUID = 1L;
        {
            // MARK_NONE has its own label, which getMarkLabelResId also returns for null or
            // unknown ids.
            put(MarkingIdValues.MARK_NONE, R.string.mark_none);
            put(MarkingIdValues.MARK_HOUSE, R.string.mark_house);
            put(MarkingIdValues.MARK_FLOWER, R.string.mark_flower);
            put(MarkingIdValues.MARK_YACHT, R.string.mark_yacht);
            put(MarkingIdValues.MARK_GINKGO, R.string.mark_ginkgo);
            put(MarkingIdValues.MARK_SHEDAMO, R.string.mark_shedamo);
            put(MarkingIdValues.MARK_BAG, R.string.mark_bag);
            put(MarkingIdValues.MARK_CLIP, R.string.mark_clip);
            put(MarkingIdValues.MARK_CUP, R.string.mark_cup);
            put(MarkingIdValues.MARK_BUILDING, R.string.mark_building);
            put(MarkingIdValues.MARK_DOLPHIN, R.string.mark_dolphin);
            put(MarkingIdValues.MARK_PAN, R.string.mark_pan);
            put(MarkingIdValues.MARK_HEART, R.string.mark_heart);
            put(MarkingIdValues.MARK_DIAMOND, R.string.mark_diamond);
            put(MarkingIdValues.MARK_CLUB, R.string.mark_club);
            put(MarkingIdValues.MARK_SPADE, R.string.mark_spade);
            put(MarkingIdValues.MARK_CHECK, R.string.mark_check);
            put(MarkingIdValues.MARK_PENCIL, R.string.mark_pencil);
            put(MarkingIdValues.MARK_PRESENT, R.string.mark_present);
            put(MarkingIdValues.MARK_CHERRY, R.string.mark_cherry);
            put(MarkingIdValues.MARK_DOG, R.string.mark_dog);
            put(MarkingIdValues.MARK_CAT, R.string.mark_cat);
            put(MarkingIdValues.MARK_BUTTERFLY, R.string.mark_butterfly);
            put(MarkingIdValues.MARK_CAR, R.string.mark_car);
            put(MarkingIdValues.MARK_GROUP1, R.string.mark_group1);
            put(MarkingIdValues.MARK_GROUP2, R.string.mark_group2);
            put(MarkingIdValues.MARK_GROUP3, R.string.mark_group3);
            put(MarkingIdValues.MARK_A, R.string.mark_a);
            put(MarkingIdValues.MARK_B, R.string.mark_b);
            put(MarkingIdValues.MARK_C, R.string.mark_c);
        }
    });

    /**
     * Resolves a mark id to its label string resource. Both a null id and an id that is not a key
     * fall back to the MARK_NONE label, so the result is never missing; e.g. "XYZ" gives
     * R.string.mark_none.
     */
    public static int getMarkLabelResId(String markId) {
        if (markId == null) {
            return MARK_LABEL_IDS.get(MarkingIdValues.MARK_NONE);
        }
        return MARK_LABEL_IDS.getOrDefault(markId, MARK_LABEL_IDS.get(MarkingIdValues.MARK_NONE));
    }

    /**
     * Resolves a mark id to its drawable. It returns 0 for null, for MARK_NONE and for any id that
     * is not a key, so a caller has to treat 0 as "no drawable" instead of loading it.
     */
    public static int getMarkIconResId(String markId) {
        if (markId == null) {
            return NO_MARK_VALUE;
        }

        return MARK_ICON_IDS.getOrDefault(markId, NO_MARK_VALUE);
    }

    /**
     * Maps ids one-to-one, keeping order and length, so index i of the result matches index i of
     * markIds. Null entries give 0, and a null list gives an empty list rather than null.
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
     * Returns the mark_unknown string only when markId equals MARK_NONE and context is non-null;
     * any other id, a null id or a null context gives null. This is R.string.mark_unknown, not the
     * mark_none label held in MARK_LABEL_IDS.
     */
    public static String getNoneMarkLabel(Context context, String markId) {
        if (context != null && markId != null && markId.equals(MARK_NONE)) {
            return context.getString(R.string.mark_unknown);
        }
        return null;
    }

    /**
     * Produces one entry per id in the same order, so the result lines up with markIds by index;
     * e.g. [NONE, HEART] gives [mark_unknown text, null]. If context or markIds is null, the
     * result is an empty list.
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
     * Returns the shared unmodifiable list, so add or remove calls on it throw
     * UnsupportedOperationException; a caller needing a different order has to copy it first.
     */
    public static List<String> getMarkIds()
    {
        return MARK_IDS;
    }
}
