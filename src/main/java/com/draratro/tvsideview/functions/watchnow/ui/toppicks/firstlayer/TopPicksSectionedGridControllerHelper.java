/*
 * Turns a tab's section model into the flat list of cards that a sectioned grid shows, and records
 * the index where each section starts. buildTileList walks the model's pages in order and chooses
 * a layout for each section from the category type found in its service id. It uses the create and
 * append helpers to add titles, content cards, weekday headers, error cards, blank padding and ad
 * banners. A row holds three cards in portrait and five in landscape, and ads appear only if the
 * movie-ad setting and the current network allow them. Banners are looked up in the shared
 * AdBannerCache by position and ad id, so unchanged ones keep their instance, and the cache
 * receives the new set once the list is complete.
 */
package com.draratro.tvsideview.functions.watchnow.ui.toppicks.firstlayer;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Pair;

import androidx.annotation.NonNull;

import app.devices.DeviceRecordUtils;
import app.profile.ProfilePreferences;
import app.soap.TimeUtil;

import com.draratro.csx.meta.Identifier;
import com.draratro.sel.espresso.io.ProcessorDbHelper;
import com.draratro.sel.espresso.io.service.csx.TopPicksTabList;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.backoffice.toppicksad.Ad;
import com.draratro.tvsideview.common.backoffice.toppicksad.AdContainer;
import com.draratro.tvsideview.common.backoffice.toppicksad.Genre;
import com.draratro.tvsideview.common.backoffice.toppicksad.TopPicksAd;
import com.draratro.tvsideview.functions.settings.general.MovieAdProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopPicksSectionedGridControllerHelper implements AbstractGridTile.SelectionListener {
    public static final String TAG = "TopPicksSectionedGridControllerHelper";

    public CardItem.ItemActionListener adListener;
    /**
     * Shared with the screen. buildTileList reads it while building and calls replaceBanners at
     * the end, so a banner at an unchanged position with an unchanged ad id survives a rebuild.
     */
    public final AdBannerCache adCache;

    /**
     * buildTileList treats null as zero sections, but getTabPosition, isTopTab and refreshModel
     * dereference it, so it must be set through setModel first.
     */
    public TopPicksTabData model;

    /**
     * Only the first row's worth of these items is shown in the recorded-contents section. When it
     * is null, no recording cards are added.
     */
    public ArrayList<RecordedTitleItem> recordedItems;

    public TopPicksSectionedGridListener sectionListener;

    public TitleListener titleListener;

    public TopPicksTabList tabList;

    /**
     * Holds the last value reported by onSelected for each trend id, and appendTiles reads it
     * back. An id that was never reported gives 0.
     */
    public HashMap<String, Integer> positionsById = new HashMap<String, Integer>();

    /**
     * Also the highest weekday key, since Calendar.DAY_OF_WEEK runs from 1 to 7. The reminder
     * layout subtracts it to bring 8 and above back into that range.
     */
    public static final int DAYS_PER_WEEK = 7;
    /**
     * Bucket key and header day for reminder items with no air date. It sits below the weekday
     * keys 1..7, so it never collides with a real day.
     */
    public static final int DEFAULT_OFFSET = 0;

    /**
     * Each constant carries the string that is compared with the part of a section's service id
     * after "type=". COMMON is the fallback for anything that does not match.
     */
    public enum CategoryType {
        TOP_MOST_POPULAR("timer-ranking"),
        TOP_FAVORITE_CONTENTS("favorite-contents"), 
        TOP_FAVORITE_GENRE("favorite-genre"),
        TOP_MOST_VIEWED("most-viewed-top"), 
        TOP_RECORDED_CONTENTS("recorded-contents"), // 録画済コンテンツ(一覧)
        TOP_RECORDING_REMINDER_DRAMA("new-season-top&genre=drama"),
        TOP_RECORDING_REMINDER_ANIME("new-season-top&genre=anime"),
        COMMON("common"), 
        RECORDING_REMINDER_DRAMA("new-season&genre=drama"),
        RECORDING_REMINDER_ANIME("new-season&genre=anime");

        private String mCategoryName;

        private CategoryType(String categoryName) {
            mCategoryName = categoryName;
        }

        public String getCategoryName() {
            return mCategoryName;
        }

        /**
         * Example: a service id containing "type=new-season&genre=drama" reduces to
         * "new-season&genre=drama", which gives RECORDING_REMINDER_DRAMA. An id without "type=" is
         * compared whole, and a section with no service gives COMMON.
         */
        public static CategoryType getCategoryType(TopPicksSection category) {
            Identifier service = category.getService();
            if (service == null) {
                return COMMON;
            }
            String type = service.id;
            if (type.contains("type=")) {
                // Only the text between the first "type=" and any later one is kept.
                String[] parts = type.split("type=");
                type = parts[1];
            }
            return getCategoryType(type);
        }

        /**
         * Uses a linear scan with an exact, case-sensitive match. A null or unknown string gives
         * COMMON.
         */
        public static CategoryType getCategoryType(String type) {
            for (CategoryType t : CategoryType.getAll()) {
                if (t.getCategoryName().equals(type)) {
                    return t;
                }
            }
            return COMMON;
        }

        public static CategoryType[] getAll() {
            CategoryType[] almostAll = new CategoryType[] {
                    TOP_MOST_POPULAR,
                    TOP_FAVORITE_CONTENTS,
                    TOP_FAVORITE_GENRE,
                    TOP_MOST_VIEWED,
                    TOP_RECORDED_CONTENTS,
                    TOP_RECORDING_REMINDER_DRAMA,
                    TOP_RECORDING_REMINDER_ANIME,
                    COMMON,
                    RECORDING_REMINDER_DRAMA,
                    RECORDING_REMINDER_ANIME

            };
            return almostAll;
        }

    }

    public enum TitleType {
        TYPE_A,
        TYPE_B,
        TYPE_C,
        TYPE_D,
        TYPE_E,
        TYPE_KEY_WORD;

        public static TitleType[] getAll() {
            TitleType[] almost = new TitleType[] {
                    TYPE_A, TYPE_B, TYPE_C, TYPE_D, TYPE_E, TYPE_KEY_WORD
            };
            return almost;
        }
    }

    /**
     * Selects the content card class in createTile. TYPE_D and TYPE_F both fall into its default
     * branch.
     */
    public enum ProgramContentType {
        TYPE_A, TYPE_B, TYPE_C, TYPE_D, TYPE_F;

        public static ProgramContentType[] getAll() {
            ProgramContentType[] almost = new ProgramContentType[] {
                    TYPE_A, TYPE_B, TYPE_C, TYPE_D, TYPE_F
            };
            return almost;
        }
    }

    /**
     * NOT_CONNECT also covers a connected network that is neither Wi-Fi nor mobile, as
     * getNetworkState shows.
     */
    public enum NetworkState {
        WIFI,
        LTE,
        NOT_CONNECT;

        public static NetworkState[] getAll() {
            NetworkState[] almost = new NetworkState[] {
                    WIFI, LTE, NOT_CONNECT
            };
            return almost;
        }
    }

    public TopPicksSectionedGridControllerHelper(CardItem.ItemActionListener adListener, TopPicksSectionedGridListener sectionListener, TitleListener
            titleListener, @NonNull AdBannerCache adCache) {
        this.adListener = adListener;
        this.sectionListener = sectionListener;
        this.titleListener = titleListener;
        this.tabList = TopPicksTabList.getInstance();
        this.adCache = adCache;
    }

    /**
     * The new value replaces any earlier one for the same id. It is passed as lastFocusPosition to
     * that item's card on the next build.
     */
    @Override
    public void onSelected(String id, int type) {
        positionsById.put(id, type);
    }

    /**
     * prepare is called once at the start of every build. scrollToTile is called when a section
     * ends up with no content.
     */
    public static interface TopPicksSectionedGridListener {

        void prepare();

        void scrollToTile(int position);

    }

    public int getTabPosition() {
        return model.getTabIndex();
    }

    /**
     * Adds cards for trend indices from start (inclusive) to end (exclusive), with end clamped to
     * the trend count. It returns the given errorCount plus one for each missing item. Example:
     * with 4 trends, start 3 and end 5, only index 3 is processed.
     */
    public final int appendTiles(Context context, ArrayList<CardItem> filful, int start, int end, int errorCount, TopPicksSection category,
            ProgramContentType contentType) {
        if (category.getTrendCount() < end) {
            end = category.getTrendCount();
        }
        Boolean browsable = category.isBrowsable();
        for (int i = start; i < end; i++) {
            TopPicksItem item = category.getItem(i);
            if (item != null) {
                Integer identifier = positionsById.get(item.getTrend().id());
                if (identifier == null) {
                    identifier = 0;
                }
                CardItem tile = createTile(context, item, i, identifier, contentType, browsable);
                filful.add(tile);
            } else {
                errorCount++;
            }
        }
        return errorCount;
    }

    @NonNull
    public final AdgBannerAdvertising addThirdPartyAd(TopPicksSection firstLayerSection, ArrayList<CardItem> filful, Context context, Ad ad) {
        String categoryId = firstLayerSection.getService() != null ? firstLayerSection.getService().id : null;
        String.format("parseTiles : show third party ad / tiles.size[%s] , mModel.getTabPosition[%s] , serviceId[%s] , adid[%s]", filful.size
                (), model.getTabIndex(), categoryId, ad.adid);
        AdgBannerAdvertising item = adCache.getBanner(filful.size(), ad.adid);
        if (!(item instanceof LargeBannerAdvertising)) {
            item = new LargeBannerAdvertising(context, filful.size(), adListener, ad.adid);
        }
        filful.add(item);
        return item;
    }

    /**
     * index is the item's position among the section's trends, and lastFocusPosition comes from
     * positionsById. Only the default branch, which covers TYPE_D and TYPE_F, receives the
     * browsable flag.
     */
    public final CardItem createTile(Context context, TopPicksItem item, int index, int lastFocusPosition, ProgramContentType contentType, Boolean
            browsable) {
        CardItem card = null;
        switch (contentType) {
            case TYPE_A:
                card = new ProgramContentACard(context, item, index, this, lastFocusPosition);
                break;

            case TYPE_B:
                card = new ProgramContentBCard(context, item, index, this, lastFocusPosition);
                break;

            case TYPE_C:
                card = new ProgramContentCCard(context, item, index, this, lastFocusPosition);
                break;

            default:
                card = new ProgramContentFCard(context, item, index, this, lastFocusPosition, browsable);
                break;
        }
        return card;
    }

    /**
     * Always builds a TitleB that links to linkType.
     */
    public final CardItem createLinkTitle(TopPicksSection category, int position, TitleB.LinkTo linkType, TitleType key) {
        return new TitleB(category, position, linkType, adListener, titleListener);
    }

    /**
     * TYPE_C gives TitleC, TYPE_KEY_WORD gives KeywordTitle, and every other key gives ShelfTitle.
     */
    public final CardItem createTitle(TopPicksSection category, int position, TitleType key) {
        CardItem title = null;
        switch (key) {
            default:
                title = new ShelfTitle(category, position);
                break;

            case TYPE_C:
                title = new TitleC(category, position, adListener, titleListener);
                break;
            case TYPE_KEY_WORD:
                title = new KeywordTitle(category, position, adListener, titleListener);
                break;
        }
        return title;
    }

    /**
     * TYPE_D gives GenreTitle and any other key gives TitleB. Both carry serviceId as their link
     * target.
     */
    public final CardItem createServiceTitle(TopPicksSection category, int position, String serviceId, TitleType key) {
        CardItem title = null;
        switch (key) {
            default:
                title = new TitleB(category, position, serviceId, adListener, titleListener);
                break;

            case TYPE_D:
                title = new GenreTitle(category, position, serviceId, adListener, titleListener);
                break;
        }
        return title;
    }

    public TopPicksSection getCategory(Context context, int index) {
        TopPicksSection section = null;
        if (model != null) {
            section = model.getPage(context, index);
        }
        return section;
    }

    /**
     * Only an active network that reports itself as connected counts. Wi-Fi maps to WIFI and
     * mobile maps to LTE; any other connected type, or no connected network at all, stays
     * NOT_CONNECT.
     */
    public final NetworkState getNetworkState(Context context) {
        NetworkState state = NetworkState.NOT_CONNECT;
        ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cManager != null) {
            NetworkInfo info = cManager.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    state = NetworkState.WIFI;
                } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    state = NetworkState.LTE;
                }
            }
        }
        String.format("getNetworkState : state[%s]", state);
        return state;
    }

    /**
     * Only the stored value "on" gives true. "wifi_only" and any other value give false.
     */
    public final boolean isAlwaysMovieAdDisplay(Context context) {
        boolean isAlwaysOn = false;
        String movieAdValue = new MovieAdProvider(context).getSelectedValue();
        if (movieAdValue.equals("on")) {
            isAlwaysOn = true;
        } else if (movieAdValue.equals("wifi_only")) {
            isAlwaysOn = false;
        }
        String.format("isAlwaysMovieAdDisplay : movieAdValue[%s] , isAlwaysON[%s]", movieAdValue, isAlwaysOn);
        return isAlwaysOn;
    }

    /**
     * When the setting is "on", ads show on WIFI or LTE and are hidden when NOT_CONNECT. Otherwise
     * they show only on WIFI.
     */
    public final boolean isDisplayMovieAd(Context context) {
        boolean isDisplay = true;
        boolean isAlwaysON = isAlwaysMovieAdDisplay(context);
        NetworkState state = getNetworkState(context);
        if (isAlwaysON) {
            switch (state) {
                case NOT_CONNECT:
                    isDisplay = false;
                    break;

                default:
                    isDisplay = true;
                    break;
            }
        } else {
            switch (state) {
                case WIFI:
                    isDisplay = true;
                    break;

                case LTE:
                case NOT_CONNECT:
                    isDisplay = false;
                    break;

                default:
                    isDisplay = true;
                    break;
            }
        }
        String.format("isDisplayMovieAd : isDisplay[%s]", isDisplay);
        return isDisplay;
    }

    /**
     * A missing preference counts as empty because the lookup defaults to "". A null context gives
     * false, so the caller takes the non-empty branch.
     */
    public final boolean isKeywordOrderEmpty(Context context) {
        if (context != null) {
            return context.getSharedPreferences("dux.KeywordGroup", Context.MODE_PRIVATE).getString("dux.KeywordOrder", "").length() == 0;
        }
        return false;
    }

    public final boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public final boolean isTopTab() {
        // Gives false when tabList is null; otherwise it needs model to be set.
        return tabList != null && tabList.isTopTab(getTabPosition());
    }

    /**
     * sectionListener must be non-null because prepare is called even when there are no sections.
     * A null model gives an empty result, and the empty banner map then discards every cached
     * banner.
     */
    public TileBuildResult buildTileList(Context context) {
        final int NUM_COLUMNS_PORTRAIT = 3;
        final int NUM_COLUMNS_LANDSCAPE = 5;

        ArrayList<CardItem> filled = new ArrayList<CardItem>();
        ArrayList<Integer> categoryStarts = new ArrayList<Integer>();

        // Collects the banners used in this build, with the same keys as the cache. Any cached
        // banner that is not put here is discarded by replaceBanners at the end.
        Map<Pair<Integer, String>, AdgBannerAdvertising> adBannersInner = new HashMap<>();

        //カテゴリ毎にループ処理する
        int categoryLength = model != null ? model.getPageCount() : 0;
        // Evaluated once per build, so every section in the build sees the same network and
        // setting.
        boolean isDisplayMovieAd = isDisplayMovieAd(context);
        TopPicksAd topPicksAd = tabList != null ? tabList.getCachedAdJsonObject() : null;
        sectionListener.prepare();
        for (int i = 0; i < categoryLength; i++) {
            String.format("parseTiles : mModel.getCategoryCount[%s] , i[%s]", categoryLength, i);
            TopPicksSection category = model.getPage(context, i);
            String.format("parseTiles : category.getCategoryName[%s] , category.getName[%s] , category.getItemCount[%s]", category
                    .getServiceId(), category.getTitle(), category.getTrendCount());
            boolean footerIsNeeded = false;

            //先頭カテゴリの前にのみ広告を表示する
            MediumBannerAdvertising twtAd = null;
            // The header is built only before the first section.
            if (i == 0) {
                if (topPicksAd != null && isDisplayMovieAd) {
                    Ad ad = null;
                    if (isTopTab()) {
                        ad = topPicksAd.top != null ? topPicksAd.top.getTopAd() : null;
                    } else {
                        //ジャンルタブに表示するか判別
                        AdContainer adContainer = topPicksAd.getGenreBy(category.getService());
                        ad = adContainer != null ? adContainer.getTopAd() : null;
                    }
                    if (ad != null) {
                        // filled is still empty here, so the key position is 0. The medium banner
                        // is not added to the list itself; the CompositeAdvertising wrapping it
                        // takes that index.
                        Pair<Integer, String> key = new Pair<>(filled.size(), ad.adid);
                        AdgBannerAdvertising adBanner = adCache.getBanner(filled.size(), ad.adid);
                        if (!(adBanner instanceof MediumBannerAdvertising)) {
                            adBanner = new MediumBannerAdvertising(context, filled.size(), adListener, ad.adid);
                        }
                        twtAd = (MediumBannerAdvertising) adBanner;
                        adBannersInner.put(key, adBanner);
                    }
                }
                //トップタブでは広告がなくてもヘッダーを表示する
                if (twtAd != null || isTopTab()) {
                    // On the top tab the header is added even when twtAd is null.
                    filled.add(new CompositeAdvertising(context, filled.size(), adListener, twtAd, isTopTab()));
                }
            }

            //トレンドの件数
            int trendCount = category.getTrendCount();
            //カテゴリの開始位置
            categoryStarts.add(filled.size());
            //カテゴリ毎のタイプごとに処理する
            CategoryType categoryType = CategoryType.getCategoryType(category);
            // Counts missing items in this section only. The no-result check after the layout
            // switch uses it.
            int errorCount = 0;
            Genre rankingJsonObject = null;
            switch (categoryType) {
                case TOP_MOST_POPULAR:
                    footerIsNeeded = true;
                    CardItem titleA = createTitle(category, filled.size(), TitleType.TYPE_A);
                    filled.add(titleA);
                    // Tiles are added only on tab 0; on other tabs this section shows just its
                    // title.
                    if (getTabPosition() == 0) {
                        //セクションに表示するコンテンツの表示
                        final int NUM_COLUMNS = isPortrait(context) ? NUM_COLUMNS_PORTRAIT : NUM_COLUMNS_LANDSCAPE;
                        int NUM_COLUMNS_BEGIN = 0;
                        // The first row uses TYPE_B and the rest use TYPE_F. Example: in landscape
                        // with 12 trends, indices 0 to 4 become TYPE_B and 5 to 11 become TYPE_F.
                        errorCount = appendTiles(context, filled, NUM_COLUMNS_BEGIN, NUM_COLUMNS, errorCount, category, ProgramContentType.TYPE_B);
                        errorCount = appendTiles(context, filled, NUM_COLUMNS, trendCount, errorCount, category, ProgramContentType.TYPE_F);
                    }
                    break;

                //「キーワード登録コンテンツ」の配置
                case TOP_FAVORITE_CONTENTS:
                    // With no keyword order only the keyword title is shown. footerIsNeeded stays
                    // false, so no error card follows it.
                    if (isKeywordOrderEmpty(context)) {
                        CardItem title = createTitle(category, filled.size(), TitleType.TYPE_KEY_WORD);
                        filled.add(title);
                    } else {
                        footerIsNeeded = true;
                        CardItem title = createLinkTitle(category, filled.size(), TitleB.LinkTo.KeywordContent, TitleType.TYPE_B);
                        filled.add(title);

                        //セクションに表示するコンテンツの表示
                        Configuration config = context.getResources().getConfiguration();
                        // Any orientation other than portrait or landscape adds no tiles.
                        switch (config.orientation) {
                            case Configuration.ORIENTATION_PORTRAIT:
                                errorCount = appendTiles(context, filled, 0, 3, errorCount, category, ProgramContentType.TYPE_C);
                                break;

                            case Configuration.ORIENTATION_LANDSCAPE:
                                errorCount = appendTiles(context, filled, 0, 5, errorCount, category, ProgramContentType.TYPE_C);
                                break;
                        }
                    }
                    break;

                case TOP_FAVORITE_GENRE:
                    // Stays false, so the no-result check adds nothing. Each empty favorite
                    // subsection gets its own ErrorCardItem instead.
                    footerIsNeeded = false;
                    if (category instanceof TopPicksGenreSection) {
                        final TopPicksGenreSection sectionGenre = (TopPicksGenreSection) category;
                        CardItem title = createTitle(sectionGenre, filled.size(), TitleType.TYPE_C);
                        filled.add(title);
                        List<TopPicksSection> subCategories = sectionGenre.getSubSections();
                        List<String> favoriteGenres = ProfilePreferences.getFavoriteGenres();
                        for (TopPicksSection subSection : subCategories) {
                            // Each subsection here needs a non-null service. Only subsections
                            // whose service id is among the favorite genres are shown.
                            if (favoriteGenres.contains(subSection.getService().id)) {
                                String idOfGenreTabService = TopPicksTabList.getIdOfGenreTabService(subSection.getService().id);
                                CardItem tile = createServiceTitle(subSection, filled.size(), idOfGenreTabService, TitleType.TYPE_D);
                                filled.add(tile);
                                if (subSection.getTrendCount() == 0) {
                                    filled.add(new ErrorCardItem(subSection));
                                } else {
                                    final int NUM_COLUMNS = isPortrait(context) ? NUM_COLUMNS_PORTRAIT : NUM_COLUMNS_LANDSCAPE;
                                    final int NUM_COLUMNS_BEGIN = 0;
                                    errorCount = appendTiles(context, filled, NUM_COLUMNS_BEGIN, NUM_COLUMNS, errorCount, subSection,
                                                             ProgramContentType.TYPE_B);
                                }

                            }
                        }
                    }
                    break;

                case TOP_MOST_VIEWED:
                    footerIsNeeded = true;
                    // The title links to the now-on-air tab, and only one row of tiles follows it.
                    String serviceId = "service://tvsideview/toppicks/tab?type=now-on-air";
                    int NUM_COLUMNS_BEGIN = 0;
                    final int NUM_COLUMNS;
                    CardItem tileb = createServiceTitle(category, filled.size(), serviceId, TitleType.TYPE_B);
                    filled.add(tileb);
                    //縦向きの場合は3列表示、横向きの場合は5列で表示
                    if (isPortrait(context)) {
                        NUM_COLUMNS = NUM_COLUMNS_PORTRAIT;
                    } else {
                        NUM_COLUMNS = NUM_COLUMNS_LANDSCAPE;
                    }
                    errorCount = appendTiles(context, filled, NUM_COLUMNS_BEGIN, NUM_COLUMNS, errorCount, category, ProgramContentType.TYPE_B);
                    break;

                //「録画済みコンテンツ」の配置
                case TOP_RECORDED_CONTENTS:
                    // When the device has no records the section gets no title or cards.
                    if (DeviceRecordUtils.getAllRecords(context).size() > 0) {
                        CardItem tile = createLinkTitle(category, filled.size(), TitleB.LinkTo.RecContent, TitleType.TYPE_B);
                        filled.add(tile);
                        if (recordedItems != null) {
                            int recTileCount = isPortrait(context) ? NUM_COLUMNS_PORTRAIT : NUM_COLUMNS_LANDSCAPE;
                            // Takes the smaller of the list size and the row width. Example: 2
                            // items in landscape gives 2 cards.
                            recTileCount = recordedItems.size() < recTileCount ? recordedItems.size() : recTileCount;
                            for (int i1 = 0; i1 < recTileCount; i1++) {
                                RecordedTitleItem model = recordedItems.get(i1);
                                CardItem recordingCard = new RecordingCard(context, model, filled.size());
                                filled.add(recordingCard);
                                // errorCount here counts the recording cards that were added, so
                                // the ErrorCardItem below appears only when none were added.
                                errorCount++;
                            }
                        }
                        if (errorCount == 0) {
                            filled.add(new ErrorCardItem(category));
                        }
                    }
                    break;

                //ドラマコンテンツリマインダーセクション
                case TOP_RECORDING_REMINDER_DRAMA:
                    // This section contributes only a title that links to the drama tab.
                    String serviceId_d = "service://tvsideview/toppicks/tab?type=new-season-drama";
                    CardItem tileb_d = createServiceTitle(category, filled.size(), serviceId_d, TitleType.TYPE_B);
                    filled.add(tileb_d);
                    footerIsNeeded = true;
                    break;

                //アニメコンテンツリマインダーセクション
                case TOP_RECORDING_REMINDER_ANIME:
                    String serviceId_a = "service://tvsideview/toppicks/tab?type=new-season-anime";
                    CardItem tileb_a = createServiceTitle(category, filled.size(), serviceId_a, TitleType.TYPE_B);
                    filled.add(tileb_a);
                    footerIsNeeded = true;
                    break;

                //ドラマコンテンツ、アニメコンテンツリマインダーセクション
                case RECORDING_REMINDER_DRAMA:
                case RECORDING_REMINDER_ANIME:
                    CardItem titlea = createTitle(category, filled.size(), TitleType.TYPE_A);
                    filled.add(titlea);
                    //シーズンID取得
                    List<String> seasonIds = ProcessorDbHelper.getInstance().getAllSeasonIds(context);
                    //現在の曜日を取得
                    Calendar calendar = Calendar.getInstance();
                    int today = calendar.get(Calendar.DAY_OF_WEEK);
                    //曜日のリスト
                    HashMap<Integer, ArrayList<TopPicksItem>> days = new HashMap<Integer, ArrayList<TopPicksItem>>();
                    // Keys run from 0 to 7: 0 is the unknown-day bucket and 1 to 7 are the
                    // Calendar weekdays.
                    for (int ii = 0; ii <= DAYS_PER_WEEK; ii++) {
                        days.put(ii, new ArrayList<TopPicksItem>());
                    }
                    TopPicksItem item;
                    int total = category.getTrendCount();
                    int totalReminderSchedule = 0;
                    Calendar trendCal = Calendar.getInstance();
                    Date earlier = TimeUtil.addToDate(new Date(), Calendar.DATE, -DAYS_PER_WEEK);
                    for (int ii = 0; ii < total; ii++) {
                        item = category.getItem(ii);
                        if (item == null) {
                            continue;
                        }
                        Date airDate = item.getAirDate();
                        // Skips items that aired before the one-week cutoff and have no airings.
                        // Items without an air date are always kept.
                        if (airDate != null && airDate.before(earlier) && !item.hasAirings()) {
                            continue;
                        }
                        if (airDate != null) {
                            trendCal.setTime(airDate);
                            ArrayList<TopPicksItem> itemList = days.get(trendCal.get(Calendar.DAY_OF_WEEK));
                            if (itemList == null) {
                                continue;
                            }
                            itemList.add(item);
                        } else {
                            ArrayList<TopPicksItem> itemList = days.get(DEFAULT_OFFSET);
                            if (itemList == null) {
                                continue;
                            }
                            itemList.add(item);
                        }
                        totalReminderSchedule++;
                    }
                    // The days are walked from today, wrapping past 7. Example: if today is 5, the
                    // order is 5, 6, 7, 1, 2, 3, 4, and only non-empty days get a WeekdayHeader.
                    if (totalReminderSchedule > 0) {
                        for (int a = 0; a < DAYS_PER_WEEK; a++) {
                            int dayUno = today + a;
                            if (dayUno > DAYS_PER_WEEK) {
                                dayUno -= DAYS_PER_WEEK;
                            }
                            if (days.get(dayUno).size() > 0) {
                                filled.add(new WeekdayHeader(filled.size(), context, dayUno));
                                final ArrayList<TopPicksItem> todaysItems = days.get(dayUno);
                                // Weekday buckets hold only items with an air date, so getAirDate
                                // is non-null here. The comparator sorts by air time ascending and
                                // returns the sign of the difference rather than casting the long
                                // to int.
                                Collections.sort(todaysItems, new Comparator<TopPicksItem>() {
                                    @Override
                                    public int compare(TopPicksItem trend1, TopPicksItem trend2) {
                                        long t1 = trend1.getAirDate().getTime();
                                        long t2 = trend2.getAirDate().getTime();
                                        long diff = t1 - t2;
                                        return diff > 0 ? 1 : (diff == 0 ? 0 : -1);
                                    }
                                });
                                addSeasonTiles(context, filled, todaysItems, seasonIds);
                            }
                        }
                        //曜日不明
                        if (days.get(DEFAULT_OFFSET).size() > 0) {
                            filled.add(new WeekdayHeader(filled.size(), context, DEFAULT_OFFSET));
                            addSeasonTiles(context, filled, days.get(DEFAULT_OFFSET), seasonIds);
                        }
                    } else {
                        filled.add(new ErrorCardItem(category));
                    }
                    footerIsNeeded = true;
                    break;

                //共通フォーマットのタイトル表示
                default:
                    //Title
                    CardItem taskeA = createTitle(category, filled.size(), TitleType.TYPE_A);
                    filled.add(taskeA);
                    //contents
                    int boo = isPortrait(context) ? NUM_COLUMNS_PORTRAIT : NUM_COLUMNS_LANDSCAPE;
                    if (boo > 0) {
                        // The first row is TYPE_B for a browsable section and TYPE_A otherwise.
                        errorCount = appendTiles(context, filled, 0, boo, errorCount, category, category.isBrowsable() ? ProgramContentType
                                .TYPE_B : ProgramContentType.TYPE_A);
                    }
                    //ランク
                    int section = 10;
                    int rank = boo;
                    rankingJsonObject = topPicksAd != null ? topPicksAd.getGenreBy(category.getService()) : null;
                    // Adds one TYPE_F tile per remaining rank. A browsable section also gets a
                    // range header when rank is a multiple of 10. Example: in landscape with 23
                    // trends, ranks 5 to 9 get no header, rank 10 gets a header for 11 to 20, and
                    // rank 20 gets one for 21 to 23.
                    while (rank < trendCount) {
                        if (category.isBrowsable() && rank % section == 0) {
                            int to = rank + section < category.getTrendCount() ? rank + section : category.getTrendCount();
                            String text = context.getResources().getString(R.string.IDMR_TEXT_TOP_LAYER_RANKING_NUM, rank + 1, to);
                            final HeaderTile e = new HeaderTile(text, filled.size());
                            filled.add(e);
                        }
                        errorCount = appendTiles(context, filled, rank, rank + 1, errorCount, category, ProgramContentType.TYPE_F);
                        // A ranking ad is looked up for the 1-based rank just added and placed
                        // right after that tile.
                        if (rankingJsonObject != null && isDisplayMovieAd) {
                            Ad ad = rankingJsonObject.getRankingAdBy(rank + 1);
                            if (ad != null) {
                                //アイテム毎の位置と、広告IDでキャッシュを残す
                                Pair<Integer, String> key = new Pair<>(filled.size(), ad.adid);
                                AdgBannerAdvertising thirdPartyAd = addThirdPartyAd(category, filled, context, ad);
                                adBannersInner.put(key, thirdPartyAd);
                            }
                        }
                        rank++;
                    }

                    if (rankingJsonObject != null && isDisplayMovieAd) {
                        // The bottom ad is chosen by the section's total trend count and placed
                        // after the last ranked tile.
                        Ad ad = rankingJsonObject.getRankingBottomAdBy(trendCount);
                        if (ad != null) {
                            Pair<Integer, String> key = new Pair<>(filled.size(), ad.adid);
                            AdgBannerAdvertising thirdPartyAd = addThirdPartyAd(category, filled, context, ad);
                            adBannersInner.put(key, thirdPartyAd);
                        }
                    }
                    footerIsNeeded = true;
                    break;
            }

            // The reminder types are left out here because they either add their own error card or
            // add no content.
            switch (categoryType) {
                case RECORDING_REMINDER_DRAMA:
                case RECORDING_REMINDER_ANIME:
                case TOP_RECORDING_REMINDER_DRAMA:
                case TOP_RECORDING_REMINDER_ANIME:
                    break;

                default:
                    //NoResultTile
                    if (trendCount == 0 || trendCount - errorCount == 0) {
                        if (footerIsNeeded) {
                            if (filled.size() > 0) {
                                sectionListener.scrollToTile(filled.size() - 1);
                                CardItem t = filled.get(filled.size() - 1);
                                if (t instanceof VisibilityListener) {
                                    ((VisibilityListener) t).onStateChanged(false);
                                }
                            }
                            filled.add(new ErrorCardItem(category));
                        }
                    }
                    break;
            }

            //カテゴリと次のカテゴリの間に、カードの余白を入れる
            Configuration configuration = context.getResources().getConfiguration();
            switch (configuration.orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    // Pads the row using trend count plus one. Example: in portrait, 4 trends
                    // gives 5, so one blank card is added to reach 6. In landscape, 7 trends gives
                    // 8, so two blanks are added.
                    if (category.getTrendCount() != 0 && (category.getTrendCount() + 1) % 3 != 0) {
                        for (int count = category.getTrendCount() + 1; count % 3 != 0; count++) {
                            BlankCardItem tile = new BlankCardItem(filled.size());
                            filled.add(tile);
                        }
                    }
                    break;

                default:
                    if (category.getTrendCount() != 0 && (category.getTrendCount() + 1) % 5 != 0) {
                        for (int count = category.getTrendCount() + 1; count % 5 != 0; count++) {
                            BlankCardItem tile = new BlankCardItem(filled.size());
                            filled.add(tile);
                        }
                    }
                    break;
            }

            // On the top tab a section ad can follow the padding, keyed by the index where it is
            // inserted.
            if (topPicksAd != null && topPicksAd.top != null && isTopTab() && isDisplayMovieAd) {
                Ad ad = topPicksAd.top.getSectionAdBy(category.getService());
                if (ad != null) {
                    Pair<Integer, String> key = new Pair<>(filled.size(), ad.adid);
                    AdgBannerAdvertising thirdPartyAd = addThirdPartyAd(category, filled, context, ad);
                    adBannersInner.put(key, thirdPartyAd);
                }
            }
        }

        // Must run after every section is built, so that only banners no longer placed are
        // discarded and the rest get the current enabled state.
        adCache.replaceBanners(adBannersInner);

        TileBuildResult tileBuildResult = new TileBuildResult();
        tileBuildResult.tiles = filled;
        tileBuildResult.categoryStarts = categoryStarts;
        return tileBuildResult;
    }

    /**
     * An inner class, so it needs a helper instance. Each categoryStarts entry is the index in
     * tiles of that section's first card after the top header.
     */
    public class TileBuildResult {
        public List<CardItem> tiles;
        public List<Integer> categoryStarts;
    }

    public interface TitleListener {
        void onKeywordChanged(String keyword);

        void onReset();
    }

    public void setModel(TopPicksTabData model) {
        this.model = model;
    }

    public void setRecordedItems(ArrayList<RecordedTitleItem> recordedItems) {
        this.recordedItems = recordedItems;
    }

    /**
     * Appends one reminder tile per item in the given order. Each tile receives its index in the
     * list at the moment it is added.
     */
    public final void addSeasonTiles(Context context, ArrayList<CardItem> filled, ArrayList<TopPicksItem> todaysItems, List<String> seasonIds) {
        for (int a = 0; a < todaysItems.size(); a++) {
            TopPicksItem iTem = todaysItems.get(a);
            ProgramRecordingReminderTile reminderTile = new ProgramRecordingReminderTile(context, iTem, filled.size(), seasonIds);
            filled.add(reminderTile);
        }
    }

    public void refreshModel(Context context) {
        // Needs model to be set.
        model.updatePageContext(context);
    }

}
