/*
 * Shows the account settings list for a signed-in user: one row for the first logged-in social
 * service (if any), logout and delete-account rows, and, once fetched, a hyphenated link code as
 * an info row. The list is rebuilt from scratch when the link code arrives or onAuthChanged runs.
 * Each rebuild creates a new adapter and a new loginItems list, and lookups by CsxAuth depend on
 * that list. Row clicks open confirmation dialogs whose OK listeners call back into
 * startAccountLinkage or startRemoveAccount. A broadcast receiver for the link-state action lives
 * from onActivityCreated to onDestroyView.
 */
package com.draratro.tvsideview.functions.settings.social;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.draratro.tvsideview.common.chantoru.util.ChantoruUtil;
import com.draratro.tvsideview.common.csx.calutil.CsxCalendarUtil;
import com.draratro.tvsideview.common.csx.calutil.SignInGateway.CsxAuth;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.MajorDeviceType;
import com.draratro.tvsideview.common.epg.util.EpgUtil;
import com.draratro.tvsideview.common.util.DeviceTypeUtil;
import com.draratro.tvsideview.functions.settings.item.SettingsItem;
import com.draratro.tvsideview.functions.sns.login.LoginHelper;
import com.draratro.tvsideview.functions.sns.login.SnsLoginChecker;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.ui.sequence.SelectDeviceSequence;
import com.draratro.tvsideview.util.ActivityUtils;
import com.draratro.tvsideview.util.DeviceRecordUtil;
import com.draratro.tvsideview.util.DeviceUtil;
import com.draratro.tvsideview.util.RecordingFeatureUtils;
import com.draratro.tvsideview.util.dialog.ProgressDialog2;

import java.util.ArrayList;
import java.util.List;

public class SocialSettingsFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Row keys checked in onItemClick; a row whose key CsxAuth.findByValue resolves is handled
     * like the logout row.
     */
    private static final String logoutItemValue = "logout";
    private static final String removeAccountItemValue = "remove_account";
    private static final String tvLoginItemValue = "tvlogin";
    private static final String postingServiceKey = "posting_service";

    protected ListView listView;
    protected BaseAdapter adapter;
    ProgressDialog2 progressDialog;

    /**
     * SocialItem rows of the latest build; createAccountItems and createLoginItems replace it, so
     * findLoginItem and setAllItemsEnabled only see rows from the most recent rebuild.
     */
    protected List<SocialItem> loginItems;
    protected SnsLoginChecker loginManager;

    /**
     * Stays null until requestLinkCode's callback runs, then holds the hyphenated code or an empty
     * string; a non-empty value adds an info row on the next rebuild.
     */
    String linkCode = null;
    /**
     * With 16 characters in groups of 4, formatCode yields four groups and three hyphens, e.g.
     * ABCDEFGHIJKLMNOP becomes ABCD-EFGH-IJKL-MNOP.
     */
    private static final int codeLength = 16;
    private static final int codeGroupSize = 4;

    /**
     * Registered with the activity in onActivityCreated and unregistered in onDestroyView, so it
     * only receives broadcasts while this fragment's view exists.
     */
    private final BroadcastReceiver loginStateReceiver = new LoginStateReceiver(this);

    // loginCallbackをこのクラスの参照を持つように
    final LoginCallback loginCallback = new LoginCallbackImpl(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.new_settings_social_fragment, container, false);

        listView = (ListView) rootView.findViewById(R.id.settings_item_list);
        // The first build has no link-code row, because linkCode is still unset at this point.
        setAdapterItems(getSettingItems());

        // The request is asynchronous; updateLinkCode rebuilds the list when the code comes back.
        requestLinkCode();

        return rootView;
    }

    List<SettingsItem> getSettingItems() {
        List<SettingsItem> items = new ArrayList<>();
        items.addAll(createAccountItems());
        return items;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate so that createLoginItems can use it before onCreateView builds any
        // list.
        loginManager = new LoginHelper(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter("com.draratro.tvsideview.functions.sns.LoginState.ACTION_CHANGE_LINK_STATE");
        getActivity().registerReceiver(loginStateReceiver, intentFilter);
    }

    @Override
    public void onDestroyView() {
        // Paired with the registration in onActivityCreated; Android throws
        // IllegalArgumentException when unregistering a receiver that is not registered.
        getActivity().unregisterReceiver(loginStateReceiver);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Dismisses any progress dialog from a logout or account removal that is still pending, so
        // it does not outlive the fragment.
        hideProgress();
        adapter  = null;
        listView = null;
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Support-library fragments receive request codes with the fragment index packed into the
        // upper 16 bits, so only the low 16 bits are compared.
        switch (requestCode & 0xFFFF) {

        case 1:
            // ソーシャルログイン後
            setAllItemsEnabled(true);
            if (data != null) {
                String service = data.getStringExtra("service");
                CsxAuth auth = CsxAuth.findByValue(service);

                SocialItem item = findLoginItem(auth);
                // Only RESULT_OK starts linking the row for the returned service; any other result
                // ends after the rows are re-enabled.
                if (resultCode == Activity.RESULT_OK) {
                    item.startLink(getActivity());
                }
            }
            break;

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    void setAllItemsEnabled(boolean enabled) {
        for (SocialItem item : loginItems) {
            item.setEnabled(enabled);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        // Rows are SettingsItem objects from SettingsAdapter; a null row is ignored.
        SettingsItem item = (SettingsItem)adapterView.getItemAtPosition(pos);
        if (item == null) {
            return;
        }

        String key = item.getKey();
        if (logoutItemValue.equals(key) || (CsxAuth.findByValue(key) != null)) {
            showLogoutDialog();
        } else if (removeAccountItemValue.equals(key)) {
            showDeleteAccountDialog();
        } else if (tvLoginItemValue.equals(key)) {
            selectRemoteDevice();
        }
    }

    /**
     * Linear search compares CsxAuth constants by reference and returns null when no row in the
     * current build holds that service.
     */
    SocialItem findLoginItem(CsxAuth auth) {
        for (SocialItem item : loginItems) {
            if (item.getAuth() == auth) {
                return item;
            }
        }
        return null;
    }

    /**
     *
     * @param key SNSのキーが指定される想定
     */
    boolean tryStartLogin(String key) {
        // Returns false for keys that are not service values, which tells the caller that no login
        // was started.
        CsxAuth auth = CsxAuth.findByValue(key);
        if (auth == null) {
            return false;
        }

        SocialItem item = findLoginItem(auth);
        item.startLogin(this);
        return true;
    }

    /**
     * アカウント設定項目を生成
     */
    protected List<SettingsItem> createAccountItems() {
        List<SettingsItem> list = new ArrayList<SettingsItem>();
        // Resetting here drops the rows of the previous build; createLoginItem then adds at most
        // one row.
        loginItems = new ArrayList<SocialItem>();

        SocialItem item = createLoginItem();
        if (item != null) {
            list.add(item);
        }

        // ログアウト項目
        SettingsItem logout = new SettingsItem();
        logout.setTitle(getString(com.draratro.beamly.R.string.IDMR_TEXT_LOGOUT));
        logout.setKey(logoutItemValue);
        list.add(logout);

        // アカウント削除項目
        SettingsItem deleteAccount = new SettingsItem();
        deleteAccount.setTitle(getString(com.draratro.beamly.R.string.IDMR_TEXT_DELETE_ACCOUNT));
        deleteAccount.setKey(removeAccountItemValue);
        list.add(deleteAccount);

        // 自動取得したリンクコード
        if (!TextUtils.isEmpty(linkCode)) {
            SettingsItem csxCode = new SettingsItem();
            csxCode.setTitle(linkCode);
            csxCode.setInfo(true);
            list.add(csxCode);
        }

        return list;
    }

    // すでに必要な情報をもったSNSに対応したSocialItemクラスを生成
    protected SocialItem createLoginItem() {
        SocialItem loginItem = null;
        // The first logged-in service in CsxAuth.values() declaration order is chosen, so only one
        // service row is shown even if several are logged in.
        LoginHelper loginHelper = new LoginHelper(getActivity());
        // ログイン済みのSNSが存在しない場合はnullが返る
        // csxauth一覧で一つずつチェックし、見つかれば終了
        for (CsxAuth auth : CsxAuth.values()) {
            if (!loginHelper.isLoggedIn(auth)) {
                // ログインしていなければ次のチェックへ移る
                continue;
            }

            // ログイン状態のSNSがあったのでメンバにSNSの情報を登録してループを抜ける
            // Facebook, TwitterはSocialItem, それ以外はSenItemを使う
            if (auth.value().equals(CsxAuth.FACEBOOK.value()) || auth.value().equals(CsxAuth.TWITTER.value())) {
                loginItem = new SocialItem(getActivity(), loginCallback, auth);
            } else {
                loginItem = new SenItem(getActivity(), loginCallback, auth);
            }
            break;
        }

        if (loginItem != null) {
            loginItems.add(loginItem);
        }
        return loginItem;
    }

    /**
     * アカウント連携項目を生成
     */
    protected List<SettingsItem> createLinkageItems() {
        // Builds a header row followed by the rows from createLoginItems; that call replaces
        // loginItems.
        List<SettingsItem> list = new ArrayList<SettingsItem>();

        // header
        SettingsItem header = new SettingsItem();
        header.setTitle(getString(com.draratro.beamly.R.string.IDMR_TEXT_ACCOUNT_LINKAGE));
        header.setHeader(true);
        list.add(header);

        // ソーシャルログイン項目を追加
        list.addAll(createLoginItems());

        return list;
    }

    /**
     * リンクコードを取得する
     */
    private void requestLinkCode() {
        CsxCalendarUtil.getLinkCode(getContext(), new CsxCalendarUtil.LinkCodeCallback() {
            @Override
            public void onResponse(String code, int result) {
                // The result code is ignored; updateLinkCode treats any code that is not exactly
                // 16 characters as invalid.
                updateLinkCode(code);
            }
        });
    }

    /**
     * リンクコードのアイテムを挿入する
     */
    private void updateLinkCode(String code) {
        // hashcodeのようにハイフンで区切る
        linkCode = formatCode(code);
        // A code that arrives once the fragment is destroyed and detached has no list to show in.
        if (getActivity() == null) {
            return;
        }
        // This builds a new adapter, so the notify and invalidate below act on the fresh one.
        setAdapterItems(getSettingItems());

        // 手動でリスト更新を行う
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (listView != null) {
            listView.postInvalidate();
        }
    }

    /**
     * Returns "" for null, empty or wrongly sized input. Otherwise groupTotalNum = ceil(16/4.0) =
     * 4, the groups are substrings [0,4), [4,8), [8,12) and [12,16), and a hyphen follows every
     * group except the last.
     */
    private String formatCode(String code16) {

        String formatCode = "";
        // 指定の長さに満たないリンクコードならば無効
        if (TextUtils.isEmpty(code16) || code16.length() != codeLength) {
            return formatCode;
        }

        // 指定のグループごとにハイフンで区切る
        int groupTotalNum = (int) Math.ceil(codeLength / (float) codeGroupSize);
        for (int i = 0; i < groupTotalNum; i++) {
            // 開始インデックスは(グループ番号*グループサイズ)
            int startIndex = i * codeGroupSize;

            // 終了インデックスはグループ番号+1から計算し、最終インデックスの場合はコードの終端を対象とする
            int endIndex = (i != groupTotalNum - 1) ? (i + 1) * codeGroupSize : code16.length();

            // 対象部分を取り出し
            formatCode += code16.substring(startIndex, endIndex);
            if (i < groupTotalNum - 1) {
                // 最終以外は挿入
                formatCode += "-";
            }
        }

        return formatCode;
    }

    /**
     * SEN is always added. FACEBOOK and TWITTER are added unless the device is limited, and
     * YAHOOJP is added only if it is already logged in.
     */
    protected List<SocialItem> createLoginItems() {
        List<SocialItem> list = new ArrayList<SocialItem>();
        loginItems = new ArrayList<SocialItem>();

        SocialItem item;

        item = new SenItem(getActivity(), loginCallback, CsxAuth.SEN);
        loginItems.add(item);
        list.add(item);

        if (!DeviceTypeUtil.isLimitedDevice()) {
            item = new SocialItem(getActivity(), loginCallback, CsxAuth.FACEBOOK);
            loginItems.add(item);
            list.add(item);

            item = new SocialItem(getActivity(), loginCallback, CsxAuth.TWITTER);
            loginItems.add(item);
            list.add(item);

            if (loginManager.isLoggedIn(CsxAuth.YAHOOJP)) {
                item = new SenItem(getActivity(), loginCallback, CsxAuth.YAHOOJP);
                loginItems.add(item);
                list.add(item);
            }
        }

        // The list has one row only on a limited device, where a logged-in SEN row is hidden
        // instead of removed.
        if (list.size() == 1 && loginManager.isLoggedIn(CsxAuth.SEN)) {
            list.get(0).setVisible(false);
        }

        return list;
    }

    /**
     * Needs listView set by onCreateView; the click listener is set again on every rebuild
     * together with the new adapter.
     */
    protected void setAdapterItems(List<SettingsItem> items) {
        adapter = new SettingsAdapter(getActivity(), items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * The auth argument is unused; the whole list is rebuilt. runOnUiThread lets callers on any
     * thread trigger the rebuild, since the ListView must be updated on the UI thread.
     */
    protected void onAuthChanged(final CsxAuth auth) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                setAdapterItems(getSettingItems());
            }
        });
    }

    private void showLogoutDialog() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        String msg;
        // With recording enabled the alarm message is used, unless some recording device's major
        // type is BDR or NASNE, in which case the remote-recording message replaces it. Without
        // recording, EPG support picks the alarm message, and otherwise a generic logout message
        // names the service.
        if (ActivityUtils.isRecordingEnabled(activity)) {
            msg = getString(com.draratro.beamly.R.string.IDMR_TEXT_MSG_LOGOUT_ALARM);
            List<DeviceRecord> recs = RecordingFeatureUtils.getRecordingDevices(activity);
            for (DeviceRecord deviceRecord: recs) {
                if (deviceRecord.getDeviceType().getMajorType().equals(MajorDeviceType.BDR)
                        ||deviceRecord.getDeviceType().getMajorType().equals(MajorDeviceType.NASNE)){
                    msg = getString(com.draratro.beamly.R.string.IDMR_TEXT_MSG_LOGOUT_REMOTE_REC);
                    break;
                }
            }
        } else {
            if (EpgUtil.isEpgSupported(activity)) {
                msg = getString(com.draratro.beamly.R.string.IDMR_TEXT_MSG_LOGOUT_ALARM);
            } else {
                msg = getString(com.draratro.beamly.R.string.IDMR_TEXT_LOGOUT_MESSAGE, getString(com.draratro.beamly.R.string.IDMR_TEXT_COMMON_SERVICE_CSX_STRING));
            }
        }

        boolean isUseChantoru = ChantoruUtil.isChantoruUsed(activity);

        // The listener receives this fragment and the Chantoru flag, and calls back into this
        // fragment when OK is pressed.
        DialogInterface.OnClickListener listener = new LogoutOkListener(this, isUseChantoru);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(msg)
                .setPositiveButton(com.draratro.beamly.R.string.IDMR_TEXT_COMMON_OK_STRING, listener)
                .setNegativeButton(com.draratro.beamly.R.string.IDMR_TEXT_COMMON_CANCEL_STRING, null)
                .create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    final void startAccountLinkage() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        showProgress();
        // The progress dialog is shown first; LogoutCallback holds this fragment for the result.
        LogoutHelper.logout(activity, new LogoutCallback(this));
    }

    protected void showProgress() {
        // Idempotent: a second call while a dialog exists does nothing, and a call while detached
        // shows nothing.
        if (progressDialog == null) {
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }

            ProgressDialog2 dialog = new ProgressDialog2(activity);
            // The dialog cannot be cancelled, so the user cannot interact until hideProgress runs.
            dialog.setCancelable(false);
            dialog.show();
            progressDialog = dialog;
        }
    }

    protected void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Clearing the field lets a later showProgress create a fresh dialog, and makes repeated
        // calls harmless.
        progressDialog = null;
    }

    private void showDeleteAccountDialog() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        StringBuffer sb = new StringBuffer(getString(com.draratro.beamly.R.string.IDMR_TEXT_DELTE_CSX_ACCOUNT_MESSAGE));
        // Extra text is added only when a device is available: a newline and then message 2, or
        // message 3 if recording is enabled and a BDR or NASNE recorder exists.
        if (DeviceUtil.isDeviceAvailable(activity)){
            sb.append("\n");
            if (ActivityUtils.isRecordingEnabled(activity)) {
                String msg = getString(com.draratro.beamly.R.string.IDMR_TEXT_DELTE_CSX_ACCOUNT_MESSAGE_2);
                List<DeviceRecord> recs = RecordingFeatureUtils.getRecordingDevices(activity);
                for (DeviceRecord deviceRecord: recs) {
                    if (deviceRecord.getDeviceType().getMajorType().equals(MajorDeviceType.BDR)
                            ||deviceRecord.getDeviceType().getMajorType().equals(MajorDeviceType.NASNE)){
                        msg = getString(com.draratro.beamly.R.string.IDMR_TEXT_DELTE_CSX_ACCOUNT_MESSAGE_3);
                        break;
                    }
                }
                sb.append(msg);
            } else {
                sb.append(getString(com.draratro.beamly.R.string.IDMR_TEXT_DELTE_CSX_ACCOUNT_MESSAGE_2));
            }
        }
        DialogInterface.OnClickListener listener = new DeleteAccountOkListener(this);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(sb.toString())
                .setPositiveButton(com.draratro.beamly.R.string.IDMR_TEXT_COMMON_OK_STRING, listener)
                .setNegativeButton(com.draratro.beamly.R.string.IDMR_TEXT_COMMON_CANCEL_STRING, null)
                .create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    final void startRemoveAccount() {
        showProgress();
        // RemoveAccountCallback holds this fragment for the sequence's result.
        RemoveAccountSequence.start(getActivity(), new RemoveAccountCallback(this));
    }

    protected void showChildFragment(Fragment fragment) {
        // Only a SettingsSocialFragment parent can show the child; with any other parent the call
        // does nothing.
        if (getParentFragment() instanceof SettingsSocialFragment) {
            ((SettingsSocialFragment) getParentFragment()).showChildFragment(fragment);
        }
    }

    private void selectRemoteDevice() {

        SelectDeviceSequence.Callback callback = new DeviceSelectCallback(this);
        startDeviceSelection(callback);
    }

    private void startDeviceSelection(SelectDeviceSequence.Callback callback) {
        if (getActivity() == null) {
            return;
        }

        // Only devices in the REMOTELOGIN category are offered; the callback holds this fragment
        // for the selection result.
        List<DeviceRecord> devs = DeviceRecordUtil.getDeviceRecords(getActivity(), DeviceRecordUtil.FuntionCategory.REMOTELOGIN);

        SelectDeviceSequence.show(getActivity(), devs, callback);
    }
}
