/*
 * Supplies the pages of the cast detail pager: a related page listing recommendations as airing
 * items and a detail page, both made by relatedFactory from the shared arguments Bundle marked
 * with a "view_type". For the METAUXPF_SP_GN and DYNAMIC_VOD services only the detail page exists,
 * at index 0; otherwise related is 0 and detail is 1. No pages exist while castInfo is null. Each
 * page fragment is created once and cached, and the copy constructor carries the cache into a new
 * adapter.
 */
package cast.detail;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.detail2.RelatedPagerAdapter;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.config.DetailConfig;
import com.draratro.tvsideview.common.epg.EpgRelatedParceItem;
import com.draratro.tvsideview.common.util.RegionUtil;
import com.draratro.txp.csx.dradatec.MetaCastInfo;
import com.draratro.txp.csx.dradatec.MetaRecommendation;
import com.draratro.txp.data.channel.EpgChannel;
import com.draratro.txp.data.epg.db.EpgChannelCache;

import java.util.ArrayList;
import java.util.List;

public class CastPagerAdapter extends RelatedPagerAdapter {

    public MetaCastInfo castInfo;

    /**
     * Forwarded to the related page as "related_data_received".
     */
    public boolean dataReceived;

    /**
     * Read once from the arguments; fixes the page layout for the adapter's lifetime.
     */
    public final DetailConfig.Service service;

    /**
     * Rebuilds from the same manager, activity, arguments and cast info, then reuses the cached
     * fragments so pages are not recreated.
     */
    public CastPagerAdapter(CastPagerAdapter org) {
        this(org.fragmentManager, org.activity, org.arguments, org.castInfo);
        this.tabFragment = org.tabFragment;
        this.relatedFragment = org.relatedFragment;
    }

    public CastPagerAdapter(FragmentManager factory, Activity activity, Bundle arguments, MetaCastInfo info) {
        super(factory, activity, arguments);
        // arguments must be non-null here.
        service = (DetailConfig.Service)arguments.getSerializable("service");
        castInfo = info;
        // buildRecommendations dereferences castInfo, so it runs only when info is present.
        if (info != null) {
            relatedItems = buildRecommendations();
        }
    }

    private Fragment getDetailFragment() {

        if (tabFragment != null) {
            return tabFragment;
        }

        // Writes into the shared arguments Bundle that the related page also uses, before the
        // fragment is created.
        arguments.putSerializable("view_type", DetailConfig.ViewType.DETAIL);

        if (castInfo != null) {
            // CastDetailFragment reads its cast info under this key; without it the fragment shows
            // the no-result toast.
            arguments.putSerializable("cast_detail_info", castInfo);
        }

        tabFragment = relatedFactory.createFragment(arguments);
        return tabFragment;
    }

    @Override
    public Fragment getRelatedFragment(boolean pushData) {

        if (relatedFragment != null) {
            // A cached related fragment keeps its instance; only the related keys in the arguments
            // are refreshed.
            pushRelatedData(pushData);
            return relatedFragment;
        }

        arguments.putParcelableArrayList("related_arg_data", relatedItems);
        arguments.putSerializable("view_type", DetailConfig.ViewType.RELATED);
        arguments.putBoolean("related_data_received", pushData);

        relatedFragment = relatedFactory.createFragment(arguments);
        return relatedFragment;
    }

    @Override
    public int getCount() {
        // Example: with METAUXPF_SP_GN there is 1 page, with EPG 2; both region branches return
        // the same counts.
        if (castInfo != null) {
            if (RegionUtil.isChinaRegion()) {
                return isGracenoteService() ? 1 : 2;
            } else {
                return isGracenoteService() ? 1 : 2;
            }
        } else {
            return 0;
        }
    }

    @Override
    public Fragment getItem(int position) {
        // 有名人情報が取得できていない場合は、何も返さない
        if (castInfo == null) {
            return null;
        }
        // 関連ペインの描画
        if (position == getRelatedPosition()) {
            return getRelatedFragment(dataReceived);
        }
        // 詳細ペインの描画
        if (position == getDetailPosition()) {
            return getDetailFragment();
        }
        // Positions outside the page layout yield no fragment.
        return null;
    }

    public final int getRelatedPosition() {
        // -1 marks that no related page exists.
        return isGracenoteService() ? -1 : 0;
    }

    public final int getDetailPosition() {
        return isGracenoteService() ? 0 : 1;
    }

    public int getStartPosition() {
        return getDetailPosition();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == getRelatedPosition()) {
            return activity.getResources().getString(R.string.tab_related);
        } else if (position == getDetailPosition()) {
            return activity.getResources().getString(R.string.tab_season_episode);
        } else {
            return null;
        }
    }

    /**
     * cInfo must be non-null, because buildRecommendations dereferences castInfo.
     */
    public void setCastInfo(MetaCastInfo cInfo) {
        castInfo = cInfo;
        relatedItems = buildRecommendations();
    }

    /**
     * Expands each recommendation into airing items against the cached EPG channel list, then
     * removes duplicates and sorts by start time; with null or empty recommendations or no
     * activity it returns an empty list.
     */
    public final ArrayList<EpgRelatedParceItem> buildRecommendations() {
        ArrayList<EpgRelatedParceItem> output = new ArrayList<>();

        if (castInfo.recommendations != null && !castInfo.recommendations.isEmpty() && activity != null) {
            Context context = activity.getApplicationContext();
            if (context != null) {
                // The channel list is loaded once and shared by every recommendation in the loop.
                List<EpgChannel> channels = new EpgChannelCache(context).getEpgChannelList();
                for (MetaRecommendation rec : castInfo.recommendations) {
                    addAiringItems(rec.id, rec.title, rec.subTitle, rec.imageUrl, rec.airings, channels, output, null, null);
                }
                removeDuplicates(output);
                sortByStartTime(output);

                // アイコンの数が表示可能数を超えている場合、表示可能数分だけリターンする
                if (output.size() >= memoryClass) {
                    ArrayList<EpgRelatedParceItem> outputTemp = new ArrayList<>();
                    for (int i = 0; i < memoryClass; i++) {
                        outputTemp.add(output.get(i));
                    }
                    return outputTemp;
                }
            }
        }

        return output;
    }

    public final boolean isGracenoteService() {
        return (service == DetailConfig.Service.METAUXPF_SP_GN || service == DetailConfig.Service.DYNAMIC_VOD);
    }

    public final void pushRelatedData(boolean pushData) {
        // Refreshes the related keys so a cached related fragment's arguments reflect the latest
        // items and receive flag.
        arguments.putParcelableArrayList("related_arg_data", relatedItems);
        arguments.putBoolean("related_data_received", pushData);
    }

    public void setDataReceived(boolean dataReceived) {
        this.dataReceived = dataReceived;
    }
}
