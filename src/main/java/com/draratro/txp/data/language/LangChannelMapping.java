/*
 * Groups EPG channels by the broadcast language codes they carry, keyed by Language in insertion
 * order. Codes that match no known Language send the channel to one shared placeholder key.
 * createChannelsMap fills the map from a channel list, then registers every given language so each
 * appears as a key even with no channels. The selection flag kept on each Language drives what is
 * read back: the channels of selected languages, a count of selected keys, or the keys sorted by
 * English name with the code-less key last.
 */
package com.draratro.txp.data.language;

import com.draratro.csx.meta.entity.tv.Language;
import com.draratro.txp.data.channel.EpgChannel;
import com.draratro.txp.data.channel.EpgChannelList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class LangChannelMapping implements Serializable {

    private static final long serialVersionUID = -3042347343144631213L;
    private LinkedHashMap<Language, List<EpgChannel>> mMap;
    /**
     * Placeholder key whose list collects channels whose language code matched nothing in the
     * known list.
     */
    private Language mOther = new Language(null, null, null, null);

    public LangChannelMapping() {
        mMap = new LinkedHashMap<Language, List<EpgChannel>>();
    }

    /**
     * Appends to the placeholder's list, creating it on first use; unlike addChannel, a null chan
     * is stored here as an element.
     */
    private void addOthers(EpgChannel chan) {
        List<EpgChannel> list = mMap.get(mOther);
        if (list == null) {
            list = new ArrayList<EpgChannel>();
            list.add(chan);
            mMap.put(mOther, list);
        } else {
            list.add(chan);
        }

    }

    public static LangChannelMapping createChannelsMap(EpgChannelList channels, List<Language> langs) {
        LangChannelMapping langChannelMapping = new LangChannelMapping();

        // A channel with two matching codes lands in both lists, and a channel with two unmatched
        // codes is added twice to the placeholder list.
        for (EpgChannel chan : channels) {
            List<String> languages = chan.getBroadcastLangsCodes();
            if (languages != null) {

                for (String lang : languages) {
                    langChannelMapping.addChannel(getLangByCode(langs, lang), chan);
                }

            }
        }

        // Adds each known language with a null channel, which creates an empty list if the key is
        // absent and adds nothing otherwise; languages with channels therefore keep their earlier
        // position in iteration order.
        for (Language lang : langs) {
            langChannelMapping.addChannel(lang, null);
        }

        return langChannelMapping;
    }

    /**
     * Returns the first language whose non-null code equals the given code, or null, which
     * addChannel routes to the placeholder; a null code never matches.
     */
    private static Language getLangByCode(List<Language> langs, String code) {
        for (Language lang : langs) {
            if (lang.getCode() != null && lang.getCode().equals(code))
                return lang;
        }
        return null;
    }

    public void addChannel(Language lang, EpgChannel chan) {

        if (lang == null) {
            addOthers(chan);
        } else {
            List<EpgChannel> list = mMap.get(lang);
            if (list == null) {
                list = new ArrayList<EpgChannel>();
                if (chan != null) {
                    list.add(chan);
                }
                mMap.put(lang, list);
            } else {
                if (chan != null) {
                    list.add(chan);
                }
            }
        }
    }

    /**
     * Returns null for a language that was never added.
     */
    public List<EpgChannel> getChannels(Language lang) {
        return mMap.get(lang);
    }

    /**
     * A channel mapped under several selected languages is added once per language.
     */
    public EpgChannelList getChannelsFromMapping() {
        EpgChannelList list = new EpgChannelList();
        Iterator it = getKeySetIterator();
        while (it.hasNext()) {
            Language lang = (Language) it.next();
            if (lang.isSelected()) {
                list.addAll(getChannels(lang));
            }
        }
        return list;
    }

    public int getCheckedCount() {
        int count = 0;
        Iterator it = getKeySetIterator();
        while (it.hasNext()) {
            Language lang = (Language) it.next();
            if (lang.isSelected()) {
                count++;

            }
        }
        return count;
    }

    public Iterator getKeySetIterator() {
        return mMap.keySet().iterator();
    }

    public int getMappingSize() {
        return mMap.size();
    }

    /**
     * Only the last key seen with a null code is kept, and it is appended after the sorted keys.
     */
    public ArrayList<Language> getSortedLangs() {
        ArrayList<Language> langList = new ArrayList<Language>();
        Iterator it = getKeySetIterator();
        Language nullLang = null;
        while (it.hasNext()) {
            Language lang = (Language) it.next();
            if (lang.getCode() != null) {
                langList.add(lang);
            } else {
                nullLang = lang;
            }
        }

        Collections.sort(langList, new Comparator<Language>() {

            @Override
            public int compare(Language lang1, Language lang2) {
                // String.compareTo, so the ordering is case-sensitive.
                return lang1.getEnglishName().compareTo(lang2.getEnglishName());
            }
        });

        if (nullLang!=null) {

            langList.add(nullLang);
        }
        return langList;
    }

}
