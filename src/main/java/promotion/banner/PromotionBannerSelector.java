/*
 * Chooses which promotion banner to show, and which promotion dialog, from a promotion root that
 * is fetched through ConfigFetcher or read from the cache. Every state change runs as a task on
 * one single-thread executor. createBannerMap does a first filter and maps each banner to the
 * connected device UUIDs that have its app, or to null for web banners. listFilteredBanners then
 * filters on device types, transfer state and image failures, and selectByFrequency picks a
 * weighted random banner. Device and app-list events edit the UUID lists and may trigger a
 * reselection, and applyBannerState posts each change to the listener on the main looper. attach
 * must be called first, because context and handler stay null until then.
 */
package promotion.banner;

import app.policy.ConfigFetcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Pair;

import com.draratro.sel.espresso.io.service.csx.TopPicksTabListCache;
import com.draratro.sel.espresso.util.DateUtils;
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.backoffice.promotion.ActionTvApp;
import com.draratro.tvsideview.common.backoffice.promotion.ActionWeb;
import com.draratro.tvsideview.common.backoffice.promotion.PromotionBanner;
import com.draratro.tvsideview.common.backoffice.promotion.PromotionDialog;
import com.draratro.tvsideview.common.backoffice.promotion.PromotionRoot;
import com.draratro.tvsideview.common.connection.DeviceStateController;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.connection.SsdpServiceType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.dial.AppDatabase;
import com.draratro.tvsideview.common.dial.AppInfo;
import com.draratro.tvsideview.common.dial.AppListSource;
import com.draratro.tvsideview.common.dial.ResultCode;
import com.draratro.tvsideview.common.preference.AppPreferences;
import com.draratro.tvsideview.common.preference.PreferencesStorage;
import com.draratro.tvsideview.common.scalar.ScalarClient;
import com.draratro.tvsideview.common.util.AppPackageUtil;
import com.draratro.tvsideview.common.util.DeviceCapabilities;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * プロモーション バナー選択用
 */
public class PromotionBannerSelector implements DeviceStateController.DeviceStateListener, AppListSource.AppListListener {

    /**
     * Posted on the main looper whenever the current banner or the selected flag changes. It
     * carries no data, so the receiver reads getSelectedBanner and isSelected itself.
     */
    public interface BannerChangeListener {
        void onBannerChanged();
    }

    /**
     * ダイアログ選択の結果を通知するインターフェース。
     */
    public interface DialogSelectCallback {
        /**
         * Runs on the executor thread, not the main thread, and receives null when no dialog
         * passes the checks.
         */
        void onDialogSelected(PromotionDialog promotionDialog);
    }

    // すべての要求はこのSingleExecutorで先着順に処理される。
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Null until attach; getAppInstance casts its application context, so the helper lookups need
     * attach first.
     */
    private Context context;
    /**
     * Bound to the main looper in attach; while it is null, applyBannerState still updates state
     * but notifies nobody.
     */
    private Handler handler;
    private BannerChangeListener listener;

    /**
     * Replaced only inside the task that updateRoot queues, so a new root is seen by tasks queued
     * after that one.
     */
    private PromotionRoot promotionRoot;
    /**
     * First-install time, checked by checkInstallDate for web banners and dialogs.
     */
    private long installDate = 0;
    private PromotionBanner currentBanner;
    /**
     * Can be true while currentBanner is null, meaning a decision was made and no banner is shown.
     * reselectIfUnselected does not retry in that state.
     */
    private boolean selected;
    /**
     * Strings of the form "type:category"; null means not collected yet, and listFilteredBanners
     * then returns an empty list.
     */
    private Set<String> deviceSet;
    /**
     * Key is a banner that passed the first filter. The value is the list of available device
     * UUIDs for app banners and null for web banners. Null means the map must be rebuilt.
     */
    private HashMap<PromotionBanner, List<String>> filteredBannerMap;
    /**
     * Cleared only by updateRoot, so reset keeps the banners whose image failed excluded.
     */
    private List<PromotionBanner> failedBanners = new ArrayList<>();
    private boolean transferred;

    private static final Random random = new Random();

    public static class InstanceHolder {
        /**
         * The holder class creates the singleton lazily on the first getInstance call, with
         * class-initialisation thread safety.
         */
        public static final PromotionBannerSelector INSTANCE = new PromotionBannerSelector();
    }

    public static PromotionBannerSelector getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private PromotionBannerSelector() {
    }

    /**
     * コンテキストを設定し、ダウンロード完了通知の受信を登録する。
     *
     * @param context コンテキスト
     */
    public void attach(Context context) {
        this.context = context;
        this.handler = new Handler(context.getMainLooper());
        // Captured once here and reused by every install-date check.
        installDate = AppPackageUtil.getFirstInstallTime(context);
        // transfer complete broadcast
        IntentFilter filter = new IntentFilter("com.draratro.tvsideview.dtcpplayer.action.DOWNLOAD_COMPLETED_NOTIFY");
        // From API 33 the receiver is registered as not exported, so only broadcasts sent from
        // inside the app reach it.
        if (DeviceCapabilities.isApi33OrLater()) {
            this.context.registerReceiver(downloadReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.context.registerReceiver(downloadReceiver, filter);
        }
    }

    /**
     * 内部のBannerChangeListenerをクリアします。
     */
    public void clearListener() {
        listener = null;
    }

    /**
     * フィルタ結果と選択状態をクリアする。
     */
    public void reset() {
        // Clears the map, the device set and the transfer flag, and unselects, so the next
        // reselectIfUnselected rebuilds all of them. promotionRoot and failedBanners are kept.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                filteredBannerMap = null;
                deviceSet = null;
                transferred = false;
                applyBannerState(null, false);
            }
        });
    }

    /**
     * 必要に応じてプロモーション情報を取得する。
     * 取得に失敗したらキャッシュを用いる。
     *
     * @param background true の場合は有効期限に関わらず取得する
     */
    public void refreshPromotion(boolean background) {
        // Does nothing before attach.
        if (context == null) {
            return;
        }

        try {
            // Fetches when forced, when there is no root yet, or when the root has expired; in
            // every other case the current root is kept.
            if (background || promotionRoot == null || promotionRoot.isExpired()) {
                // 初回アクセス、もしくは有効期限切れの場合は、毎回取得

                PromotionRoot root = ConfigFetcher.fetchPromotion();
                // loadCachedPromotion only loads while promotionRoot is null, so a failed fetch
                // leaves an existing expired root in place.
                if (root == null) {
                    loadCachedPromotion();
                } else {
                    // Queues the root swap on the executor, then saves to the cache on the calling
                    // thread.
                    updateRoot(root);
                    // キャッシュに保存しておく
                    TopPicksTabListCache.savePromotionToCache(context, root);
                }
            }
        } catch (Exception e) {
            // This catch also covers failures while saving to the cache.
            loadCachedPromotion(); // 取得エラーの場合はキャッシュ読み込み
        }
    }

    /**
     * キャッシュからプロモーション情報を読み込む。
     */
    public void loadCachedPromotion() {
        // キャッシュからの読み込みは非同期にしない
        if (promotionRoot == null && context != null) {
            // Whatever the cache returns goes to updateRoot. If that is null, the root stays null
            // and reselectBanner settles on no banner.
            updateRoot(TopPicksTabListCache.loadPromotionCache(context));
        }
    }

    /**
     * 未選択の場合に、次に表示すべきバナーを選択する。
     */
    public void reselectIfUnselected() {
        // The selected flag is checked when the task runs, so a reset queued earlier is already
        // applied by then.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                if (selected) {
                    // すでに選択済みなので何もしない
                    return;
                }
                reselectBanner();
            }
        });
    }

    /**
     * 画像ロードが失敗したバナーを不判定対象に設定し、次に表示すべきバナーに再判定させる。
     * リスナーにも通知される。
     */
    public void addFailedBanner() {
        // Taken on the caller's thread when the call is made, so the banner marked as failed is
        // the one shown at that moment, not the one current when the task runs.
        final PromotionBanner failedBanner = currentBanner;
        executor.submit(new Runnable() {
            @Override
            public void run() {
                if (failedBanner != null) {
                    failedBanners.add(failedBanner);
                }
                // Reselects even when already selected; listFilteredBanners now leaves out the
                // failed banner.
                reselectBanner();
            }
        });
    }

    /**
     * Read directly on the caller's thread, outside the executor.
     */
    public boolean isSelected() {
        return selected;
    }

    public PromotionBanner getSelectedBanner() {
        return currentBanner;
    }

    /**
     * バナー変更を通知するリスナーを設定する。
     */
    public void setListener(BannerChangeListener l) {
        listener = l;
    }

    /**
     * メインルートをセットする。
     */
    private void updateRoot(final PromotionRoot root) {
        Objects.toString(root);
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // Swapping the root discards the failure list and the filter map, and unselects.
                // deviceSet and transferred are kept, and a later reselectIfUnselected picks from
                // the new root.
                promotionRoot = root;

                // reset flags.
                failedBanners.clear();
                filteredBannerMap = null;
                applyBannerState(null, false);
            }
        });
    }

    /**
     * 端末情報の状態が変化したときに、次に表示すべきバナー選択とその切替を行う。
     *
     * @param changeDeviceSet 端末の状態がかわったらtrueを設定する。
     * @param changeTransfer  転送状態が変化したときはtrueを設定する。
     */
    private void changeCondition(final boolean changeDeviceSet, final boolean changeTransfer) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // Acts only once a banner has been selected and the map and device set exist; in
                // any other case the next reselection picks up the new conditions.
                if (!selected || filteredBannerMap == null || context == null || deviceSet == null) {
                    String.format("changeCondition: return false: mIsSelected=%s, mFilteredBannerMap=%s, mContext=%s, mDeviceSet=%s", selected, filteredBannerMap, context, deviceSet);
                    return;
                }

                // The old list must be computed before deviceSet and transferred change. The map
                // is not edited between the two calls, so both lists come out in the same
                // iteration order and equals compares them element by element.
                List<PromotionBanner> oldFilteredList = listFilteredBanners();

                if (changeDeviceSet) {
                    deviceSet = collectDeviceSet();
                }
                if (changeTransfer) {
                    transferred = hasTransferredFlag();
                }
                List<PromotionBanner> newFilteredList = listFilteredBanners();

                // When the eligible set is unchanged, the randomly chosen banner is kept rather
                // than redrawn.
                if (oldFilteredList.equals(newFilteredList)) {
                    return;
                }

                // The result may be the same banner again, or null.
                PromotionBanner next = selectByFrequency(newFilteredList);

                String.format("changeCondition: %s",
                        next == currentBanner ? "next banner is same as old one" :
                                ("replace banner -> " + next));
                applyBannerState(next, true);
            }
        });
    }

    /**
     * PromotionBannerListの候補バナーをフィルタリングして、さらにフィルタリング条件をMapに保存する。
     * Mapのvalueは、アプリへ誘致するバナーの場合、リモート連携済み端末のUUID一覧を持つListとする。
     * アプリ以外の対象はnull。
     */
    private void createBannerMap() {
        // The new map is assigned before the early return. An empty map, not null, is left behind,
        // so it is not rebuilt until updateRoot or reset.
        this.filteredBannerMap = new HashMap<>();

        AppDatabase dialDatabase = getDialRegistry();
        RemoteClientManager remoteClientManager = getRemoteClientManager();

        if (promotionRoot.banner == null || promotionRoot.banner.length == 0 || dialDatabase == null || remoteClientManager == null) {
            return;
        }

        // UUIDs already confirmed available for an earlier banner in this loop, so
        // isClientAvailable is not called again for them; unavailable UUIDs are checked again for
        // each banner.
        List<String> duplicationWorkList = new ArrayList<>();   // リモート連携済みと確認できた端末のUUID

        String currentVersion = AppPackageUtil.getVersionName(context);
        for (PromotionBanner banner : promotionRoot.banner) {

            // バナーが有効な値を持つか
            if (!banner.isValid()) {
                String.format("createBannerMap: filter[NG]:%s: invalid", banner.id);
                continue;
            }

            // 最低アプリバージョンか
            if (!banner.isSupported(currentVersion)) {
                String.format("createBannerMap: filter[NG]:%s: app version", banner.id);
                continue;
            }

            // 表示期間内か
            if (!banner.isDateMatched()) {
                String.format("createBannerMap: filter[NG]:%s: date", banner.id);
                continue;
            }

            // For app banners, keeps the UUIDs of devices that list the app's id and are connected
            // and not loopback.
            if (banner.action instanceof ActionTvApp) {
                // アプリへ誘致するパターンの場合、アプリが登録されている端末がリモート連携済か確認する。
                List<String> foundUuidList = new ArrayList<>();
                for (AppInfo app : dialDatabase.getByAppId(((ActionTvApp) banner.action).uri)) {
                    String uuid = app.getDeviceUuid();
                    if (!duplicationWorkList.contains(uuid)) {
                        if (isClientAvailable(remoteClientManager, uuid)) {
                            duplicationWorkList.add(uuid);
                            foundUuidList.add(uuid);
                        }
                    } else {
                        foundUuidList.add(uuid);
                    }
                }
                // Stored even when the list is empty, so addDevice can fill it later and make the
                // banner eligible.
                filteredBannerMap.put(banner, foundUuidList);
                String.format("createBannerMap: filter[OK]:%s", banner.id);
            } else if (banner.action instanceof ActionWeb) {
                // The install date does not change at runtime, so it is checked here once. The
                // device and transfer checks are left to listFilteredBanners because those
                // conditions change.
                if (banner.condition != null) {
                    if (!banner.condition.checkInstallDate(installDate)) {
                        String.format("createBannerMap: filter[NG]:%s: install date", banner.id);
                        continue;
                    }
                }

                // Webブラウザ誘致パターンの場合、アプリリスト対象外
                filteredBannerMap.put(banner, null);
                String.format("createBannerMap: filter[OK]:%s", banner.id);
            } else {
                // Banners with any other action type never enter the map.
                String.format("createBannerMap: filter[NG]:%s: action type", banner.id);
            }
        }
    }

    /**
     * 全DeviceRecordの情報から「種別:カテゴリ」の一覧を取得する
     */
    private Set<String> collectDeviceSet() {
        Set<String> foundSet = new HashSet<>();
        // Example: a record with type label "A" and no category adds "A:null".
        // getRemoteClientManager is not null-checked here.
        for (DeviceRecord record : getRemoteClientManager().getAllRecords()) {
            String typeLabel = record.getTypeLabel();
            String deviceCategoryShortName = record.getDeviceCategoryShortName();
            foundSet.add(String.format("%s:%s", typeLabel == null ? "null" : typeLabel
                    , deviceCategoryShortName == null ? "null" : deviceCategoryShortName));
        }
        return foundSet;
    }

    private boolean hasTransferredFlag() {
        return getAppInstance().getFeatureManager().isTransferEnabled();
    }

    private void removeDeviceById(final String uuid) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // Unlike changeCondition, this does not need deviceSet.
                if (!selected || filteredBannerMap == null || context == null) {
                    String.format("removeDevice: return false: mIsSelected=%s, mFilteredBannerMap=%s, mContext=%s", selected, filteredBannerMap, context);
                    return;
                }

                boolean listUnfit = false;

                Iterator<HashMap.Entry<PromotionBanner, List<String>>> iterator = filteredBannerMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<PromotionBanner, List<String>> banner = iterator.next();

                    List<String> oldList = banner.getValue();
                    // Web banners hold null and have no devices to remove.
                    if (oldList == null) {
                        continue;
                    }

                    // listUnfit is set only when this removal empties a list, that is, when an app
                    // banner loses its last device. A UUID not in a list changes nothing.
                    if (oldList.remove(uuid)) {
                        if (oldList.isEmpty()) {
                            listUnfit = true;
                        }
                    }
                }

                // Even if the current banner used this device, it stays while its list still has
                // other devices.
                if (!listUnfit) {
                    // 対象クライアントが存在する場合はフィルタリング対象のバナーに変更はないので、表示を変更しない
                    return;
                }

                // Draws again over all eligible banners, not only the affected one.
                PromotionBanner next = selectNextBanner();

                String.format("removeDevice: %s", next == currentBanner ? "next banner is same as old one" : ("replace banner -> " + next));
                applyBannerState(next, true);
            }
        });
    }

    private void addDevice(final String uuid, final List<AppInfo> appList) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                if (!selected || filteredBannerMap == null || context == null) {
                    String.format("addDevice: return false: mIsSelected=%s, mFilteredBannerMap=%s, mContext=%s", selected, filteredBannerMap, context);
                    return;
                }

                // Unavailable devices are never added, which keeps the lists in line with
                // createBannerMap.
                if (!isClientAvailable(getRemoteClientManager(), uuid)) {
                    // 利用可能な端末でない場合は何もしない
                    return;
                }

                // onAppList passes the app list it received; onDeviceInitialized passes null, and
                // the registry is then queried by UUID.
                List<AppInfo> actualApps = (appList != null) ? appList : getDialRegistry().getByUuid(uuid);

                boolean listUpdated = false;
                for (HashMap.Entry<PromotionBanner, List<String>> banner : filteredBannerMap.entrySet()) {

                    List<String> oldList = banner.getValue();
                    if (oldList == null) {
                        continue;
                    }

                    // Records whether the banner had no devices before, so only a change from
                    // empty to non-empty counts as an update.
                    boolean listUnfit = oldList.isEmpty();

                    for (AppInfo info : actualApps) {
                        // Only app banners have non-null lists, so this cast holds for every entry
                        // reached here.
                        if (Objects.equals(info.getId(), ((ActionTvApp) banner.getKey().action).uri)) {
                            if (!oldList.contains(uuid)) {
                                oldList.add(uuid);
                            }
                            // Stops at the first matching app; the contains check keeps the UUID
                            // from being added twice.
                            break;
                        }
                    }
                    if (listUnfit && !oldList.isEmpty()) {
                        listUpdated = true;
                    }
                }

                // Devices added to banners that already had some change nothing visible, so the
                // current banner stays.
                if (!listUpdated) {
                    // フィルタリング対象のバナーに変更はないので、表示を変更しない
                    return;
                }

                PromotionBanner next = selectNextBanner();

                String.format("addDevice: %s", next == currentBanner ? "next banner is same as old one" : ("replace banner -> " + next));
                applyBannerState(next, true);
            }
        });
    }

    /**
     * 表示して問題無いバナーを内部条件のみで判断し、それを抽出したリストを返す
     *
     * @return 条件フィルタリング後のリスト
     */
    private List<PromotionBanner> listFilteredBanners() {
        // The list follows HashMap iteration order, not the order of the banners in the root.
        List<PromotionBanner> ret = new ArrayList<>();

        if (filteredBannerMap != null && deviceSet != null) {
            for (HashMap.Entry<PromotionBanner, List<String>> bannerListEntry : filteredBannerMap.entrySet()) {
                PromotionBanner banner = bannerListEntry.getKey();
                if (failedBanners.contains(banner)) {
                    String.format("filteredListFromMap: filter[NG]:%s: image load failed", banner.id);
                    continue;
                }
                // An app banner whose device list is empty is left out; its entry stays in the map
                // so it can return.
                if ((banner.action instanceof ActionTvApp) && ((bannerListEntry.getValue() != null) && bannerListEntry.getValue().isEmpty())) {
                    // アプリへ誘致するが、条件を満たすD端末が無い場合
                    String.format("filteredListFromMap: filter[NG]:%s: not local connected", banner.id);
                    continue;
                }
                // Web banners without a condition always pass.
                if ((banner.action instanceof ActionWeb) && (banner.condition != null)) {
                    if (!banner.condition.checkDevice(deviceSet)) {
                        String.format("filteredListFromMap: filter[NG]:%s: device", banner.id);
                        continue;
                    }

                    if (!banner.condition.checkTransferred(transferred)) {
                        String.format("filteredListFromMap: filter[NG]:%s: transferred", banner.id);
                        continue;
                    }
                }
                ret.add(banner);
                String.format("filteredListFromMap: filter[OK]:%s", banner.id);
            }
        }

        return ret;
    }

    /**
     * 条件をフィルタリングした後のバナーリストから、表示するバナーを選択する。
     *
     * @return 該当バナーが無い場合はnull
     */
    private PromotionBanner selectNextBanner() {
        return selectByFrequency(listFilteredBanners());
    }

    /**
     * フィルタリング後のバナーのうち、何番目のバナーを選択するかを表示比率をもとに決定する。
     *
     * @return 該当バナーが無い場合はnull
     */
    private PromotionBanner selectByFrequency(List<PromotionBanner> filteredList) {
        // Each banner gets a slice of the frequency divided by the total. Example: frequencies 2,
        // 1, 1 give a total of 4 and ranges [0,0.5), [0.5,0.75) and [0.75,1).
        int size = filteredList.size();

        // 合計の表示比率を求める
        double totalFrequency = 0;
        for (PromotionBanner banner : filteredList) {
            totalFrequency += banner.frequency;
        }

        // An empty list also gives a total of 0 and returns null.
        if (totalFrequency == 0) {
            return null;
        }
        String.format("selectByFrequency: totalFrequency: %s", totalFrequency);

        // 1より小さい場合は1とする
        if (totalFrequency < 1) {
            totalFrequency = 1;
        }

        // 0 <= x < 1 で乱数計算して、比率から選択する
        double random1 = random.nextDouble();
        String.format("selectByFrequency: random: %s", random1);

        double range_from = 0;
        double range_to;
        for (int i = 0; i < size; i++) {
            // i番目が選択される範囲
            range_to = range_from + (filteredList.get(i).frequency / totalFrequency);
            String.format("selectByFrequency: selection[%s]: %s <= random < %s", i, range_from, range_to);
            if ((range_from <= random1) && (random1 < range_to)) {
                // 乱数がこの範囲に入ったということは次はi番目
                String.format("selectByFrequency: selection[OK]:%s", filteredList.get(i).id);
                return filteredList.get(i);
            }
            range_from = range_to;
        }
        // Reached when the random value lies past the last range, as in the case where the total
        // was raised to 1.
        return null;
    }

    /**
     * A device counts as available only when its client is connected and is not a loopback device.
     * IllegalArgumentException and ClientTypeException from the lookup both give false.
     */
    public static boolean isClientAvailable(RemoteClientManager remoteClientManager, String uuid) {
        try {
            ScalarClient scalarClient = remoteClientManager.getScalarClient(uuid);
            return scalarClient.isConnected() && !scalarClient.isLoopbackDevice();
        } catch (IllegalArgumentException | RemoteClientManager.ClientTypeException ignored) {
        }
        return false;
    }

    /**
     * インスタンスと、選択状態を更新し、リスナーに新しいバナーを通知する。
     *
     * @param next        新しいバナー
     * @param isSelected  バナー表示が選択された状態の場合はtrue
     */
    private void applyBannerState(final PromotionBanner next, boolean isSelected) {
        // Banners are compared by reference, so an equal but distinct banner object still counts
        // as a change.
        boolean valueChanged = (currentBanner != next || selected != isSelected);

        currentBanner = next;
        selected = isSelected;

        //　リスナーがnullでないかつバナーが変化した場合にのみリスナーを通知する
        if (valueChanged && listener != null) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the main thread because clearListener may run between
                        // the post and its execution.
                        if (listener != null) {
                            listener.onBannerChanged();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onDeviceUpdated(DeviceRecord deviceRecord) {
        deviceRecord.getUuid();
        // A record update is treated as a removal of its UUID from every app banner list. It comes
        // back only through addDevice.
        removeDeviceById(deviceRecord.getUuid());
    }

    @Override
    public void onDeviceRegistered(DeviceRecord deviceRecord) {
        deviceRecord.getUuid();
        // Only the device set is collected again; the transfer flag is left as it was.
        changeCondition(true, false);
    }

    @Override
    public void onDeviceInitialized(DeviceRecord deviceRecord) {
        deviceRecord.getUuid();
        // Passes no app list, so addDevice looks the device's apps up in the registry.
        addDevice(deviceRecord.getUuid(), null);
    }

    @Override
    public void onDeviceUnregistered(String uuid) {
        if (uuid != null) {
            removeDeviceById(uuid);
        }
    }

    @Override
    public void onServiceDetected(DeviceRecord deviceRecord, String uuid, SsdpServiceType ssdpServiceType) {
        // nop
    }

    @Override
    public void onAppList(List<AppInfo> appInfos, ResultCode resultCode) {
        Objects.toString(resultCode);
        // Only successful, non-empty lists are used, and the first entry's UUID stands for the
        // whole list.
        if (appInfos != null && !appInfos.isEmpty() && resultCode == ResultCode.Ok) {
            addDevice(appInfos.get(0).getDeviceUuid(), appInfos);
        }
    }

    private void reselectBanner() {
        // Marks the state as selected with no banner, so reselectIfUnselected will not retry until
        // reset or updateRoot unselects it.
        if (promotionRoot == null || context == null) {
            applyBannerState(null, true);
            return;
        }
        // The device set and the transfer flag are collected together, only when the set is
        // missing.
        if (deviceSet == null) {
            deviceSet = collectDeviceSet();
            transferred = hasTransferredFlag();
        }
        // The map is built lazily and stays until updateRoot or reset clears it.
        if (filteredBannerMap == null) {
            createBannerMap();
        }
        applyBannerState(selectNextBanner(), true);
    }

    private AppDatabase getDialRegistry() {
        return getAppInstance().getDialManager();
    }

    private TvSideViewApplication getAppInstance() {
        return (TvSideViewApplication) context.getApplicationContext();
    }

    private RemoteClientManager getRemoteClientManager() {
        return getAppInstance().getRemoteClientManager();
    }

    private AppPreferences getPreferences() {
        return getAppInstance().getPreferences();
    }

    /**
     * ダウンロード完了の通知を受けて、転送状態の条件を再判定する。
     */
    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                String s = intent.getAction();
                // Reacts only while transferred is false; once it is true, later broadcasts are
                // ignored until reset clears the flag.
                if (s.equals("com.draratro.tvsideview.dtcpplayer.action.DOWNLOAD_COMPLETED_NOTIFY") && !transferred) {
                    changeCondition(false, true);
                }
            }
        }
    };

    /**
     * Returns the first dialog in array order that passes every check, with no random choice.
     */
    public void selectDialog(final DialogSelectCallback dialogSelectCallback) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                if (promotionRoot != null && promotionRoot.dialog != null) {
                    // Refreshes the shared device set and transfer flag, which banner filtering
                    // also uses, without reselecting a banner.
                    deviceSet = collectDeviceSet();
                    transferred = hasTransferredFlag();
                    for (PromotionDialog dialog : promotionRoot.dialog) {
                        // ダイアログが有効な値を持つか
                        if (!dialog.isValid()) {
                            String.format("selectDialog: filter[NG]:%s: invalid", dialog.id);
                            continue;
                        }

                        // 表示期間内か
                        if (!dialog.isDateMatched()) {
                            String.format("selectDialog: filter[NG]:%s: date", dialog.id);
                            continue;
                        }

                        // 表示可能回数と間隔チェック
                        Pair<Date, Integer> datePair = new PreferencesStorage(getPreferences().preferences).getPromotionEntry(dialog.id);
                        if (datePair != null) {
                            // Skips the dialog once its count has reached max.
                            if (datePair.second >= dialog.max) {
                                String.format(Locale.US, "selectDialog: filter[NG]:%s: max: %d回表示済み", dialog.id, datePair.second);
                                continue;
                            }
                            // The interval is checked only when max is not 1.
                            if (dialog.max != 1) {
                                // Milliseconds left until duration days after the stored date.
                                // Example: a duration of 3 with a stored date two days ago leaves
                                // about one day, which is positive, so the dialog is skipped.
                                long deltaMilliSecond = dialog.duration * 86400000L;
                                deltaMilliSecond += datePair.first.getTime();
                                deltaMilliSecond -= new Date().getTime();
                                if (deltaMilliSecond > 0) {
                                    String.format("selectDialog: filter[NG]:%s: duration: あと %s 後", dialog.id, DateUtils.getDurationDisplay4Youtube((int) deltaMilliSecond));
                                    continue;
                                }
                            }
                        }

                        // 表示対象か
                        if (dialog.condition != null) {
                            if (!dialog.condition.checkInstallDate(installDate)) {
                                String.format("selectDialog: filter[NG]:%s: install date", dialog.id);
                                continue;
                            }

                            if (!dialog.condition.checkDevice(deviceSet)) {
                                String.format("selectDialog: filter[NG]:%s: device", dialog.id);
                                continue;
                            }

                            if (!dialog.condition.checkTransferred(transferred)) {
                                String.format("selectDialog: filter[NG]:%s: transferred", dialog.id);
                                continue;
                            }
                        }

                        String.format("selectDialog: filter[OK]:%s", dialog.id);

                        // select
                        dialogSelectCallback.onDialogSelected(dialog);

                        // leave immediately!
                        return;
                    }
                    // Reached when no dialog passes the checks.
                    dialogSelectCallback.onDialogSelected(null);
                } else {
                    // There is no root or no dialog array.
                    dialogSelectCallback.onDialogSelected(null);
                }
            }
        });
    }
}
