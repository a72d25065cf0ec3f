/*
 * Stores a mapping from languages to EPG channels through the EPG content provider and rebuilds it
 * from the stored rows. saveFromMapping turns each language and its channel list into one row with
 * convLangMappingToContentValues, keeping the channel IDs as a JSON array string, and replaces the
 * whole mapping table. loadToMapping reads every row back and, through putRowToMapping, resolves
 * each stored ID to a channel from the caller's recognized list. ChannelIdUsage flags make
 * repeated IDs resolve to distinct channels. The mapping lives at EPG_LANG_MAPPING_URI, which is a
 * different table from the one getTableUri reports.
 */
package com.draratro.txp.data.epg.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.draratro.csx.meta.entity.tv.Language;
import com.draratro.txp.data.channel.EpgChannel;
import com.draratro.txp.data.channel.EpgChannelList;
import com.draratro.txp.data.language.LangChannelMapping;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

// 言語情報とチャンネル情報の対応を保存するキャッシュ。
public class EpgChannelPreLangCache extends EpgChannelCache {
    static final String COLUMN_LANG_CODE = "lang_code";
    static final String COLUMN_LANG_DOMAIN = "lang_domain";
    static final String COLUMN_LANG_ENGLISH_NAME = "english_name";
    static final String COLUMN_LANG_NATIVE_NAME = "lang_name";
    static final String COLUMN_LANG_SELECTED = "lang_selected";
    static final String COLUMN_CHANNEL_IDS = "channel_ids";

    /**
     * Projection passed to the provider by loadToMapping; putRowToMapping still looks each column
     * up by name, so the order here does not matter.
     */
    static final String[] COLUMNS_LANG = new String[]{
            COLUMN_LANG_DOMAIN,
            COLUMN_LANG_CODE,
            COLUMN_LANG_NATIVE_NAME,
            COLUMN_LANG_ENGLISH_NAME,
            COLUMN_CHANNEL_IDS,
            COLUMN_LANG_SELECTED,
    };

    public EpgChannelPreLangCache(Context context) {
        super(context);
    }

    /**
     * Builds one mapping-table row. Null language fields are left out, so their columns stay
     * unset. An empty channel list writes no channel_ids, and putRowToMapping reads that back as a
     * single null channel for the language.
     */
    public static ContentValues convLangMappingToContentValues(Language lang, List<EpgChannel> channelList) {
        ContentValues values = new ContentValues();

        if (lang.getCode() != null) {
            values.put(COLUMN_LANG_CODE, lang.getCode());
        }

        if (lang.getDomain() != null) {
            values.put(COLUMN_LANG_DOMAIN, lang.getDomain());
        }

        if (lang.getEnglishName() != null) {
            values.put(COLUMN_LANG_ENGLISH_NAME, lang.getEnglishName());
        }

        if (lang.getNativeName() != null) {
            values.put(COLUMN_LANG_NATIVE_NAME, lang.getNativeName());
        }

        // Stored as 1 or 0 by SQLite, which putRowToMapping compares with 1.
        values.put(COLUMN_LANG_SELECTED, lang.isSelected());

        // IDs keep list order and duplicates, e.g. channels A, B, A give ["A","B","A"].
        JSONArray idArray = new JSONArray();
        for (EpgChannel ch : channelList) {
            idArray.put(ch.getChannelId());
        }

        if (idArray.length() > 0) {
            values.put(COLUMN_CHANNEL_IDS, idArray.toString());
        }

        return values;
    }

    /**
     * A null selection deletes every row of the mapping table.
     */
    public void clearMapping() {
        mContext.getContentResolver().delete(EpgContentProvider.EPG_LANG_MAPPING_URI, null, null);
    }

    public Uri getLanguageMappingUri() {
        return EpgContentProvider.EPG_LANG_MAPPING_URI;
    }

    @Override
    public Uri getTableUri() {
        return EpgContentProvider.EPG_PRE_LANG_CHANNELS_CONTENT_URI;
    }

    /**
     * One unused flag per recognized channel in the same order, so index i here matches index i in
     * recognizedChannels.
     */
    private ArrayList<ChannelIdUsage> createChannelIdUsageList(EpgChannelList recognizedChannels) {
        ArrayList<ChannelIdUsage> list = new ArrayList<ChannelIdUsage>();
        for (EpgChannel ch : recognizedChannels) {
            list.add(new ChannelIdUsage(ch.getChannelId(), false));
        }
        return list;
    }

    // ChannelIdUsageを利用することで、チャンネルIDが重複していた場合に、cursorにあるchannelIdsの数だけ同じエントリを作成する
    private EpgChannel getEpgChannelFromUsage(String channelId, EpgChannelList recognizedChannels, ArrayList<ChannelIdUsage> usageList) {
        // result always equals i, so the returned channel sits at the same index as the first
        // unused matching flag. Example: recognized [X, Y, X] and stored ["X","X"] give index 0 on
        // the first call, then index 2. With no unused match left, null is returned.
        int result = -1;
        for (int i = 0, LEN = usageList.size(); i < LEN; i++) {
            ChannelIdUsage usage = usageList.get(i);
            result++;
            if (channelId.equals(usage.getId()) && !usage.isUsed()) {
                usage.setUsed(true);
                return recognizedChannels.get(result);
            }
        }
        return null;
    }

    private void putRowToMapping(Cursor cur, LangChannelMapping map, EpgChannelList recognizedChannels) {
        try {
            final int iLangCode = cur.getColumnIndex(COLUMN_LANG_CODE);
            final int iLangDomain = cur.getColumnIndex(COLUMN_LANG_DOMAIN);
            final int iEnglishName = cur.getColumnIndex(COLUMN_LANG_ENGLISH_NAME);
            final int iLangName = cur.getColumnIndex(COLUMN_LANG_NATIVE_NAME);
            final int iLangSelected = cur.getColumnIndex(COLUMN_LANG_SELECTED);
            final int iChannelIds = cur.getColumnIndex(COLUMN_CHANNEL_IDS);

            // A column missing from the cursor yields null, or false for the selected flag.
            String code = iLangCode != -1 ? cur.getString(iLangCode) : null;
            String domain = iLangDomain != -1 ? cur.getString(iLangDomain) : null;
            String englishName = iEnglishName != -1 ? cur.getString(iEnglishName) : null;
            String name = iLangName != -1 ? cur.getString(iLangName) : null;
            boolean isSelected = iLangSelected != -1 ? (cur.getInt(iLangSelected) == 1) : false;

            // The flags are rebuilt for each row, so a channel claimed by one language can still
            // match under another. With null recognizedChannels, every stored ID is added as a
            // null channel.
            ArrayList<ChannelIdUsage> usageList = null;
            if (recognizedChannels != null) {
                usageList = createChannelIdUsageList(recognizedChannels);
            }

            JSONArray idArray;
            Language lang = new Language(domain, code, name, englishName, isSelected);
            if (iChannelIds != -1) {
                String s = cur.getString(iChannelIds);
                if (s != null) {
                    try {
                        // If the string is not a JSON array, the catch below swallows the error
                        // and the language is not added at all.
                        idArray = new JSONArray(s);
                        // チャンネルIDを順に取得
                        for (int i = 0; i < idArray.length(); i++) {
                            String id = idArray.optString(i);
                            // そのIDから実際のEpgChannleを取得する
                            map.addChannel(lang, usageList == null ? null : getEpgChannelFromUsage(id, recognizedChannels, usageList));
                        }
                    } catch (JSONException e) {
                    }
                } else {
                    // A null ID list still records the language with one null channel, so a
                    // language saved with no channels is kept on load.
                    map.addChannel(lang, null);
                }
            }

        } catch (NumberFormatException e) {
        } catch (IllegalStateException e) {
        }
    }

    // recognizedChannelsはIDだけのチャンネルでもいいけど、中身がnullはだめ
    public LangChannelMapping loadToMapping(ContentResolver cr, EpgChannelList recognizedChannels) {
        // Builds a fresh mapping on each call; nothing is cached between calls.
        LangChannelMapping map = new LangChannelMapping();
        Cursor cur = cr.query(getLanguageMappingUri(), COLUMNS_LANG, null, null, null);
        try {
            // Visits every row in provider order; the finally block closes the cursor even if a
            // row throws an unexpected exception.
            while (cur.moveToNext()) {
                putRowToMapping(cur, map, recognizedChannels);
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return map;
    }

    /**
     * Rewrites the whole table from the mapping, one row per language key.
     */
    public void saveFromMapping(LangChannelMapping map) {
        final ContentResolver cr = mContext.getContentResolver();
        List<ContentValues> values = new ArrayList<ContentValues>();
        for (Iterator<Language> it = map.getKeySetIterator(); it.hasNext(); ) {
            final Language lang = it.next();
            final List<EpgChannel> list = map.getChannels(lang);
            values.add(convLangMappingToContentValues(lang, list));
        }

        Uri uri = EpgContentProvider.EPG_LANG_MAPPING_URI;
        // Deleting first keeps stale languages from surviving. For an empty mapping, bulkInsert
        // returns 0 without inserting, so the table is just cleared.
        cr.delete(uri, null, null);
        cr.bulkInsert(uri, values.toArray(new ContentValues[0]));
    }

    /**
     * Inner class that pairs a recognized channel ID with whether a stored ID has already claimed
     * it during one row's resolution.
     */
    public class ChannelIdUsage {
        private String mId;
        private boolean mIsUsed;

        public ChannelIdUsage(String id, boolean isUsed) {
            mId = id;
            mIsUsed = isUsed;
        }

        public String getId() {
            return mId;
        }

        public boolean isUsed() {
            return mIsUsed;
        }

        public void setUsed(boolean used) {
            mIsUsed = used;
        }
    }
}
