/*
 * A Serializable holder of VOD and broadcast details for a trending item, round-tripped to bytes
 * with FastSerializer; deserialize gives an empty instance when FastSerializer returns null.
 * loadTo copies the set fields into an Atom under the TrendsExtTypes keys and skips unset values,
 * so earlier Atom entries for those keys are left as they are. Unlike the other detail holders,
 * stripped clears nothing.
 */
package com.draratro.sel.espresso.model;

import android.text.TextUtils;

import com.draratro.csx.metafrontclient.util.Atom;
import com.draratro.util.FastSerializer;

import java.io.Serializable;

public class TrendsVodDetail implements Serializable {

    /**
     * Kept fixed so that standard Java serialization keeps reading stored bytes after compatible
     * changes to the fields.
     */
    private static final long serialVersionUID = -7900753970027298057L;

    public String trends_nice_count;

    public String trends_rec_index;
    public String trends_is_new;
    public String trends_is_liked;

    public String trends_broadcast_type;
    public String trends_is_protected;

    public String trends_auto_internal;

    public String trends_view_count;
    public String trends_channelID;
    public String trends_channelNumber;
    public String trends_signal;
    public String trends_programId;
    public String trends_categoryL1;

    public String trends_subtitle;
    
    /**
     * These times are held as longs, unlike the string fields; loadTo writes them only when they
     * are greater than 0, so the default 0 stands for unset.
     */
    public long trends_dynamic_vod_info1_start_time;
    public long trends_dynamic_vod_info1_end_time;
    public String trends_dynamic_vod_info1_text;
    public String trends_dynamic_vod_info2;
    public String trends_dynamic_vod_list_thumbnail_url;
    public String trends_dynamic_vod_tile_thumenbil_url;
    public String trends_dynamic_vod_title;
    public String trends_dynamic_vod_default_thumbnail_type_id;
    public String trends_dynamic_vod_logo_url;
    public String trends_category_thumbnail_suffix;
    
    public static byte[] serialize(TrendsVodDetail object) {

        return new FastSerializer<TrendsVodDetail>().serialize(object);
    }

    public byte[] serialize() {

        return serialize(this);
    }

    public static TrendsVodDetail deserialize(byte[] data) {

        TrendsVodDetail object =
                new FastSerializer<TrendsVodDetail>().deserialize(data);

        return object == null ? new TrendsVodDetail() : object;
    }

    /**
     * Fields are copied only when set, and the test differs by group. The fields up to
     * trends_programId are skipped only when null, so an empty string is still written. The
     * dynamic VOD strings go through TextUtils.isEmpty and are skipped when null or empty, and the
     * two times need a positive value. For example, an empty trends_subtitle is stored but an
     * empty trends_dynamic_vod_title is not.
     */
    public void loadTo(Atom<?> atom) {

        if (trends_nice_count != null) {
            atom.putString(TrendsExtTypes.TRENDS_NICE_COUNT, trends_nice_count);
        }
        if (trends_rec_index != null) {
            atom.putString(TrendsExtTypes.TRENDS_REC_INDEX, trends_rec_index);
        }
        if (trends_is_new != null) {
            atom.putString(TrendsExtTypes.TRENDS_IS_NEW, trends_is_new);
        }
        if (trends_is_protected != null) {
            atom.putString(TrendsExtTypes.TRENDS_IS_PROTECTED, trends_is_protected);
        }
        if (trends_auto_internal != null) {
            atom.putString(TrendsExtTypes.TRENDS_AUTO_INTERNAL, trends_auto_internal);
        }
        if (trends_broadcast_type != null) {
            atom.putString(TrendsExtTypes.TRENDS_BROADCAST_TYPE, trends_broadcast_type);
        }

        if (trends_view_count != null) {
            atom.putString(TrendsExtTypes.TRENDS_VIEW_COUNT, trends_view_count);
        }
        if (trends_subtitle != null) {
            atom.putString(TrendsExtTypes.TRENDS_SUBTITLE, trends_subtitle);
        }
        if (trends_channelID != null) {
            atom.putString(TrendsExtTypes.TRENDS_CHANNELID, trends_channelID);
        }
        if (trends_channelNumber != null) {
            atom.putString(TrendsExtTypes.TRENDS_CHANNELNO, trends_channelNumber);
        }
        if (trends_signal != null) {
            atom.putString(TrendsExtTypes.TRENDS_SIGNAL, trends_signal);
        }

        if (trends_is_liked != null) {
            atom.putString(TrendsExtTypes.TRENDS_IS_LIKED, trends_is_liked);
        }
        if (trends_categoryL1 != null) {
            atom.putString(TrendsExtTypes.TRENDS_CATEGORYL1, trends_categoryL1);
        }
        // Keys come from TrendsExtTypes rather than from the field names, so trends_channelNumber
        // above is stored under TRENDS_CHANNELNO.
        if (trends_programId != null) {
            atom.putString(TrendsExtTypes.TRENDS_PROGRAMID, trends_programId);
        }
        if (!TextUtils.isEmpty(trends_dynamic_vod_title)) {
            atom.putString(TrendsExtTypes.TRENDS_DYNAMIC_VOD_TITLE, trends_dynamic_vod_title);
        }
        if (!TextUtils.isEmpty(trends_dynamic_vod_info1_text)) {
            atom.putString(TrendsExtTypes.TRENDS_DYNAMIC_VOD_INFO1_TEXT, trends_dynamic_vod_info1_text);
        }
        // Zero and negative times are left out, so a reader that finds no key should treat the
        // time as unset.
        if (trends_dynamic_vod_info1_start_time > 0) {
            atom.putLong(TrendsExtTypes.TRENDS_DYNAMIC_VOD_INFO1_START_TIME, trends_dynamic_vod_info1_start_time);
        }
        if (trends_dynamic_vod_info1_end_time > 0) {
            atom.putLong(TrendsExtTypes.TRENDS_DYNAMIC_VOD_INFO1_END_TIME, trends_dynamic_vod_info1_end_time);
        }
        if (!TextUtils.isEmpty(trends_dynamic_vod_info2)) {
            atom.putString(TrendsExtTypes.TRENDS_DYNAMIC_VOD_INFO2, trends_dynamic_vod_info2);
        }
        if (!TextUtils.isEmpty(trends_dynamic_vod_list_thumbnail_url)) {
            atom.putString(TrendsExtTypes.TRENDS_DYNAMIC_VOD_LIST_THUMBNAIL_URL, trends_dynamic_vod_list_thumbnail_url);
        }
        // The tile thumbnail goes under TRENDS_DYNAMIC_VOD_TILE_THUMBNAIL_URL, a package-private
        // key, so only code in this package can read it back by that constant.
        if (!TextUtils.isEmpty(trends_dynamic_vod_tile_thumenbil_url)) {
            atom.putString(TrendsExtTypes.TRENDS_DYNAMIC_VOD_TILE_THUMBNAIL_URL, trends_dynamic_vod_tile_thumenbil_url);
        }
        if (!TextUtils.isEmpty(trends_dynamic_vod_default_thumbnail_type_id)) {
            atom.putString(TrendsExtTypes.TRENDS_DYNAMIC_VOD_DEFAULT_THUMBNAIL_TYPE_ID, trends_dynamic_vod_default_thumbnail_type_id);
        }
        if (!TextUtils.isEmpty(trends_dynamic_vod_logo_url)) {
            atom.putString(TrendsExtTypes.TRENDS_DYNAMIC_VOD_LOGO_URL, trends_dynamic_vod_logo_url);
        }
        if (!TextUtils.isEmpty(trends_category_thumbnail_suffix)) {
            atom.putString(TrendsExtTypes.TRENDS_CATEGORY_THUMBNAIL_SUFFIX, trends_category_thumbnail_suffix);
        }
    }

    /**
     * Returns the same instance without clearing any field, so a stripped object still serializes
     * every value.
     */
    public TrendsVodDetail stripped() {

        return this;
    }

}
