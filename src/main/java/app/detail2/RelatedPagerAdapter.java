/*
 * Pager adapter for a program detail screen with a details tab and a related tab, plus helpers
 * that build the related-airings list. addAiringItems turns upcoming airings on known channels
 * into EpgRelatedParceItem entries, and removeDuplicates and sortByStartTime tidy that list.
 * getRelatedFragment writes the relatedItems field and flags into the shared arguments bundle,
 * then creates the related fragment once through DetailFragmentFactory and caches it.
 */
package app.detail2;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.config.DetailConfig;
import com.draratro.tvsideview.common.epg.EpgRelatedParceItem;
import com.draratro.tvsideview.common.epg.ParceAiring;
import com.draratro.tvsideview.common.epg.ProgramRelatedParceItem;
import com.draratro.tvsideview.common.util.DeviceMemConfig;
import com.draratro.txp.csx.dradatec.Airing;
import com.draratro.txp.csx.dradatec.ImageUrl;
import com.draratro.txp.data.channel.EpgChannel;
import com.draratro.txp.data.epg.DateTimeUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

public class RelatedPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Page indices matched by getPageTitle.
     */
    public static final int PAGE_PROGRAM = 0;
    public static final int PAGE_RELATED = 1;

    public static final int TAB_COUNT = 2;
    public static final int PAGE_COUNT = 2;

    public FragmentManager fragmentManager;
    public DetailFragmentFactory relatedFactory;

    public Fragment tabFragment;
    public Activity activity;
    public ArrayList<EpgRelatedParceItem> relatedItems;

    /**
     * Entry limit from DeviceMemConfig.getEntryLimit, fixed at construction.
     */
    public final int memoryClass;
    public Fragment relatedFragment;
    public Bundle arguments;

    /**
     * Compares the start-time strings of the two airings, so the order is lexicographic. For
     * strings in the fixed-width UTC pattern that addAiringItems writes, this matches
     * chronological order. Both arguments must be EpgRelatedParceItem with a non-null airing and
     * start time.
     */
    public static class StartTimeComparator implements Comparator<Object> {
        @Override
        public int compare(Object object1, Object object2) {
            return ((EpgRelatedParceItem) object1).getAiring().getStartTime().compareTo(
                    ((EpgRelatedParceItem) object2).getAiring().getStartTime());
        }
    }

    public RelatedPagerAdapter(FragmentManager fragmentManager, Activity activity, Bundle arguments) {
        super(fragmentManager);
        this.fragmentManager = fragmentManager;
        relatedFactory = new DetailFragmentFactory();
        this.activity = activity;
        this.arguments = arguments;
        this.memoryClass = DeviceMemConfig.getEntryLimit(activity);

    }

    /**
     * Appends to the relatedItems list passed in, not to the field, and every item shares one
     * ProgramRelatedParceItem built from the program fields. An airing is skipped if it is null,
     * has no start date, is reported past by DateTimeUtils.isPastTime(start, duration), or fails
     * DateTimeUtils.isInOneWeekTime.
     */
    public void addAiringItems(String programId,
                               String programTitle,
                               String seasonNumEpisodeNum,
                               ImageUrl mProgImage,
                               List<Airing> airingList,
                               List<EpgChannel> mChList,
                               ArrayList<EpgRelatedParceItem> relatedItems,
                               String contentID,
                               String encryptedContentId) {

        String smallImageUrl = getSmallImageUrl(mProgImage);

        ProgramRelatedParceItem prpi = new ProgramRelatedParceItem(programId, smallImageUrl, programTitle, seasonNumEpisodeNum, null, contentID, encryptedContentId);

        if (airingList == null || airingList.isEmpty()) {
            return;
        }

        // Setting the UTC time zone makes the literal 'Z' in the pattern agree with the formatted
        // value.
        DateFormat format2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format2.setTimeZone(TimeZone.getTimeZone("UTC"));

        for (Airing airing : airingList) {
            if (airing == null || airing.starttimeDate == null) {
                continue;
            }

            Date startTime = airing.starttimeDate;

            if (DateTimeUtils.isPastTime(startTime, airing.duration)) {
                continue;
            }

            Date date = airing.starttimeDate;
            boolean isInOneWeek = DateTimeUtils.isInOneWeekTime(date);
            if (!isInOneWeek) {
                continue;
            }

            // The airing's starttime field is overwritten with the UTC string, so this call
            // changes the Airing objects in airingList.
            String startTimeAsUtc = format2.format(airing.starttimeDate);
            airing.starttime = startTimeAsUtc;

            // Each channel whose id equals the airing's channel id adds an item, so repeated
            // channel entries give repeated items and an airing on no listed channel adds nothing.
            // mChList and airing.channelid must not be null.
            for (EpgChannel chlist : mChList) {
                if (airing.channelid.equals(chlist.getChannelId())) {
                    String time = airing.starttime;
                    String channelId = airing.channelid;
                    String signal = chlist.getSignal();

                    ParceAiring pair = new ParceAiring(time, airing.duration, channelId, signal);
                    pair.setAiringUuid(airing.uuid);
                    relatedItems.add(new EpgRelatedParceItem(prpi, pair));
                }
            }
        }
    }

    /**
     * Collects every item whose program id, channel id, start time and signal were already seen
     * earlier in the list, then removes the collected items with removeAll. A null signal counts
     * as an empty one. Items whose airing, channel id or start time is null are never collected.
     */
    public void removeDuplicates(List<EpgRelatedParceItem> listIn) {
        List<EpgRelatedParceItem> listDub = new ArrayList<>();
        Set<List<String>> hash = new HashSet<>();

        for (EpgRelatedParceItem relatedItem : listIn) {
            String prgIdCur = relatedItem.getProgram().getProgramId();

            ParceAiring airingItem = relatedItem.getAiring();
            if (airingItem == null) {
                continue;
            }
            String chIdCur = airingItem.getChannelid();
            if (chIdCur == null) {
                continue;
            }

            String tmCur = airingItem.getStartTime();
            if (tmCur == null) {
                continue;
            }

            String signalCur = airingItem.getSignal();
            signalCur = signalCur == null ? "" : signalCur;

            // A List key gives value-based equals and hashCode over the four strings, which the
            // HashSet lookup relies on.
            List<String> key = Arrays.asList(prgIdCur, chIdCur, tmCur, signalCur);

            if (!hash.add(key)) {
                listDub.add(relatedItem);
            }
        }

        listIn.removeAll(listDub);
    }

    /**
     * The first call fixes the fragment; later calls return the cached one and ignore
     * isDataReceived. The list and flags go into the shared arguments bundle, so arguments must be
     * non-null, and relatedItems is taken as it stands at that moment.
     */
    public Fragment getRelatedFragment(boolean isDataReceived) {

        if (relatedFragment != null) {
            return relatedFragment;
        }

        arguments.putParcelableArrayList("related_arg_data", relatedItems);
        arguments.putSerializable("view_type", DetailConfig.ViewType.RELATED);
        arguments.putBoolean("related_data_received", isDataReceived);
        arguments.putBoolean("related_data_main", true);

        relatedFragment = relatedFactory.createFragment(arguments);
        return relatedFragment;
    }

    @Override
    public Fragment getItem(int position) {
        return null;
    }

    @Override
    public int getItemPosition(Object obj) {
        // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged, so
        // pages are recreated.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions other than the two page constants have no title.
        if (position == PAGE_PROGRAM) {
            return activity.getResources().getString(R.string.IDMR_TEXT_DETAILS);
        } else if (position == PAGE_RELATED) {
            return activity.getResources().getString(R.string.IDMR_TEXT_RELATED_CONTENTS);
        }

        return null;
    }

    @Override
    public int getCount() {
        return 0;
    }

    /**
     * Never returns null: a null image or a null small URL gives an empty string.
     */
    public final String getSmallImageUrl(ImageUrl image) {
        if (image == null) {
            return "";
        }

        if (image.getSmallUrl() != null) {
            return image.getSmallUrl();
        }
        return "";
    }

    public void sortByStartTime(ArrayList<EpgRelatedParceItem> prg2Related) {
        Collections.sort(prg2Related, new StartTimeComparator());
    }

    /**
     * Only affects a later getRelatedFragment call if no related fragment has been created yet.
     */
    public void setArguments(Bundle arguments) {
        this.arguments = arguments;
    }
}
