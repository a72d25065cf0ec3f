/*
 * Shows a panel of four recording-related function rows: the recording reminder, recorded list,
 * wireless transfer list and timer list. The rows are built from the host LauncherActivity's
 * function list. onCreateView reads the newInstance arguments and inflates the layout, then
 * setupViews caches the four row views and calls updateItems. updateItems filters the list with
 * isTargetItem and fills each row through its own setup method. A row whose function is missing is
 * dimmed and made unclickable, while a present one runs its action on tap and then removes this
 * fragment. The close button goes through close, which also notifies a CancelListener taken from
 * the activity in onAttach.
 */
package com.draratro.tvsideview.functions;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.transition.Slide;
import android.transition.Transition;
import android.transition.TransitionSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.draratro.tvsideview.common.activitylog.ExecuteType;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.util.ColorUtil;

import java.util.Objects;

/**
 * 録画関連の機能一覧を表示するFragment
 */
public class FunctionListFragment extends Fragment {

    public static final String TAG = "n";

    /**
     * Arguments key written by newInstance and read back in onCreateView into
     * isRecordingReminderNotification.
     */
    public static final String KEY_IS_RECORDING_REMINDER_NOTIFICATION = "IS_RECORDING_REMINDER_NOTIFICATION_KEY";
    /**
     * アニメーションの時間
     */
    public static final int ANIMATION_DURATION = 400;
    /**
     * 実行不可能な場合のアルファ値
     */
    public static final float DISABLED_ALPHA = 0.3f;
    /**
     * 実行可能な場合のアルファ値
     */
    public static final float ENABLED_ALPHA = 1.0f;

    /**
     * Row views found by setupViews; they are replaced whenever the layout is re-inflated in
     * onConfigurationChanged, so the setup methods only work after setupViews has run on the
     * current layout.
     */
    public View recordingReminderView;
    public View recListView;
    public View telvaLinListView;
    public View recTimerView;

    /**
     * Chooses the title and icon variant for the recording reminder row; it is set from the
     * arguments in onCreateView before the first setupViews and is kept across re-inflation.
     */
    public boolean isRecordingReminderNotification;
    /**
     * Set in onAttach, and again on a configuration change, only when the host activity implements
     * CancelListener; cleared by close after one call and in onDestroyView, so onCancel runs at
     * most once per assignment.
     */
    public CancelListener cancelListener;

    public interface CancelListener {
        void onCancel();
    }

    /**
     * アニメーション(画面下から上にスライド)
     *
     * @return 画面下から上にスライドさせたアニメーション
     */
    @NonNull
    public static Transition createEnterTransition() {
        // A Slide with no edge set moves its target from the bottom edge, and only views with id
        // frame are animated, each for ANIMATION_DURATION of 400 ms.
        TransitionSet transitionSet = new TransitionSet();
        Slide slide = new Slide();
        slide.addTarget(R.id.frame);
        slide.setDuration(ANIMATION_DURATION);
        transitionSet.addTransition(slide);
        return transitionSet;
    }

    /**
     * アニメーション(画面上から下にスライド)
     *
     * @return 画面上から下にスライドさせたアニメーション
     */
    @NonNull
    public static Transition createExitTransition() {
        // Built the same way as the enter transition; as an exit transition the same Slide moves
        // the frame out toward the bottom.
        TransitionSet transitionSet = new TransitionSet();
        Slide slide = new Slide();
        slide.addTarget(R.id.frame);
        slide.setDuration(ANIMATION_DURATION);
        transitionSet.addTransition(slide);
        return transitionSet;
    }

    private void setupViews(View view) {
        // 「閉じる」ボタンのリスナ
        View btnClose = view.findViewById(R.id.btn_close);
        // Closing goes through close rather than removeSelf so the CancelListener is also
        // notified.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        // 録画中番組のView
        recordingReminderView = view.findViewById(R.id.reminder_recording);
        // テレビ録画のView
        recListView = view.findViewById(R.id.reclist);
        // ワイヤレスデータ転送のView
        telvaLinListView = view.findViewById(R.id.wireless_transfer_list);
        // 録画予約一覧のView
        recTimerView = view.findViewById(R.id.rectimer);
        // 表示項目の生成
        updateItems();
    }

    /**
     * インスタンスを生成する
     *
     * @param isRecordingReminderNotification 録画リマインダー通知として表示する場合はtrue
     */
    @NonNull
    public static FunctionListFragment newInstance(boolean isRecordingReminderNotification) {
        // The flag travels in the arguments Bundle, which the framework keeps when it re-creates
        // the fragment; onCreateView reads it back.
        Bundle args = new Bundle();
        args.putBoolean(KEY_IS_RECORDING_REMINDER_NOTIFICATION, isRecordingReminderNotification);
        FunctionListFragment fragment = new FunctionListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 「閉じる」を押した後の処理
     */
    public void close() {
        // 自身をActivityのFragmentManagerから削除
        removeSelf();
        // removeSelf has already queued the removal; the listener is then notified once and
        // cleared, so a repeated close only repeats the removal.
        CancelListener listener = cancelListener;
        if (listener != null) {
            listener.onCancel();
            cancelListener = null;
        }
    }

    /**
     * 自身のFragmentを削除する
     */
    public final void removeSelf() {
        // requireActivity throws IllegalStateException when the fragment is detached;
        // commitAllowingStateLoss lets the removal run even after the activity state was saved,
        // though the removal may then be missing from that saved state.
        FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
        transaction.remove(this);
        transaction.commitAllowingStateLoss();
    }

    /**
     * 「録画中番組」「テレビ録画」「ワイヤレスデータ転送」「録画予約一覧」の全てのリストアイテムからリストアイテムIDが下記に該当するものみを取得する
     * <ol>
     * <li>service:sony.com:tvsideview:rectimer</li>
     * <li>service:sony.com:tvsideview:reclist</li>
     * <li>service:sony.com:tvsideview:wirelesstransferlist</li>
     * <li>service:sony.com:tvsideview:recording_reminder</li>
     * </ol>
     * @param functionList 「録画中番組」「テレビ録画」「ワイヤレスデータ転送」「録画予約一覧」の全てのリストアイテム
     * @return 「録画中番組」「テレビ録画」「ワイヤレスデータ転送」「録画予約一覧」以外の機能を除いたリストアイテム
     */
    @NonNull
    public final FunctionList filterFunctionList(@NonNull FunctionList functionList) {
        // Builds a new list and leaves the input unchanged; kept items stay in input order, and an
        // empty input gives an empty list.
        FunctionList ret = new FunctionList();
        for (FunctionItem functionItem : functionList) {
            if (isTargetItem(functionItem)) {
                ret.add(functionItem);
            }
        }
        return ret;
    }

    /**
     * リストアイテムIDに対応するタイトルを取得する
     *
     * @return 「録画中番組」「テレビ録画」「ワイヤレスデータ転送」「録画予約一覧」の文字列をAndroidのString.xmlより取得した値。
     * 該当しない場合はnull
     */
    @Nullable
    public final String getItemTitle(@Nullable String itemId) {
        // getContext is null while the fragment is detached, so the setup methods then get a null
        // content description.
        Context context = getContext();
        if (context == null || itemId == null) {
            return null;
        }
        switch (itemId) {
            case "service:sony.com:tvsideview:recording_reminder":
                // The reminder title has two string variants chosen by
                // isRecordingReminderNotification; the other three IDs map to one string each, and
                // any other ID gives null.
                return context.getString(isRecordingReminderNotification ? R.string.function_recording_reminder_notification : R.string.function_recording_reminder);
            case "service:sony.com:tvsideview:reclist":
                return context.getString(R.string.function_recorded_list);
            case "service:sony.com:tvsideview:wirelesstransferlist":
                return context.getString(R.string.function_transfer_list);
            case "service:sony.com:tvsideview:rectimer":
                return context.getString(R.string.function_timer_list);
            default:
                return null;
        }
    }

    /**
     * アイコンからリストアイテムIDが下記に該当するアイコンを取得する
     * <ol>
     * <li>service:sony.com:tvsideview:rectimer</li>
     * <li>service:sony.com:tvsideview:reclist</li>
     * <li>service:sony.com:tvsideview:wirelesstransferlist</li>
     * <li>service:sony.com:tvsideview:recording_reminder</li>
     * </ol>
     * @return アイコンを取得する
     */
    @Nullable
    public final Drawable getItemIcon(@Nullable String itemId) {
        // Same ID mapping as getItemTitle, returning null when detached, for a null ID, or for an
        // unknown ID.
        Context context = getContext();
        if (context == null || itemId == null) {
            return null;
        }
        switch (itemId) {
            case "service:sony.com:tvsideview:recording_reminder":
                // Two drawable variants for the reminder row, selected by the same flag as its
                // title.
                return ColorUtil.getDrawable(context, isRecordingReminderNotification ? R.drawable.function_list_fragment_drawable3 : R.drawable.function_list_fragment_drawable2);
            case "service:sony.com:tvsideview:reclist":
                return ColorUtil.getDrawable(context, R.drawable.function_list_fragment_drawable1);
            case "service:sony.com:tvsideview:wirelesstransferlist":
                return ColorUtil.getDrawable(context, R.drawable.function_list_fragment_drawable5);
            case "service:sony.com:tvsideview:rectimer":
                return ColorUtil.getDrawable(context, R.drawable.function_list_fragment_drawable4);
            default:
                return null;
        }
    }

    /**
     * 機能のみを画面に表示する項目として抽出する
     *
     * @return {@link FunctionItem} が上記4つの機能のいずれかの場合はtrue
     */
    public final boolean isTargetItem(FunctionItem functionItem) {
        // A null item, or one whose type is not Function, is rejected before its ID is switched
        // on; only the four row IDs pass.
        if (functionItem != null && functionItem.getItemType() == FunctionItem.ItemType.Function) {
            switch (functionItem.getItemId()) {
                case "service:sony.com:tvsideview:rectimer":
                case "service:sony.com:tvsideview:reclist":
                case "service:sony.com:tvsideview:wirelesstransferlist":
                case "service:sony.com:tvsideview:recording_reminder":
                    return true;
                default:
                    return false;
            }
        }
        return false;
    }

    /**
     * 「テレビ録画」リストアイテム
     *
     * <ul>
     * <li>「テレビ録画」リストアイテムが存在する場合、クリックするとその機能を実行する</li>
     * <li>「テレビ録画」リストアイテムが存在しない場合、無効な状態で表示する</li>
     * </ul>
     */
    public final void setupRecListItem(@NonNull FunctionList functionList) {
        // Icon and content description come from the fixed ID, so they are set even when the
        // function is absent and the row is shown disabled.
        ImageView imageView = (ImageView) recListView.findViewById(R.id.function_item_icon);
        // 「テレビ録画」の画像を生成する
        imageView.setImageDrawable(getItemIcon("service:sony.com:tvsideview:reclist"));
        // 機能アイテムの画像のContentDescription値を設定
        imageView.setContentDescription(getItemTitle("service:sony.com:tvsideview:reclist"));
        // 機能アイテムの画像の隣に記載されるテキストを設定
        TextView textView = (TextView) recListView.findViewById(R.id.function_item_label);
        // 機能アイテムの取得
        FunctionItem selected = null;
        // The first item with the matching ID wins; Objects.equals tolerates a null item ID.
        for (FunctionItem functionItem : functionList) {
            if (Objects.equals(functionItem.getItemId(), "service:sony.com:tvsideview:reclist")) {
                selected = functionItem;
                break;
            }
        }
        if (selected == null) {
            // アイテムIDの一致しない機能アイテムを未選択状態にするテキストを設定
            textView.setText(R.string.function_item_unselected_1);
            // Disabled rows are dimmed to DISABLED_ALPHA and lose any click listener left from an
            // earlier updateItems call.
            recListView.setAlpha(DISABLED_ALPHA);
            recListView.setEnabled(false);
            recListView.setClickable(false);
            recListView.setOnClickListener(null);
            return;
        } else {
            // タイトルを表示
            textView.setText(selected.getTitle());
            // Alpha, enabled and clickable are reset here because the same row view may have been
            // disabled by an earlier call.
            recListView.setAlpha(ENABLED_ALPHA);
            recListView.setEnabled(true);
            recListView.setClickable(true);
        }
        // Final copy so the anonymous listener can capture the chosen item.
        final FunctionItem functionItem = selected;
        recListView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The action is read at click time; if it is null the tap does nothing and the
                // panel stays open.
                FunctionActionListener action = functionItem.getAction();
                if (action == null) {
                    return;
                }

                action.onFunctionExecuted(null, ExecuteType.launcher);

                // After a run the panel is removed with removeSelf, not close, so the
                // CancelListener is not told of a cancel.
                removeSelf();
            }
        });
    }

    /**
     * 「録画予約一覧」リストアイテム
     *
     * <ul>
     * <li>「録画予約一覧」リストアイテムが存在する場合、クリックするとその機能を実行する</li>
     * <li>「録画予約一覧」リストアイテムが存在しない場合、無効な状態で表示する</li>
     * </ul>
     */
    public final void setupRecTimerItem(@NonNull FunctionList functionList) {
        // Same flow as setupRecListItem, for the timer list ID and its own unselected text.
        ImageView imageView = (ImageView) recTimerView.findViewById(R.id.function_item_icon);
        // 「録画予約一覧」の画像を生成する
        imageView.setImageDrawable(getItemIcon("service:sony.com:tvsideview:rectimer"));
        // 機能アイテムの画像のContentDescription値を設定
        imageView.setContentDescription(getItemTitle("service:sony.com:tvsideview:rectimer"));
        // 機能アイテムの画像の隣に記載されるテキストを設定
        TextView textView = (TextView) recTimerView.findViewById(R.id.function_item_label);
        // 機能アイテムの取得
        FunctionItem selected = null;
        for (FunctionItem item : functionList) {
            if (Objects.equals(item.getItemId(), "service:sony.com:tvsideview:rectimer")) {
                selected = item;
                break;
            }
        }
        if (selected == null) {
            // アイテムIDの一致しない機能アイテムを未選択状態にするテキストを設定
            textView.setText(R.string.function_item_unselected_2);
            recTimerView.setAlpha(DISABLED_ALPHA);
            recTimerView.setEnabled(false);
            recTimerView.setClickable(false);
            recTimerView.setOnClickListener(null);
            return;
        } else {
            // タイトルを表示
            textView.setText(selected.getTitle());
            recTimerView.setAlpha(ENABLED_ALPHA);
            recTimerView.setEnabled(true);
            recTimerView.setClickable(true);
        }
        final FunctionItem functionItem = selected;
        recTimerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FunctionActionListener action = functionItem.getAction();
                if (action == null) {
                    return;
                }

                action.onFunctionExecuted(null, ExecuteType.launcher);

                removeSelf();
            }
        });
    }

    /**
     * 「録画中番組」リストアイテム
     *
     * <ul>
     * <li>「録画中番組」リストアイテムが存在する場合、クリックするとその機能を実行する</li>
     * <li>「録画中番組」リストアイテムが存在しない場合、無効な状態で表示する</li>
     * </ul>
     */
    public final void setupRecordingReminderItem(@NonNull FunctionList functionList) {
        // Same flow as the other rows; the icon and content description for this row depend on
        // isRecordingReminderNotification.
        ImageView imageView = (ImageView) recordingReminderView.findViewById(R.id.function_item_icon);
        // 「録画中番組」の画像を生成する
        imageView.setImageDrawable(getItemIcon("service:sony.com:tvsideview:recording_reminder"));
        // 機能アイテムの画像のContentDescription値を設定
        imageView.setContentDescription(getItemTitle("service:sony.com:tvsideview:recording_reminder"));
        // 機能アイテムの画像の隣に記載されるテキストを設定
        TextView textView = (TextView) recordingReminderView.findViewById(R.id.function_item_label);
        // 機能アイテムの取得
        FunctionItem selected = null;
        for (FunctionItem item : functionList) {
            if (Objects.equals(item.getItemId(), "service:sony.com:tvsideview:recording_reminder")) {
                selected = item;
                break;
            }
        }
        if (selected == null) {
            // アイテムIDの一致しない機能アイテムを未選択状態にするテキストを設定
            textView.setText(R.string.notification_settings_title);
            // In the absent case this row shows notification_settings_title as its label, and is
            // still dimmed and disabled like the others.
            recordingReminderView.setAlpha(DISABLED_ALPHA);
            recordingReminderView.setEnabled(false);
            recordingReminderView.setClickable(false);
            recordingReminderView.setOnClickListener(null);
            return;
        } else {
            // The shown label comes from the function item itself, while getItemTitle only feeds
            // the content description.
            textView.setText(selected.getTitle());
            recordingReminderView.setAlpha(ENABLED_ALPHA);
            recordingReminderView.setEnabled(true);
            recordingReminderView.setClickable(true);
        }
        final FunctionItem functionItem = selected;
        recordingReminderView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FunctionActionListener action = functionItem.getAction();
                if (action == null) {
                    return;
                }

                action.onFunctionExecuted(null, ExecuteType.launcher);

                removeSelf();
            }
        });
    }

    /**
     * 「ワイヤレスデータ転送」リストアイテム
     *
     * <ul>
     * <li>「ワイヤレスデータ転送」リストアイテムが存在する場合、クリックするとその機能を実行する</li>
     * <li>「ワイヤレスデータ転送」リストアイテムが存在しない場合、無効な状態で表示する</li>
     * </ul>
     */
    public final void setupTelvaLinListItem(@NonNull FunctionList functionList) {
        // Same flow as setupRecListItem, for the wireless transfer list ID.
        ImageView imageView = (ImageView) telvaLinListView.findViewById(R.id.function_item_icon);
        // 機能アイテムの画像の隣に記載されるアイコンを設定
        imageView.setImageDrawable(getItemIcon("service:sony.com:tvsideview:wirelesstransferlist"));
        // 機能アイテムの画像のContentDescription値を設定
        imageView.setContentDescription(getItemTitle("service:sony.com:tvsideview:wirelesstransferlist"));
        // 機能アイテムの画像の隣に記載されるテキストを設定
        TextView textView = (TextView) telvaLinListView.findViewById(R.id.function_item_label);
        // 機能アイテムの取得
        FunctionItem selected = null;
        for (FunctionItem functionItem : functionList) {
            if (Objects.equals(functionItem.getItemId(), "service:sony.com:tvsideview:wirelesstransferlist")) {
                selected = functionItem;
                break;
            }
        }
        if (selected == null) {
            // アイテムIDの一致しない機能アイテムを未選択状態にするテキストを設定
            textView.setText(R.string.function_item_unselected_3);
            telvaLinListView.setAlpha(DISABLED_ALPHA);
            telvaLinListView.setEnabled(false);
            telvaLinListView.setClickable(false);
            telvaLinListView.setOnClickListener(null);
            return;
        } else {
            // タイトルを表示
            textView.setText(selected.getTitle());
            telvaLinListView.setAlpha(ENABLED_ALPHA);
            telvaLinListView.setEnabled(true);
            telvaLinListView.setClickable(true);
        }
        final FunctionItem functionItem = selected;
        telvaLinListView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FunctionActionListener action = functionItem.getAction();
                if (action == null) {
                    return;
                }

                // Every row passes a null first argument and ExecuteType.launcher to its action.
                action.onFunctionExecuted(null, ExecuteType.launcher);

                removeSelf();
            }
        });
    }

    /**
     * 画面表示項目の生成。各項目のリスナをここで定義（「テレビ録画」「ワイヤレスデータ転送」「録画予約一覧」）
     */
    public void updateItems() {
        // 項目の表示
        if (getActivity() == null) {
            return;
        }
        // The cast requires the host to be a LauncherActivity; the early return above covers only
        // the detached case.
        LauncherActivity ins = (LauncherActivity) requireActivity();
        FunctionList functionList = ins.getFunctionList();
        // 「録画中番組」「テレビ録画」「ワイヤレスデータ転送」「録画予約一覧」以外の機能を除いたリストアイテムを取得
        functionList = filterFunctionList(functionList);
        // Each setup looks up its own ID in the filtered list, so their order here does not change
        // the result.
        setupRecordingReminderItem(functionList);
        setupRecListItem(functionList);
        setupTelvaLinListItem(functionList);
        setupRecTimerItem(functionList);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Only an activity implementing CancelListener becomes the listener; otherwise the field
        // keeps its current value.
        FragmentActivity activity = getActivity();
        if (activity instanceof CancelListener) {
            cancelListener = (CancelListener) activity;
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        FragmentActivity activity = getActivity();
        if (activity instanceof CancelListener) {
            cancelListener = (CancelListener) activity;
        }
        // The existing root from getView stays in place as the container: its children are
        // cleared, the layout is inflated again with the current configuration's resources and
        // added inside it, and setupViews re-binds the close button and the four rows.
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        ViewGroup parent = (ViewGroup) getView();
        // Before onCreateView, or after the view is destroyed, there is nothing to rebuild.
        if (parent == null) {
            return;
        }
        parent.removeAllViewsInLayout();

        View root = inflater.inflate(R.layout.function_list_fragment_layout1, parent, false);
        setupViews(root);
        // Viewの追加
        parent.addView(root);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Missing arguments leave the flag at its default of false.
        Bundle args = getArguments();
        if (args != null) {
            isRecordingReminderNotification = args.getBoolean(KEY_IS_RECORDING_REMINDER_NOTIFICATION, false);
        }

        View root = inflater.inflate(R.layout.function_list_fragment_layout1, container, false);
        // setupViews depends on the flag read above, since updateItems reaches it through
        // getItemTitle and getItemIcon.
        setupViews(root);

        return root;
    }

    @Override
    public void onDestroyView() {
        // Cleared before the view goes away so a later close does not call into the activity.
        cancelListener = null;
        super.onDestroyView();
    }
}
