/*
 * Builds the function menu from XML resources: a priority-sorted category list and a function list
 * are merged so that fixed functions come first and each category is followed by its own sorted
 * functions. Construction also collects two id sets, one from an enabled-list resource and one
 * from the model resources of each registered device. getVisibleFunctions narrows a list built
 * from the merged one by those ids and by country, EPG and device checks, then drops categories
 * left without functions. Parsed attributes build up per id in the entry maps, so a later parse of
 * the same id starts from the earlier values.
 */
package com.draratro.tvsideview.functions;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Xml;

import app.channel.EpgHelper;
import app.build.config.StyleableIds;
import app.epg.toppicks.TopPicksUpdater;

import com.draratro.sel.espresso.io.service.csx.CountryConfiguration;
import com.draratro.sel.espresso.util.StringUtils;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.util.CountryChecks;
import com.draratro.tvsideview.common.util.CountryUtil;
import com.draratro.tvsideview.util.DeviceRecordFilters;
import com.draratro.tvsideview.util.DeviceRecordHelper;
import com.draratro.txp.data.epg.GnCountryInfo;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Function の一覧をロード、管理するためのクラス。
 */
public class FunctionManager {

    public static final String TAG = "g";

    public static final String FUNCTION_TAG = "function";
    public static final String CATEGORY_TAG = "category";

    /**
     * Held weakly; each method here that needs the context returns early with null, an empty list
     * or its input unchanged once the context has been collected.
     */
    public final WeakReference<Context> contextRef;

    public final FunctionList functionList;
    /**
     * Attributes per function id, kept across every parseFunctions call, so a later XML that
     * leaves out an attribute reuses the value read earlier for the same id.
     */
    public final HashMap<String, FunctionEntry> functionEntries = new HashMap<>();
    /**
     * Attributes per category id, built up across parses in the same way as the function entries.
     */
    public final HashMap<String, CategoryEntry> categoryEntries = new HashMap<>();
    /**
     * Ids listed in the enabled-functions resource; cleared and refilled by
     * loadEnabledFunctionIds.
     */
    public final Set<String> enabledFunctionIds = new HashSet<>();
    /**
     * Union of the ids from the model resources of all registered devices; cleared and refilled by
     * loadDeviceFunctionIds.
     */
    public final Set<String> deviceFunctionIds = new HashSet<>();

    /**
     * コンストラクタ
     *
     * @param context Context
     */
    public FunctionManager(Context context) {
        contextRef = new WeakReference<>(context);
        XmlResourceParser categoryXml = context.getResources().getXml(R.xml.function_manager_xml3);
        FunctionList categories = parseCategories(categoryXml);
        categoryXml.close();
        // Categories are sorted first because mergeFunctions emits them in list order.
        categories.sortByPriority();
        XmlResourceParser functionXml = context.getResources().getXml(R.xml.function_manager_xml6);
        // The parsed function list is used up here: mergeFunctions removes each item it places
        // from it.
        functionList = mergeFunctions(
                categories,
                parseFunctions(functionXml));
        functionXml.close();
        // Both sets feed filterByKnownIds; loading them parses more XML through parseFunctions,
        // which also updates functionEntries.
        loadEnabledFunctionIds();
        loadDeviceFunctionIds();
    }

    /**
     * VisibleFunction 一覧を生成して返す。
     *
     * @return Function のリスト
     */
    public FunctionList getVisibleFunctions() {
        FunctionList list = new FunctionList(functionList);
        list = filterByKnownIds(list);
        list = filterUnsupported(list);
        // Empty categories are removed last so that categories emptied by the two filters before
        // it are dropped too.
        list = removeEmptyCategories(list);
        return list;
    }

    /**
     * 全 Function 一覧を返す。
     *
     * @return Function のリスト
     */
    public FunctionList getFunctionList() {
        return functionList;
    }

    /**
     * デバイスレコードに応じたXml定義を返す。
     *
     * @param rec デバイスレコード
     * @return XmlPullParser
     */
    public final XmlPullParser getDeviceXml(DeviceRecord rec) {
        // Returns null for a null record, a major type with no resource, or a collected context; a
        // caller that gets a parser must close it.
        if (rec == null) {
            return null;
        }

        // 機種ごとの機能定義XML
        int resId = 0;
        // BDP and BDV share one definition; any other major type maps to 0, meaning no resource.
        switch (rec.getDeviceType().getMajorType()) {
            case BDP:
            case BDV:
                resId = R.xml.function_manager_xml1;
                break;
            case STR:
                resId = R.xml.function_manager_xml9;
                break;
            case NETBOX:
                resId = R.xml.function_manager_xml8;
                break;
            case NASNE:
                resId = R.xml.function_manager_xml7;
                break;
            case BDR:
                resId = R.xml.function_manager_xml2;
                break;
            case CORETV:
                resId = R.xml.function_manager_xml4;
                break;
            default:
                resId = 0;
                break;
        }

        if (resId == 0) {
            return null;
        }

        Context c = contextRef.get();
        if (c == null) {
            return null;
        }

        return c.getResources().getXml(resId);
    }

    /**
     * カテゴリと機能一覧をマージする。
     *
     * @param categories カテゴリのリスト
     * @param functions 機能のリスト
     * @return カテゴリに機能をマージしたリスト
     */
    public final FunctionList mergeFunctions(FunctionList categories, FunctionList functions) {
        // Output order: fixed functions in their input order, then each category in list order
        // followed by its functions sorted by priority. Example: functions [X fixed, a under cat1,
        // b under cat2, c under cat9] with categories [cat1, cat2] give [X, cat1, a, cat2, b]; c
        // matches no category and is left out.
        FunctionList outputList = new FunctionList();
        FunctionList intermediate = new FunctionList();

        // CategoryType.None のFunctionを挿入
        for (FunctionItem item : functions) {
            if (item.getItemType() == FunctionItem.ItemType.FixedFunction) {
                intermediate.add(item);
            }
        }
        outputList.addAll(intermediate);
        // This also changes the caller's list; later passes scan only functions not yet placed.
        functions.removeAll(intermediate);

        // カテゴリに従いマージ
        for (FunctionItem cat: categories) {
            intermediate.clear();

            // カテゴリIDが含まれる機能一覧を抽出
            String catId = cat.getItemId();
            for (FunctionItem func: functions) {
                // Calling equals on catId means a function with a null parent id simply never
                // matches.
                if (catId.equals(func.getParentId())) {
                    intermediate.add(func);
                }
            }

            // 機能のないカテゴリは追加しない
            if (intermediate.size() == 0) {
                continue;
            }

            //優先順に並び変え
            intermediate.sortByPriority();

            // カテゴリ 含める
            outputList.add(cat);

            // 機能 追加
            outputList.addAll(intermediate);
            functions.removeAll(intermediate);
        }


        return removeEmptyCategories(outputList);
    }

    /**
     * 機能一覧をパースする
     * @param xpp XmlPullParser
     * @return 機能一覧
     */
    public final FunctionList parseFunctions(XmlPullParser xpp) {
        // Returns null only for a null parser; a collected context gives an empty list.
        if (xpp == null) {
            return null;
        }

        FunctionList list = new FunctionList();

        Context context = contextRef.get();
        if (context == null) {
            return list;
        }

        AttributeSet as = Xml.asAttributeSet(xpp);
        // The loop ends at the end tag that closes the element the parser started in, or at the
        // end of the document, so only that subtree is read.
        final int depth = xpp.getDepth();
        int type;

        try {
            while (((type = xpp.next()) != XmlPullParser.END_TAG || xpp.getDepth() > depth)
                    && type != XmlPullParser.END_DOCUMENT) {
                // Only start tags named function are handled; other elements are stepped over, but
                // events inside them are still visited, so nested function tags are read.
                if (type != XmlPullParser.START_TAG || !FUNCTION_TAG.equals(xpp.getName())) {
                    continue;
                }

                // 機能属性のパース
                TypedArray a = context.obtainStyledAttributes(as, StyleableIds.Styleable.FUNCTION_ATTRS);

                String id = a.getString(3);
                if (id == null) {
                    //id が取得できなければ何もしない
                    a.recycle();
                    continue;
                }

                // A new entry starts with zero resource ids, type 0 and a null tag, which act as
                // the defaults for the reads below.
                FunctionEntry entry = functionEntries.get(id);
                if (entry == null) {
                    //既存のエントリーが無ければ新たにエントリーを生成
                    entry = new FunctionEntry();
                    functionEntries.put(id, entry);
                }

                //  上書き
                entry.titleResId = a.getResourceId(8, entry.titleResId);
                entry.iconResId = a.getResourceId(2, entry.iconResId);
                entry.type = a.getInt(7, entry.type);

                //  上書き（指定があった場合のみ)
                String tag = a.getString(0);
                if (tag != null) {
                    entry.id = tag;
                }
                a.recycle();

                // Function の生成と追加
                String title = entry.titleResId != 0 ? context.getString(entry.titleResId) : "";
                if (entry.id != null) {
                    FunctionItem item;
                    // Items with the none-category tag become fixed functions, created without a
                    // type or tag, and are placed outside any category by mergeFunctions.
                    if (entry.id.equals("category:sony.com:tvsideview:none")) {
                        item = FunctionItem.createFixedFunction(id, title);
                    } else {
                        item = FunctionItem.createFunction(id, title, entry.type, entry.id);
                    }
                    list.add(item);
                }
            }
        } catch (XmlPullParserException | IOException e) {
            // パースを中断し、読み込めた分の一覧を返す
        }

        return list;
    }

    /**
     * カテゴリ一覧をパースする
     * @param xpp XmlPullParser
     * @return カテゴリ一覧
     */
    public final FunctionList parseCategories(XmlPullParser xpp) {
        // Returns null only for a null parser; a collected context gives an empty list.
        if (xpp == null) {
            return null;
        }

        FunctionList list = new FunctionList();

        Context context = contextRef.get();
        if (context == null) {
            return list;
        }

        AttributeSet as = Xml.asAttributeSet(xpp);
        final int depth = xpp.getDepth();
        int type;
        try {
            while (((type = xpp.next()) != XmlPullParser.END_TAG || xpp.getDepth() > depth)
                    && type != XmlPullParser.END_DOCUMENT) {
                // Only start tags named category are handled; the walk is bounded by depth as in
                // parseFunctions.
                if (type != XmlPullParser.START_TAG || !CATEGORY_TAG.equals(xpp.getName())) {
                    continue;
                }

                // カテゴリ属性のパース
                TypedArray a = context.obtainStyledAttributes(as, StyleableIds.Styleable.CATEGORY_ATTRS);

                String id = a.getString(0);
                if (id == null) {
                    //id が取得できなければ何もしない
                    a.recycle();
                    continue;
                }

                CategoryEntry entry = categoryEntries.get(id);
                if (entry == null) {
                    //既存のエントリーが無ければ新たにエントリーを生成
                    entry = new CategoryEntry();
                    categoryEntries.put(id, entry);
                }

                //  上書き
                entry.titleResId = a.getResourceId(2, entry.titleResId);
                // Priority falls back to the stored value, which is 0 for a new id; it is the
                // value sortByPriority orders by in the constructor.
                entry.priority = a.getInt(1, entry.priority);
                a.recycle();

                // カテゴリの生成と追加
                String title = entry.titleResId != 0 ? context.getString(entry.titleResId) : "";
                // Unlike functions, every category with an id yields an item, since no tag is
                // required.
                FunctionItem item = FunctionItem.createCategory(id, title, entry.priority);
                list.add(item);
            }
        } catch (XmlPullParserException | IOException e) {
            // パースを中断し、読み込めた分の一覧を返す
        }

        return list;
    }

    /**
     * 既知のIdで絞り込む
     * @param list 元の一覧
     * @return 絞り込んだ一覧
     */
    public final FunctionList filterByKnownIds(FunctionList list) {
        FunctionList out = new FunctionList();

        // The allowed ids are the union of both sets, so a function listed in either one is kept.
        Set<String> knownIds = new HashSet<>(enabledFunctionIds);
        knownIds.addAll(deviceFunctionIds);

        // A category is kept as soon as the union holds at least one id; with an empty union the
        // inner loop never runs and the output is empty, categories included.
        for (FunctionItem item: list) {
            for (String id: knownIds) {
                if (item.getItemType() == FunctionItem.ItemType.Category
                        || item.getItemId().equals(id)) {
                    out.add(item);
                    break;
                }
        }
        }

        return out;
    }

    /**
     * フィルター処理を行う。
     * 主な役割は、国別りぱーに依存する機能をはじくこと。
     * また、動的に決定される表示項目の調整を行う。
     * @param list 対象リスト
     * @return フィルター適用後のリスト
     */
    public final FunctionList filterUnsupported(FunctionList list) {
        // Removes items from the given list and returns that same list; with a collected context
        // the list comes back untouched.
        Context c = contextRef.get();
        if (c == null) {
            return list;
        }

        GnCountryInfo info = CountryUtil.getCountryInfo(c);

        //watchnow
        list.remove("service:sony.com:tvsideview:watchnow");

        //epg機能
        if (!EpgHelper.isEpgEnabled(c)) {
            list.remove("service:sony.com:tvsideview:improvedepg");
            list.remove("service:sony.com:tvsideview:css");
        }

        //keyword
        if (!CountryConfiguration.isMyProgramSearchEnabled(info.country)) {
            list.remove("service:sony.com:tvsideview:keyword");
        }

        //ガイドリモコン
        if (CountryConfiguration.isEpgEnabled(info.country)) {
            list.remove("service:sony.com:tvsideview:remote");
        }

        //TopPicks
        if (!EpgHelper.isEpgEnabled(c) && !CountryConfiguration.isTopPicksSupported(info.country)) {
            list.remove("service:sony.com:tvsideview:toppicks");
        }

        // Channel
        StringUtils.values(!EpgHelper.isEpgEnabled(c), !CountryChecks.isJapanCode(info.country));

        //　放送リンク
        if (!DeviceRecordHelper.hasLorraTroDevice(c)) {
            list.remove("service:sony.com:tvsideview:lorratro");
        } else {
            String title = DeviceRecordHelper.findDtvJpRegionLabel(c);
            // A non-empty string replaces the title of the lorratro item.
            if (!TextUtils.isEmpty(title)) {
                FunctionItem item = list.findItemById("service:sony.com:tvsideview:lorratro");
                if (item != null) {
                    item.setTitle(title);
                }
            }
        }

        //recorder (Dedicated Recorders)
        if (!DeviceRecordFilters.hasJapanDedicatedDevice(c)
                || !CountryConfiguration.isRecordedContentAvailable()) {
            list.remove("service:sony.com:tvsideview:reclist");
        }

        //recorder (Sony Bravia)
        if (DeviceRecordFilters.hasJapanScalarDevice(c)
                && CountryConfiguration.isRecordedContentAvailable()) {
            list.remove("service:sony.com:tvsideview:reminder");
        } else {
            list.remove("service:sony.com:tvsideview:rectimer");

            if (!DeviceRecordFilters.hasJapanOrNonBraviaReminderDevice(c)) {
                list.remove("service:sony.com:tvsideview:reminder");
            }
        }

        //wireless transfer (program list)
        if (!DeviceRecordFilters.hasTelvaLinTarget(c)
                || !CountryConfiguration.isTransferredProgramsAvailable()) {
            list.remove("service:sony.com:tvsideview:wirelesstransferlist");
        }

        // recording reminder
        if (!TopPicksUpdater.isRecordingReminderAvailable()) {
            list.remove("service:sony.com:tvsideview:recording_reminder");
        }

        return list;
    }

    /**
     * 空のカテゴリを削除する。
     * @param list 対象リスト
     * @return 空のカテゴリを取り除いたリスト
     */
    public final FunctionList removeEmptyCategories(FunctionList list) {
        FunctionList out = new FunctionList();

        for (int i = 0; i < list.size(); i++) {
            FunctionItem item = list.get(i);

            if (item.getItemType() != FunctionItem.ItemType.Category) {
                out.add(item);
                continue;
            }

            // A category survives only if the very next item is of type Function, so a category
            // that is last, followed by another category, or followed by a fixed function is
            // dropped; [cat1, cat2, f1] becomes [cat2, f1].
            int nextIndex = i + 1;
            if (nextIndex < list.size()
                    && list.get(nextIndex).getItemType() == FunctionItem.ItemType.Function) {
                out.add(item);
            }
        }

        return out;
    }

    /**
     * 有効な機能IDの一覧をXML定義から読み込む。
     */
    public final void loadEnabledFunctionIds() {
        Context c = contextRef.get();
        if (c == null) {
            return;
        }

        // The set is rebuilt from scratch; only ids that parseFunctions turns into items, which
        // means ids that have a tag, are added.
        enabledFunctionIds.clear();

        XmlResourceParser enabledXml = c.getResources().getXml(R.xml.function_manager_xml5);
        // Parsing this resource also updates functionEntries for every id it lists.
        FunctionList list = parseFunctions(enabledXml);
        enabledXml.close();
        for (FunctionItem item : list) {
            enabledFunctionIds.add(item.getItemId());
        }
    }

    /**
     * 登録済みデバイスの機種に応じた機能IDの一覧を読み込む。
     */
    public void loadDeviceFunctionIds() {
        Context c = contextRef.get();
        if (c == null) {
            return;
        }

        // Clearing first means devices no longer registered stop adding ids; a null record list
        // leaves the set empty.
        deviceFunctionIds.clear();
        // The application context must be a TvSideView, or this cast throws.
        RemoteClientManager rcm = ((TvSideView)c.getApplicationContext()).getRemoteClientManager();
        ArrayList<DeviceRecord> records = rcm.getRecordsByProtocol(
                ClientType.ClientProtocol.UNR, ClientType.ClientProtocol.SCALAR, ClientType.ClientProtocol.XSRS);
        if (records == null) {
            return;
        }

        for (DeviceRecord rec : records) {
            XmlPullParser deviceXml = getDeviceXml(rec);
            // parseFunctions returns null when getDeviceXml found no resource for the record, and
            // such a record is skipped below.
            FunctionList list = parseFunctions(deviceXml);
            // Only a resource parser is closed; a null parser fails the instanceof check.
            if (deviceXml instanceof XmlResourceParser) {
                ((XmlResourceParser) deviceXml).close();
            }
            if (list == null) {
                continue;
            }

            for (FunctionItem item: list) {
                deviceFunctionIds.add(item.getItemId());
            }
        }
    }

    /**
     * Attributes merged for one function id across parses; zero or null means the value was never
     * set.
     */
    public static class FunctionEntry {

        public String id;
        public int iconResId;
        public int titleResId;
        public int type;
    }

    /**
     * Attributes merged for one category id across parses; zero means the value was never set.
     */
    public static class CategoryEntry {

        public int titleResId;
        public int priority;
    }
}
