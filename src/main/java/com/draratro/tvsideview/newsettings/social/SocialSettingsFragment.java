/*
 * Builds the social settings list and acts on taps in it. In onCreateView it assembles
 * SettingsItem rows in a fixed order: the posting row, the remote-login row, an account-linkage
 * section with one SocialServiceItem per provider, and an account section with logout and delete
 * rows. It binds these rows through SettingItemAdapter. Provider rows are also kept in
 * serviceLinks, so login results, link-state broadcasts and listener callbacks can refresh them;
 * that list exists only after buildServiceItems has run. Logout and account removal each go
 * through a confirmation AlertDialog and then a single shared non-cancelable LoadingDialog. The
 * broadcast receiver is registered in onActivityCreated and unregistered in onDestroyView.
 */
package com.draratro.tvsideview.newsettings.social;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.draratro.tvsideview.common.chantoru.account.ChantoruAccount;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.social.sns.SnsProvider;
import com.draratro.tvsideview.functions.sns.login.SnsLoginChecker;
import com.draratro.tvsideview.initial.setup.SocialStepFragment;
import com.draratro.tvsideview.newsettings.common.SettingItemAdapter;
import com.draratro.tvsideview.newsettings.common.SettingsItem;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.ui.sequence.SequenceCallback;
import com.draratro.tvsideview.ui.sequence.SequenceLauncher;
import com.draratro.tvsideview.util.DeviceSupport;
import com.draratro.tvsideview.util.DeviceRecordLoader;
import com.draratro.tvsideview.util.RecordCategory;
import com.draratro.tvsideview.util.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class SocialSettingsFragment extends SherlockFragment  implements AdapterView.OnItemClickListener {

    /**
     * Keys of the non-provider rows. onItemClick tries openServiceLink first, so none of these may
     * parse as an SnsProvider name, or the provider branch would take the click.
     */
    private static final String LOGOUT = "logout";
    private static final String REMOVE_ACCOUNT = "remove_account";
    private static final String POSTING_SERVICE = "posting_service";
    private static final String TV_LOGIN = "tvlogin";

    ListView listView;
    BaseAdapter adapter;
    /**
     * Provider rows in the order they were built. Each buildServiceItems call replaces the list,
     * and findServiceLink searches it. It stays null until onCreateView has run.
     */
    private List<SocialServiceItem> serviceLinks;
    SnsLoginChecker snsLoginHelper;
    /**
     * Read once in onCreateView from DeviceSupport.isSupported; it only decides whether the
     * posting row is built.
     */
    private boolean networkAvailable;

    /**
     * Bound to this fragment and passed to registerReceiver in onActivityCreated.
     */
    private final BroadcastReceiver loginStateReceiver = new LoginStateReceiver(this);

    /**
     * Handed to every provider row so their state changes reach this fragment.
     */
    final ServiceStateListener serviceListener = new ServiceStateListenerImpl(this);


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.new_settings_social_fragment, container, false);

        // Must be set before setupList(buildSettingItems()), because buildPostingItems reads it.
        networkAvailable = DeviceSupport.isSupported(getActivity());

        listView = (ListView)layout.findViewById(R.id.settings_item_list);
        setupList(buildSettingItems());

        return layout;
    }

    /**
     * The order of the addAll calls is the on-screen order: posting, remote login, account
     * linkage, then logout and delete account.
     */
    List<SettingsItem> buildSettingItems() {
        List<SettingsItem> items = new ArrayList<SettingsItem>();
        items.addAll(buildPostingItems());
        items.addAll(buildFacebookItems());
        items.addAll(buildAccountItems());
        items.addAll(buildLogoutItems());
        return items;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onCreate runs before onCreateView, so the checker exists by the time buildFacebookItems
        // and buildServiceItems query it.
        snsLoginHelper = new SnsLoginChecker(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Paired with unregisterReceiver in onDestroyView; every broadcast of this action is
        // delivered to LoginStateReceiver.
        getActivity().registerReceiver(loginStateReceiver, new IntentFilter("com.draratro.tvsideview.functions.sns.LoginState.ACTION_CHANGE_LINK_STATE"));
    }

    @Override
    public void onDestroyView() {
        // Unregistered while getActivity() is still available, before super tears the view down.
        getActivity().unregisterReceiver(loginStateReceiver);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Dismisses any loading dialog that is still showing, so it does not outlive the fragment.
        dismissProgressDialog();
        adapter = null;
        listView = null;
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the low 16 bits are compared: the support library puts a fragment index in the
        // higher bits of requests started from fragments, so a request code of 1 can arrive as
        // 0x00010001 and still match case 1.
        switch (requestCode & 0xFFFF) {
            case 1:
                // Every provider row is refreshed with updateConfig true before the result is
                // forwarded or inspected.
                updateLinkState(true);
                // The posting dialog is found by the tag given in showPostingDialog and gets the
                // same result, since it may have started the request.
                Fragment f = getFragmentManager().findFragmentByTag(FavoriteSettingDialogFragment.class.getSimpleName());
                if (f != null) {
                    f.onActivityResult(requestCode, resultCode, data);
                }
                if (data != null) {
                    // The "service" extra names the provider. That row's onLoginSucceeded runs
                    // only when the result is RESULT_OK.
                    String name = data.getStringExtra("service");
                    SocialServiceItem link = findServiceLink(SnsProvider.fromString(name));

                    if (resultCode == Activity.RESULT_OK) {
                        link.onLoginSucceeded(getActivity());
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * updateConfig is passed unchanged to each row's refreshState; onActivityResult passes true.
     */
    void updateLinkState(boolean updateConfig) {
        for (SocialServiceItem serviceItem : serviceLinks) {
            serviceItem.refreshState(updateConfig);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Provider keys are matched first. The remaining keys choose a dialog or the remote-login
        // flow, and a key that matches nothing leaves the click without effect.
        SettingsItem item = (SettingsItem)parent.getItemAtPosition(position);
        if (item != null) {
            String name = item.getKey();
            if (!openServiceLink(name)) {
                if (LOGOUT.equals(name)) {
                    showLogoutDialog();
                } else if (POSTING_SERVICE.equals(name)) {
                    showPostingDialog(item);
                } else if (REMOVE_ACCOUNT.equals(name)) {
                    showRemoveAccountDialog();
                } else if (TV_LOGIN.equals(name)) {
                    showRemoteLogin();
                }
            }
        }
    }

    /**
     * Compares providers by identity and returns the first match. It returns null for a provider
     * whose row was not built, for example GOOGLE or YAHOOJP when the checker reports them
     * unavailable.
     */
    SocialServiceItem findServiceLink(SnsProvider provider) {
        for (SocialServiceItem link : serviceLinks) {
            if (link.getProvider() == provider) {
                return link;
            }
        }
        return null;
    }

    /**
     * Returns true whenever the name parses as a provider, after passing the click to that
     * provider's row; returns false otherwise, and onItemClick then checks the action keys.
     */
    boolean openServiceLink(String name) {
        SnsProvider target = SnsProvider.fromString(name);
        if (target != null) {
            SocialServiceItem link = findServiceLink(target);
            link.onClicked(this);
            return true;
        }
        return false;
    }

    private List<SettingsItem> buildPostingItems() {
        List<SettingsItem> items = new ArrayList<SettingsItem>();

        // With no supported device the section is empty and the posting row is absent.
        if (networkAvailable) {
            SettingsItem item = new SettingsItem();
            item.setTitle(getString(R.string.IDMR_TEXT_POST_LIKE));
            item.setKey(POSTING_SERVICE);
            items.add(item);
        }

        return items;
    }

    private List<SettingsItem> buildAccountItems() {
        List<SettingsItem> items = new ArrayList<SettingsItem>();

        SettingsItem item = new SettingsItem();
        item.setTitle(getString(R.string.IDMR_TEXT_ACCOUNT_LINKAGE));
        // A header row with no key; onItemClick matches no action for it.
        item.setSectionHeader(true);
        items.add(item);

        items.addAll(buildServiceItems());

        return items;
    }

    private List<SettingsItem> buildLogoutItems() {
        List<SettingsItem> items = new ArrayList<SettingsItem>();

        SettingsItem csxAccItem = new SettingsItem();
        csxAccItem.setTitle(getString(R.string.IDMR_TEXT_CSX_ACCOUNT));
        csxAccItem.setSectionHeader(true);
        items.add(csxAccItem);

        SettingsItem logoutItem = new SettingsItem();
        logoutItem.setTitle(getString(R.string.IDMR_TEXT_LOGOUT));
        logoutItem.setKey(LOGOUT);
        items.add(logoutItem);

        SettingsItem removeAccountItem = new SettingsItem();
        removeAccountItem.setTitle(getString(R.string.IDMR_TEXT_DELETE_ACCOUNT));
        removeAccountItem.setKey(REMOVE_ACCOUNT);
        items.add(removeAccountItem);

        return items;
    }

    private List<SettingsItem> buildFacebookItems() {
        List<SettingsItem> items = new ArrayList<SettingsItem>(1);

        // The remote-login row appears only when at least one REMOTELOGIN device record exists and
        // Facebook is available.
        if (hasRemoteDevices() && snsLoginHelper.isServiceAvailable(SnsProvider.FACEBOOK)) {
            items.addAll(buildRemoteLoginItems());
        }

        return items;
    }

    private List<SettingsItem> buildServiceItems() {
        List<SettingsItem> items= new ArrayList<SettingsItem>();
        // The list is recreated here, so rebuilding the items does not add duplicate provider
        // rows.
        serviceLinks = new ArrayList<SocialServiceItem>();

        // SEN, Facebook and Twitter rows are always added. Google and Yahoo JP rows are added only
        // when the checker reports them available. SEN, Google and Yahoo JP use
        // SocialServiceLinkItem; the others use SocialServiceItem.
        SocialServiceLinkItem senItem = new SocialServiceLinkItem(getActivity(), serviceListener, SnsProvider.SEN);
        serviceLinks.add(senItem);
        items.add(senItem);

        SocialServiceItem fbItem = new SocialServiceItem(getActivity(), serviceListener, SnsProvider.FACEBOOK);
        serviceLinks.add(fbItem);
        items.add(fbItem);

        SocialServiceItem twitterItem = new SocialServiceItem(getActivity(), serviceListener, SnsProvider.TWITTER);
        serviceLinks.add(twitterItem);
        items.add(twitterItem);

        if (snsLoginHelper.isServiceAvailable(SnsProvider.GOOGLE)) {
            SocialServiceLinkItem gplusItem = new SocialServiceLinkItem(getActivity(), serviceListener, SnsProvider.GOOGLE);
            serviceLinks.add(gplusItem);
            items.add(gplusItem);
        }

        if (snsLoginHelper.isServiceAvailable(SnsProvider.YAHOOJP)) {
            SocialServiceLinkItem yahooItem = new SocialServiceLinkItem(getActivity(), serviceListener, SnsProvider.YAHOOJP);
            serviceLinks.add(yahooItem);
            items.add(yahooItem);
        }

        return items;
    }

    private void setupList(List<SettingsItem> items) {
        // The adapter is kept in a field so onDestroy can drop it along with listView.
        adapter = new SettingItemAdapter(getActivity(), items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * Posts a StateChangeRunnable to the UI thread, so callers may run on any thread. The update
     * is dropped when the fragment has no activity.
     */
    final void onServiceStateChanged(SnsProvider provider) {

        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new StateChangeRunnable(this, provider));
        }
    }

    private void showLogoutDialog() {

        FragmentActivity activity = getActivity();
        if (activity != null) {
            // The logout message is formatted with the common service name string.
            String message = getString(R.string.IDMR_TEXT_LOGOUT_MESSAGE, getString(R.string.IDMR_TEXT_COMMON_SERVICE_CSX_STRING));
            AlertDialog dialog = new AlertDialog.Builder(activity)
                                                .setMessage(message)
                                                .setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, new LogoutConfirmListener(this))
                                                .setNegativeButton(R.string.IDMR_TEXT_COMMON_CANCEL_STRING, null)
                                                .create();
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }

    /**
     * Shows the loading dialog first, then runs LogoutHelper.logout; LogoutCallback receives the
     * outcome. Nothing happens when the fragment is detached.
     */
    final void startLogin() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            showProgressDialog();
            LogoutHelper.logout(activity, new LogoutCallback(this));
        }
    }

    /**
     * Holds at most one dialog: showProgressDialog does nothing while this is set, and
     * dismissProgressDialog clears it.
     */
    LoadingDialog progressDialog;

    protected void showProgressDialog() {
        if (progressDialog == null) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                LoadingDialog d = new LoadingDialog(activity);
                // Non-cancelable, so the user cannot close it while the operation is still in
                // progress.
                d.setCancelable(false);
                d.show();
                progressDialog = d;
            }
        }
    }

    protected void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Cleared even when nothing was showing, so the next showProgressDialog creates a new
        // dialog.
        progressDialog = null;
    }

    private void showRemoveAccountDialog() {

        FragmentActivity activity = getActivity();
        if (activity != null) {
            // The base message is extended with a second line only on supported devices: message 3
            // when a Chantoru account exists, message 2 otherwise.
            StringBuffer builder = new StringBuffer(getString(R.string.IDMR_TEXT_DELTE_CSX_ACCOUNT_MESSAGE));

            if (DeviceSupport.isSupported(activity)) {
                builder.append("\n");

                if (ChantoruAccount.hasAccount(activity)) {
                    builder.append(getString(R.string.IDMR_TEXT_DELTE_CSX_ACCOUNT_MESSAGE_3));
                } else {
                    builder.append(getString(R.string.IDMR_TEXT_DELTE_CSX_ACCOUNT_MESSAGE_2));
                }
            }

            AlertDialog dialog = new AlertDialog.Builder(activity)
                                                .setMessage(builder.toString())
                                                .setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, new DeleteAccountConfirmListener(this))
                                                .setNegativeButton(R.string.IDMR_TEXT_COMMON_CANCEL_STRING, null)
                                                .create();
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }

    /**
     * Shows the loading dialog, then hands deletion to AccountDeleter; DeleteAccountCallback
     * receives the result.
     */
    final void removeAccount() {
        showProgressDialog();
        AccountDeleter.delete(getActivity(), new DeleteAccountCallback(this));
    }

    private void showPostingDialog(SettingsItem item) {
        // With its key null, this row matches no branch in onItemClick until
        // PostingResultListener, which holds the item, deals with it.
        item.setKey(null); // avoid clicking twice

        FavoriteSettingDialogFragment dialog = new FavoriteSettingDialogFragment();
        Bundle args = new Bundle();
        args.putInt("from", 2);
        dialog.setArguments(args);
        dialog.setResultListener(new PostingResultListener(this, item));
        // The tag is the class's simple name, the same tag onActivityResult uses to find this
        // dialog.
        dialog.show(getFragmentManager(), FavoriteSettingDialogFragment.class.getSimpleName());
    }

    private void forwardFragment(Fragment f) {
        if (getParentFragment() instanceof NewSettingsSocialFragment) {
            ((NewSettingsSocialFragment)getParentFragment()).showChildFragment(f);
        } else if (getParentFragment() instanceof SocialStepFragment) {
            ((SocialStepFragment)getParentFragment()).showChildFragment(f);
        }
    }

    private List<SettingsItem> buildRemoteLoginItems() {
        List<SettingsItem> items = new ArrayList<SettingsItem>();

        SettingsItem item = new SettingsItem();
        item.setTitle(getString(R.string.IDMR_TEXT_REMOTE_LOGIN_NAME));
        item.setKey(TV_LOGIN);
        items.add(item);

        // The row is returned at once; RemoteLoginCallback holds the item so it can update this
        // row from the Facebook status result.
        RemoteLoginHelper.fetchStatus(getActivity(), SnsProvider.FACEBOOK, new RemoteLoginCallback(this, item));

        return items;
    }

    private void showRemoteLogin() {
        launchRemoteLogin(new RemoteLoginSequenceCallback(this));
    }

    private void launchRemoteLogin(SequenceCallback cb) {
        if (getActivity() != null) {
            // Device records are loaded again on every launch, so the launcher sees the current
            // REMOTELOGIN list.
            List<DeviceRecord> TVList = DeviceRecordLoader.load(getActivity(), RecordCategory.REMOTELOGIN);
            SequenceLauncher.launch(getActivity(), TVList, cb);
        }
    }

    private boolean hasRemoteDevices() {
        boolean result = false;
        FragmentActivity activity = getActivity();
        if (activity != null) {
            List<DeviceRecord> TVList = DeviceRecordLoader.load(activity, RecordCategory.REMOTELOGIN);
            // A null list and an empty list both count as no devices; a detached fragment also
            // yields false.
            result = TVList != null && !TVList.isEmpty();
        }
        return result;
    }
}
