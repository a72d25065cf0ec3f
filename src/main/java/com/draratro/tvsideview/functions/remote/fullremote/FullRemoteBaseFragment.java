/*
 * Builds the full remote screen as a FlickLayout of screens: a D-pad layout, an optional ten-key
 * layout, a media layout, and then rows of input items or a placeholder layout. inflateLayout
 * supplies the button layouts from a static cache of up to ten views, keyed by device UUID plus a
 * suffix such as "_dpad". createView prunes that cache to the current device, and configuration
 * changes and onDestroy clear it. Input items arrive asynchronously through onItemsChanged from an
 * InputsClient and are laid out five per row once contentLayout has a height. createView builds
 * rootView once, and later onCreateView calls reuse it.
 */
package com.draratro.tvsideview.functions.remote.fullremote;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.activitylog.ScreenID;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.functions.remote.RemoteManager;
import com.draratro.tvsideview.functions.remote.RemoteScreenFragment;
import com.draratro.tvsideview.functions.remote.RemoteTabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import flick.FlickLayout;
import app.remote.RemoteLayoutResolver;

/**
 * フルリモコン画面のFragment.
 */
@SuppressLint("ValidFragment")
public class FullRemoteBaseFragment extends RemoteScreenFragment implements InputsClient.ItemsListener {

    public static final String LOG_TAG = "FullRemoteBaseFragment";

    /**
     * Delay before schedulePostInit scrolls back and clears the remote manager's enabled flag,
     * which FullRemoteFlickLayout checks before moving to its default screen.
     */
    public static final int INIT_DELAY_MS = 700;

    /** 1行に配置されるインプットの個数 */
    public static final int ITEMS_PER_ROW = 5;

    /** 現在のロケール. */
    public static Locale currentLocale = Locale.getDefault();

    /** リモコンレイアウトキャッシュ用. */
    public static HashMap<String, FullRemoteLayout> layoutCache = new LinkedHashMap<String, FullRemoteLayout>(){
        /**
         * 10個より多く登録しないようにする.
         */
        public static final int MAX_ENTRIES = 10;
        private static final long serialVersionUID = 1L;

        // Called after every put. The map keeps insertion order, so adding an eleventh key drops
        // the oldest inserted one; putting an existing key again, as inflateLayout does, does not
        // move it.
        @Override
        public boolean removeEldestEntry(final Map.Entry<String, FullRemoteLayout> entry) {
            return size() > MAX_ENTRIES;
        }
    };

    /**
     * ログ用タグ取得.
     * @return ログ用タグ
     */
    public static String getLogTag() {
        return LOG_TAG;
    }

    /** Viewに張付けられるレイアウト部. 保存を行う. */
    @Nullable
    public FlickLayout contentLayout;
    /** フラグメントのルートView. 保存を行う. */
    @Nullable
    public View rootView;

    /**
     * Kept from onCreateView. buildItemRows inflates rows with it, and onItemsChanged does nothing
     * until it is set.
     */
    public LayoutInflater layoutInflater;

    public static FullRemoteLayout getLayout(Context context, DeviceRecord rec, String suffix) {
        return inflateLayout(context, rec, suffix);
    }

    /** インプットを配置した行のViewを保持 */
    @NonNull
    public ArrayList<View> rowViews = new ArrayList<>();
    /** InputsClientから取得可能なInputItem情報 */
    public ArrayList<InputItem> items;
    /** InputItem情報の取得元 */
    public InputsClient inputsClient;


    public static ArrayList getRowViews(FullRemoteBaseFragment fullRemoteBaseFragment) {
        return fullRemoteBaseFragment.rowViews;
    }

    public static FlickLayout getContentLayout(FullRemoteBaseFragment fullRemoteBaseFragment) {
        return fullRemoteBaseFragment.contentLayout;
    }

    public static void rebuildItems(FullRemoteBaseFragment fullRemoteBaseFragment) {
        fullRemoteBaseFragment.buildItemRows();
    }

    /**
     * リモコンボタンレイアウトのインフレートを行う. インフレートしたレイアウトはキャッシュされ、都度rootViewに紐付けられる.
     * @param context Context
     * @param devRec DeviceRecord
     * @param suffix String. "_dpad", "_tenkey", "_media"等のレイアウト種別を表す文字列.
     * @return インフレートした、またはキャッシュ済みのボタンのView.
     */
    public static FullRemoteLayout inflateLayout(Context context, DeviceRecord devRec, String suffix) {
        LayoutInflater inflater = (LayoutInflater)context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // UUID U with "_tenkey" gives the key "U_tenkey"; pruneLayoutCache relies on every key
        // starting with its device's UUID.
        String hash = devRec.getUuid() + suffix;
        FullRemoteLayout layout = layoutCache.get(hash);
        if (layout == null) {
            int layoutId = RemoteLayoutResolver.getFullRemoteButtonId(context, devRec, suffix);
            // Inflated with no parent so the caller can add it to its own container.
            layout = (FullRemoteLayout)inflater.inflate(layoutId, null);
        } else {
            // A cached view may still be attached to an earlier fragment's contentLayout. A view
            // can have only one parent, so it is detached here before the caller adds it again.
            ViewGroup vgp = (ViewGroup)layout.getParent();
            if (vgp != null) {
                vgp.removeView(layout);
            }
        }
        layoutCache.put(hash, layout);
        return layout;
    }

    /**
     * フルリモコンレイアウトのアクティビティ起動後のプリロードを行う.
     * @param context Context
     */
    public static void preloadLayouts(Context context) {
        DeviceRecord devRec = RemoteManager.getRemoteManager(context).getDeviceRecord();
        // Preloads only when a device is known and nothing is cached yet, so the call does nothing
        // once any layout has been inflated.
        if (devRec != null && layoutCache.isEmpty()) {
            Handler handler = new Handler();
            handler.postDelayed(new LayoutPreloader(context, "_dpad", "_tenkey", "_media"), 4000L);
        }
    }

    @Override
    public void onItemsChanged(ArrayList<InputItem> items) {
        // Before onCreateView and createView have run there is nowhere to place rows, so the items
        // are not stored either.
        if (layoutInflater == null || contentLayout == null) {
            return;
        }
        this.items = items;

        // The rows take their heights from contentLayout's, which is 0 until it is first laid
        // out; inputs that come before that are built once it is.
        final FlickLayout layout = contentLayout;
        if (!layout.isLaidOut()) {
            layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    buildItemRows();
                }
            });
            return;
        }
        buildItemRows();
    }

    @Override
    public int getTabIndex() {
        return R.drawable.ic_remote_tab_full;
    }

    @Override
    public ScreenID getScreenId() {
        return ScreenID.REMOTE_FULL;
    }

    @Override
    public RemoteTabLayout.TabType getTabType() {
        return RemoteTabLayout.TabType.FULL;
    }

    /**
     * Inflates one suffix per run and reposts itself every 500 ms. With three suffixes, the
     * layouts are inflated 4.0, 4.5 and 5.0 s after preloadLayouts, and the run at 5.5 s finds the
     * list empty and stops. The device record is read on each run, so a device that disappears
     * ends the chain early.
     */
    public static class LayoutPreloader implements Runnable {
        public List<String> suffixList;
        public Context context;

        public LayoutPreloader(Context context, String ...suffix) {
            this.context = context;
            // Copied into an ArrayList because Arrays.asList is fixed-size and run removes from
            // the list.
            suffixList = new ArrayList<>(Arrays.asList(suffix));
        }

        @Override
        public void run() {
            DeviceRecord devRec = RemoteManager.getRemoteManager(context).getDeviceRecord();
            if (devRec == null || suffixList.size() <= 0) {
                return;
            }
            String suffix = suffixList.remove(0);
            getLogTag();
            devRec.getClientAliasName();
            getLayout(context, devRec, suffix);

            Handler handler = new Handler();
            handler.postDelayed(this, 500L);
        }
    }

    /**
     * Groups items into rows of ITEMS_PER_ROW, binding each item to slot 0 to 4 of the current
     * row. With 7 items, the first row holds items 0 to 4 and is added as not last; the second row
     * holds items 5 and 6 in slots 0 and 1 and is added after the loop as last. With exactly 5
     * items, the only row is added inside the loop as last. Rows are appended, so callers that
     * rebuild, like onMultiWindowModeChanged, remove the earlier rows first.
     */
    public final void buildItemRows() {
        if (items == null || items.isEmpty()) {
            return;
        }

        View row = null;
        int count = 0;
        boolean isAddedLastRow = false;
        Iterator<InputItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            if (row == null) {
                row = layoutInflater.inflate(R.layout.full_remote_input_items_layout_row, null);
            }

            InputItem item = iterator.next();
            boolean isLastItem = !iterator.hasNext();
            isAddedLastRow = isLastItem;

            // ++count - 1 passes the slot index from before the increment, which is 0 for the
            // first item in a row.
            bindItem(row, item, ++count - 1);

            if (count == ITEMS_PER_ROW) {
                addRow(row, isLastItem);
                row = null;
                count = 0;
            }
        }

        // 1行に満たなかった残りのアイテムを追加
        if (row != null) {
            addRow(row, isAddedLastRow);
        }
    }

    /**
     * アイテムを含む行を追加
     *
     * @param row 行 View
     * @param isLast true:最終行 false:最終行以外
     */
    public final void addRow(View row, boolean isLast) {
        // Rows other than the last take 16/19 of contentLayout's height: 1900 px gives 1900 * 16 /
        // 19 = 1600 px, because the multiply comes before the integer divide. The last row takes
        // the full height and shows its space view.
        int height;
        if (isLast) {
            row.findViewById(R.id.space).setVisibility(View.VISIBLE);
            height = contentLayout.getHeight();
        } else {
            height = contentLayout.getHeight() * 16 / 19;
        }

        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);

        // rowViews records each added row so onMultiWindowModeChanged can remove them.
        rowViews.add(row);
        contentLayout.addView(row, params);
    }

    /**
     * Runs 700 ms later, scrolling contentLayout to the previous screen. If the fragment is still
     * attached, it then clears the remote manager's enabled flag, after which
     * FullRemoteFlickLayout no longer moves to its default screen when its layout changes.
     */
    public final void schedulePostInit() {
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                flushContainer();
                if (getActivity() == null) {
                    return;
                }
                TvSideView tvSideView = (TvSideView) getActivity().getApplicationContext();
                tvSideView.getRemoteManager().setEnabled(false);
            }
        };
        handler.postDelayed(runnable, INIT_DELAY_MS);
    }

    /**
     * Shows the slot's group and sets its click listener, icon and label from the item; if the
     * slot id is not found in the row, the row is left unchanged.
     */
    public final void bindItem(View row, InputItem item, int itemIndex) {
        int viewId = getItemViewId(itemIndex);
        LinearLayout group = (LinearLayout) row.findViewById(viewId);
        if (group == null) {
            return;
        }
        group.setVisibility(View.VISIBLE);
        group.setOnClickListener(item.getClickListener());

        ImageView icon = (ImageView) group.findViewById(R.id.full_remote_input_item_icon);
        icon.setImageResource(item.getIconResId());

        TextView label = (TextView) group.findViewById(R.id.full_remote_input_item_label);
        label.setText(item.getLabel());
    }

    @IdRes
    public final int getItemViewId(int index) {
        // Indexes outside 0 to 4 leave 0; buildItemRows only passes 0 to 4.
        int viewId = 0;
        switch (index) {
            case 0:
                viewId = R.id.button_group_01;
                break;
            case 1:
                viewId = R.id.button_group_02;
                break;
            case 2:
                viewId = R.id.button_group_03;
                break;
            case 3:
                viewId = R.id.button_group_04;
                break;
            case 4:
                viewId = R.id.button_group_05;
                break;
        }
        return viewId;
    }

    /**
     * Viewを生成する.
     * @param inflater LayoutInflater(呼び出し先のFragmentから渡される).
     * @return inflateで生成されたView.
     */
    public final View createView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.full_remote_main, null);
        contentLayout = (FlickLayout)view.findViewById(R.id.full_remote_main_layout);

        // Without an activity or an available remote, the view is returned with an empty
        // contentLayout and no InputsClient is set up.
        if (getActivity() == null) {
            return view;
        }

        DeviceRecord devRec = RemoteManager.getRemoteManager(getActivity()).getDeviceRecord();

        // リモコンを利用できないとき
        if (devRec == null || !RemoteManager.isRemoteAvailable(getActivity(), devRec)) {
            return view;
        }

        Locale locale = Locale.getDefault();
        // currentLocale only tracks the default locale here; no layout is reloaded when it
        // changes.
        if (!currentLocale.equals(locale)) {
            locale.toString();
            currentLocale = locale;
        }
        // Drops cached layouts of other devices, such as those of a previously used UUID, before
        // any reuse.
        pruneLayoutCache(layoutCache, devRec.getUuid());

        // Children are added in the order D-pad, ten-key when supported, media, then input rows or
        // the placeholder.
        FullRemoteLayout dpadLayout = inflateLayout(getActivity(), devRec, "_dpad");
        dpadLayout.setActivity(getActivity());
        contentLayout.addView(dpadLayout);

        if(TenKeyRemoteLayout.isSupported(devRec)) {
            FullRemoteLayout tenkeyLayout = inflateLayout(getActivity(), devRec, "_tenkey");
            tenkeyLayout.setActivity(getActivity());
            contentLayout.addView(tenkeyLayout);
        }

        FullRemoteLayout mediaLayout = inflateLayout(getActivity(), devRec, "_media");
        mediaLayout.setActivity(getActivity());
        contentLayout.addView(mediaLayout);

        // Input rows are added later, through onItemsChanged, once loadInputs reports items.
        inputsClient = InputsClientFactory.create(getActivity(), devRec);
        if (inputsClient != null) {
            inputsClient.setListener(this);
            inputsClient.loadInputs();
        }
        else {
            // InputsClientが取得できない場合はダミーレイアウトを追加
            FullRemoteLayout dummyLayout = (FullRemoteLayout)inflater.inflate(R.layout.full_remote_input_items_dummy_layout, null);
            dummyLayout.setNumberOfBlocks(19 - mediaLayout.getNumberOfBlocks());
            contentLayout.addView(dummyLayout);
        }

        TvSideView tvSideView = (TvSideView) getActivity().getApplicationContext();
        // schedulePostInit runs only while the enabled flag is set, and it clears the flag itself.
        if(tvSideView.getRemoteManager().isEnabled()){
            schedulePostInit();
        }

        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Cached views were inflated for the old configuration, so the next inflateLayout call
        // inflates fresh ones; layouts already attached to this fragment are not replaced.
        layoutCache.clear();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logScreenEvent(getActivity());
    }

    /**
     * ライフサイクルハンドラ
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = inflater;
        // 生成済みのrootViewがあれば再利用する
        if (rootView == null) {
            rootView = createView(inflater);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            // Only a FrameLayout parent is detached here; the reused view is returned for the new
            // container to attach.
            if (parent instanceof FrameLayout) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * ライフサイクルハンドラ
     */
    @Override
    public void onDestroy() {
        // The cache is static and outlives the fragment, so it is emptied here to release the
        // inflated views.
        layoutCache.clear();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);

        // Waits 500 ms, then removes every recorded row from contentLayout and builds the rows
        // again from items, so their heights follow contentLayout's new size.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                for (Object view : getRowViews(FullRemoteBaseFragment.this)) {
                    getContentLayout(FullRemoteBaseFragment.this).removeView((View) view);
                }
                rebuildItems(FullRemoteBaseFragment.this);
            }
        }, 500);
    }

    /**
     * コンテンツレイアウトを前の画面へ移動する.
     */
    public void flushContainer() {
        if (contentLayout != null) {
            contentLayout.scrollToPreviousScreen();
        }
    }

    /**
     * 接頭辞に一致しないキャッシュを除去するメソド.
     * @param cacheMap リモコンボタンレイアウトキャッシュ
     * @param prefix String. 残すキーの接頭辞(DeviceRecordのUUID)
     */
    public void pruneLayoutCache(HashMap<String, FullRemoteLayout> cacheMap, String prefix){
        // Removing through the iterator avoids ConcurrentModificationException while walking the
        // map. With prefix "A", "A_dpad" stays and "B_dpad" is removed.
        Iterator<Map.Entry<String, FullRemoteLayout>> ite = cacheMap.entrySet().iterator();

        while(ite.hasNext()){
            if(!ite.next().getKey().startsWith(prefix)) {
                ite.remove();
            }
        }
    }
}
