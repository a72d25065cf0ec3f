/*
 * Pairs a rating category with an integer value and turns three-letter category codes into the
 * enum. Parceling stores the category by enum name, with an empty string for a missing category,
 * followed by the value.
 */
package com.draratro.tvsideview.common.axelspringer.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class RatingValue implements Parcelable {
    
    private RatingCategory category;
    
    private int value;
    
    public RatingValue(RatingCategory category, int value) {
        super();
        this.category = category;
        this.value = value;
    }
    
    protected RatingValue(Parcel in) {
        readFromParcel(in);
    }

    public RatingCategory getCategory() {
        return category;
    }

    public int getValue() {
        return value;
    }
    
    public static enum RatingCategory {
        DEMANDING, // Anspruchsvoll
        MUSIC, // Musikalisch
        HUMOR, // Humorvoll
        ACTION, // Action
        EXCITING, // Spannend
        EROTIC, // Erotisch
        ROMANTIC, // Romantisch
        TOTAL // Gesamt
    }
    
    /**
     * returns null for null, empty or unrecognised input; matching is exact and case-sensitive, so
     * "hum" gives HUMOR but "HUM" gives null.
     */
    public static RatingCategory parseCategory(String value) {
        RatingCategory result = null;
        if (!TextUtils.isEmpty(value)) {
            if ("dem".equals(value)) {
                result = RatingCategory.DEMANDING;
            } else if ("mus".equals(value)) {
                result = RatingCategory.MUSIC;
            }  else if ("hum".equals(value)) {
                result = RatingCategory.HUMOR;
            }  else if ("act".equals(value)) {
                result = RatingCategory.ACTION;
            }  else if ("exc".equals(value)) {
                result = RatingCategory.EXCITING;
            }  else if ("ero".equals(value)) {
                result = RatingCategory.EROTIC;
            }  else if ("rom".equals(value)) {
                result = RatingCategory.ROMANTIC;
            }  else if ("tot".equals(value)) {
                result = RatingCategory.TOTAL;
            }
        }
        return result;
    }

    /**
     * true only for the exact string "tvd"; null yields false.
     */
    public static boolean isTvd(String value) {
        return "tvd".equals(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // the empty string written here is what readFromParcel turns back into null.
        parcel.writeString(category != null ? category.name() : "");
        parcel.writeInt(value);
    }

    /**
     * factory the platform uses to recreate values from a parcel.
     */
    public static final Parcelable.Creator<RatingValue> CREATOR = new RatingValueCreator();

    private void readFromParcel(Parcel in) {
        // read first because writeToParcel writes the category before the value.
        String categoryName = in.readString();
        // an empty name stands for a missing category
        category = TextUtils.isEmpty(categoryName) ? null : RatingCategory.valueOf(categoryName);
        value = in.readInt();
    }
}
