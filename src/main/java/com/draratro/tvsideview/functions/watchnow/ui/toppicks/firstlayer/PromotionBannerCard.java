/*
 * Shows one promotion banner card in the top picks list and runs the banner's action when it is
 * tapped. bind inflates a phone-portrait or default layout into the recycled frame, starts the
 * image load and attaches a click handler. A web action opens the banner URI in a viewer activity.
 * A TV app action looks up the devices that have the app in DIAL records and keeps those that are
 * available. It then confirms one device or lets the user pick among several, and launchApp starts
 * a headless LaunchAppFragment. Each outcome, from impression and choice to launch success, cancel
 * or error, is reported to ActionLogManager.
 */
package com.draratro.tvsideview.functions.watchnow.ui.toppicks.firstlayer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.draratro.sel.espresso.EspressoApp;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.activitylog.ActionLogManager;
import com.draratro.tvsideview.common.activitylog.ExecuteType;
import com.draratro.tvsideview.common.activitylog.Promotion;
import com.draratro.tvsideview.common.backoffice.promotion.Action;
import com.draratro.tvsideview.common.backoffice.promotion.ActionTvApp;
import com.draratro.tvsideview.common.backoffice.promotion.ActionWeb;
import com.draratro.tvsideview.common.backoffice.promotion.PromotionBanner;
import com.draratro.tvsideview.common.connection.DeviceInitResult;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.dial.AppInfo;
import com.draratro.tvsideview.common.dial.ResultCode;
import com.draratro.tvsideview.functions.LauncherActivity;
import com.draratro.tvsideview.functions.remote.RemoteManager;
import com.draratro.tvsideview.ui.sequence.SelectDeviceSequence;
import com.draratro.util.ScreenUtil;
import com.velnenor.cardview.DrawableSource;

import app.ui.devices.LaunchAppFragment;
import promotion.banner.PromotionBannerSelector;
import imaging.ImageHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Card item for the single promotion banner; the banner itself is not stored here but read from
 * the PromotionBannerSelector singleton on every bind and click.
 */
public class PromotionBannerCard extends CardItem {

    public static final String TAG = "r";

    /**
     * Context used for inflation, dialogs and starting activities; the static helpers below read
     * it so the anonymous click handler can reach it.
     */
    public final Context context;

    public PromotionBannerCard(Context context, int viewType, ItemActionListener listener) {
        super(viewType, listener);
        this.context = context;
    }

    @Override
    public void bind(RecyclerView.ViewHolder holderSuper, int position, boolean isStored) {
        final BannerViewHolder holder = (BannerViewHolder) holderSuper;
        final PromotionBanner banner = PromotionBannerSelector.getInstance().getSelectedBanner();

        holder.frame.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(context);

        final View view;
        if (ScreenUtil.isPhoneScreenPortrait(context)) {
            view = inflater.inflate(R.layout.top_picks_promotion_banner_card_content_phone_port, null);
        } else {
            view = inflater.inflate(R.layout.top_picks_promotion_banner_card_content, null);
        }

        holder.frame.addView(view);
        holder.bannerContainer = (ViewGroup) view.findViewById(R.id.promotion_banner_container);
        holder.bannerImage = (ImageView) view.findViewById(R.id.promotion_banner_image);
        holder.loadingView = (ViewGroup) view.findViewById(R.id.promotion_loading_view);

        // With no selected banner the container is hidden, so the card takes no visible space but
        // stays in the list.
        if (banner == null) {
            holder.bannerContainer.setVisibility(View.GONE);
        } else {
            holder.bannerContainer.setVisibility(View.VISIBLE);
            // The loading overlay stays visible until the image arrives; only a successful load
            // hides it.
            holder.loadingView.setVisibility(View.VISIBLE);

            loadBannerImage(banner, holder, isStored);

            holder.bannerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The banner is read again at tap time rather than captured from bind, so the
                    // action follows whatever banner is selected now. If there is none, or the
                    // application is missing, the tap falls back to the generic card action
                    // listener.
                    final PromotionBanner banner = PromotionBannerSelector.getInstance().getSelectedBanner();
                    final TvSideViewApplication app = ((TvSideViewApplication) context.getApplicationContext());

                    if (banner == null || app == null) {
                        listener.onAction(getViewType());
                        return;
                    }

                    // The choice is logged before any action runs, so it is counted even when no
                    // device is found later.
                    ActionLogManager.getInstance().reportPromotionChoose(Promotion.Placement.Banner, banner.id);

                    Action act = banner.action;
                    // Actions of any other type are logged as chosen but do nothing further.
                    if (act instanceof ActionTvApp) {
                        handleTvAppBanner(app, banner);
                    } else if (act instanceof ActionWeb) {
                        handleWebBanner(banner);
                    }
                }

                private void handleWebBanner(PromotionBanner banner) {
                    final ActionWeb action = (ActionWeb) banner.action;

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(action.uri));
                    // NEW_TASK is set because the stored context may not be an Activity, and
                    // starting an activity from a non-Activity context needs this flag.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getContext(PromotionBannerCard.this).startActivity(intent);
                }

                // Picks the target device for a TV app banner. action.uri is used as the DIAL app
                // id to build a device-uuid to AppInfo map, and the keys are filtered to available
                // devices that have a record. For example, if two devices know the app but only
                // one is available, platformCount is 1 and a yes/no confirmation is shown instead
                // of the selector.
                private void handleTvAppBanner(TvSideViewApplication app, final PromotionBanner banner) {
                    final ActionTvApp action = (ActionTvApp) banner.action;
                    final Map<String, AppInfo> recMap = getDialRecordMap(PromotionBannerCard.this, app, action.uri);
                    List<DeviceRecord> candidate = getDeviceRecords(PromotionBannerCard.this, app, recMap.keySet());

                    final int platformCount = candidate.size();
                    // No usable device: the result is logged as NoTargetDevices with no record,
                    // and an OK-only dialog is shown.
                    if (platformCount == 0) {
                        ActionLogManager.getInstance().reportPromotionLaunch(Promotion.Placement.Banner, banner.id, Promotion.Result.NoTargetDevices, null);
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(PromotionBannerCard.this));
                        builder.setMessage(R.string.IDMR_TEXT_NO_TARGET_DEVICE_FOUND);
                        builder.setPositiveButton(R.string.IDMR_BUTTON_OK, null);
                        builder.create().show();
                        return;
                    }

                    SelectDeviceSequence.SelectDeviceCallback callback;
                    if (platformCount == 1) {
                        final DeviceRecord record = candidate.get(0);
                        String message = getContext(PromotionBannerCard.this).getString(R.string.IDMR_TEXT_IS_LAST_SELECTED_DEVICE, record.getClientAliasName(), action.name);
                        DialogInterface.OnClickListener okHandler = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // recMap is keyed by device uuid, so the candidate's uuid finds
                                // the AppInfo that was used to select it.
                                launchAppFromBanner(PromotionBannerCard.this, holder, recMap.get(record.getUuid()), action.data, record, banner.id);
                            }
                        };
                        DialogInterface.OnClickListener cancelHandler = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Also runs when the dialog is cancelled with back or by touching
                                // outside, because showConfirmDialog forwards cancel to this
                                // handler.
                                ActionLogManager.getInstance().reportPromotionLaunch(Promotion.Placement.Banner, banner.id, Promotion.Result.ConfirmationCanceled, record);
                            }
                        };

                        showMessageDialog(PromotionBannerCard.this, message, okHandler, cancelHandler);
                        return;
                    } else {
                        String message = getContext(PromotionBannerCard.this).getString(R.string.IDMR_TEXT_SELECT_TARGET_DEVICE_TO_LAUNCH, action.name);
                        callback = new SelectDeviceSequence.SelectDeviceCallback() {
                            @Override
                            public void onDeviceSelected(final DeviceRecord record) {
                                launchAppFromBanner(PromotionBannerCard.this, holder, recMap.get(record.getUuid()), action.data, record, banner.id);
                            }

                            @Override
                            public void onCancelled(DeviceRecord record) {
                                // A null record means the user closed the picker without choosing;
                                // a non-null one means a device was chosen but the process was
                                // cancelled later.
                                if (record == null) {
                                    ActionLogManager.getInstance().reportPromotionLaunch(Promotion.Placement.Banner, banner.id, Promotion.Result.SelectionCanceled, null);
                                } else {
                                    ActionLogManager.getInstance().reportPromotionLaunch(Promotion.Placement.Banner, banner.id, Promotion.Result.ProcessCanceled, record);
                                }
                            }

                            @Override
                            public void onDeviceInitialized(DeviceRecord record, DeviceInitResult result) {
                                // Every device initialization result reported here is logged as
                                // UnknownError; a launch only follows onDeviceSelected.
                                ActionLogManager.getInstance().reportPromotionLaunch(Promotion.Placement.Banner, banner.id, Promotion.Result.UnknownError, record);
                            }
                        };

                        SelectDeviceSequence.selectDevice(getContext(PromotionBannerCard.this), candidate, message, callback);
                        return;
                    }
                }
            });
        }
    }

    /**
     * Inflates the outer card whose root must be a FrameLayout, because BannerViewHolder casts
     * itemView to one.
     */
    public static BannerViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.top_picks_promotion_banner_card, parent, false);
        return new BannerViewHolder(view);
    }

    @Override
    public TileFactory.CardItemType getCardItemType() {
        return TileFactory.CardItemType.CARD_ITEM_PROMOTION_BANNER;
    }

    /**
     * Returns the records for the given device uuids, skipping any uuid the selector reports as
     * unavailable or that has no record. Order follows the iteration of the passed set, which for
     * a HashMap key set is unspecified.
     */
    public final List<DeviceRecord> collectDeviceRecords(TvSideViewApplication app, Set<String> keys) {
        List<DeviceRecord> candidate = new ArrayList<DeviceRecord>();
        RemoteClientManager mgr = app.getRemoteClientManager();
        for (final String uuid:keys) {
            if (!PromotionBannerSelector.isClientAvailable(mgr, uuid)) {
                continue;
            }
            final DeviceRecord record = mgr.getRecord(uuid);
            if (record != null) {
                candidate.add(record);
            }
        }
        return candidate;
    }

    /**
     * Builds a map from device uuid to DIAL AppInfo for one app id. If two entries share a device
     * uuid, the later one in the list replaces the earlier.
     */
    public final Map<String, AppInfo> mapDialRecords(TvSideViewApplication app, String targetApp) {
        Map<String, AppInfo> recMap = new HashMap<String, AppInfo>();
        List<AppInfo> recs = app.getDialManager().getByAppId(targetApp);
        for (AppInfo rec:recs) {
            recMap.put(rec.getDeviceUuid(), rec);
        }
        return recMap;
    }

    /**
     * The static forwarders below take the card explicitly so the anonymous click handler and its
     * nested listeners can call instance methods on this card.
     */
    public static Context getContext(PromotionBannerCard viewer) {
        return viewer.context;
    }

    public static Map<String, AppInfo> getDialRecordMap(PromotionBannerCard viewer, TvSideViewApplication app, String uri) {
        return viewer.mapDialRecords(app, uri);
    }

    public static List<DeviceRecord> getDeviceRecords(PromotionBannerCard viewer, TvSideViewApplication app, Set<String> parameter) {
        return viewer.collectDeviceRecords(app, parameter);
    }

    public static void launchAppFromBanner(PromotionBannerCard viewer, final RecyclerView.ViewHolder holder, final AppInfo appInfo, String data, final DeviceRecord record, final String bannerId) {
        viewer.launchApp(holder, appInfo, data, record, bannerId);
    }

    public static void showMessageDialog(PromotionBannerCard viewer, String message, DialogInterface.OnClickListener okHandler, DialogInterface.OnClickListener cancelHandler) {
        viewer.showConfirmDialog(message, okHandler, cancelHandler);
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Starts the app on the device through a LaunchAppFragment added to the current
     * LauncherActivity. Nothing happens when no activity is available. The item view is disabled
     * until the fragment is dismissed, so repeated taps cannot start a second launch in the
     * meantime.
     */
    public final void launchApp(final RecyclerView.ViewHolder holder, final AppInfo appInfo, String data, final DeviceRecord record, final String bannerId) {
        final LauncherActivity activity = (LauncherActivity)EspressoApp.getActivity();
        if (activity == null) {
            return;
        }

        holder.itemView.setEnabled(false);
        LaunchAppFragment fragment = LaunchAppFragment.newInstance(appInfo.getDeviceUuid(), appInfo.getId(), appInfo.getName(), false, data);
        fragment.setDismissListener(new LaunchAppFragment.DismissListener() {
            @Override
            public void onDismiss() {
                holder.itemView.setEnabled(true);
            }
        });
        fragment.setCallback(new LaunchAppFragment.Callback2() {
            @Override
            public void onSuccess() {
                ActionLogManager.getInstance().reportPromotionLaunch(Promotion.Placement.Banner, bannerId, Promotion.Result.Success, record);
                // After a successful launch, the remote control is started on the same device, but
                // only when it is not already active.
                TvSideView app = (TvSideView) getContext(PromotionBannerCard.this).getApplicationContext();
                if (app == null) {
                    getTag();
                    return;
                }
                RemoteManager manager = app.getRemoteManager();
                if (!manager.isActive()) {
                    manager.selectDeviceAndStart(ExecuteType.icon, activity , Arrays.asList(record));
                } else {
                    getTag();
                }
            }
            @Override
            public void onCancel() {
                ActionLogManager.getInstance().reportPromotionLaunch(Promotion.Placement.Banner, bannerId, Promotion.Result.ProcessCanceled, record);
            }
            @Override
            public void onFailure(DeviceInitResult result) {
                ActionLogManager.getInstance().reportPromotionLaunch(Promotion.Placement.Banner, bannerId, Promotion.Result.UnknownError, record);
            }
            @Override
            public void onError(ResultCode result) {
                // Three-digit codes are logged as their own value, e.g. 404 is logged as "404".
                // Codes outside 100 to 999, such as 1000 or -1, are logged as UnknownError.
                if (100 <= result.getCode() && result.getCode() <= 999) {
                    ActionLogManager.getInstance().reportPromotionLaunchWithValue(Promotion.Placement.Banner, bannerId, String.valueOf(result.getCode()), record);
                    return;
                }
                ActionLogManager.getInstance().reportPromotionLaunch(Promotion.Placement.Banner, bannerId, Promotion.Result.UnknownError, record);
            }
        });
        FragmentTransaction transaction= activity.getSupportFragmentManager().beginTransaction();
        // The fragment has no container, so it is added by tag only and shows its own UI.
        transaction.add(fragment, "AppLaunchFragment");
        transaction.commit();
    }

    /**
     * Loads the banner image asynchronously and records its impression. A callback is ignored
     * unless its path equals this banner's URL, which drops results meant for another image. On
     * failure the loading overlay stays visible, the promotion list in the log manager is cleared,
     * and the selector is told the banner failed.
     */
    public final void loadBannerImage(final PromotionBanner banner, final BannerViewHolder holder, final boolean isStored) {

        final String imageUrl = banner.image;
        final ConditionalImageSource source = new ConditionalImageSource(imageUrl);
        source.release();

        source.load(context, new DrawableSource.OnDrawableListener() {

            @Override
            public void onDrawableLoaded(Drawable drawable, String path, boolean isCacheBitmap) {
                if (path == null || !path.equals(imageUrl) || drawable == null) {
                    return;
                }
                getTag();

                ActionLogManager.getInstance().reportPromotionImpress(Promotion.Placement.Banner, banner.id, Promotion.Result.Success);

                // Only bannerContainer is checked before all three views are touched; bind assigns
                // them together.
                if (holder.bannerContainer != null) {
                    holder.loadingView.setVisibility(View.INVISIBLE);
                    holder.bannerImage.setImageDrawable(drawable);
                    ImageHelper.setRounded(holder.bannerImage, isStored);
                }
            }

            @Override
            public void onDrawableFailed(Exception e, String path) {
                if (path == null || !path.equals(imageUrl)) {
                    return;
                }
                getTag();

                // An HTTP status in the exception message is logged as a plain value, for example
                // "404"; any other failure is logged as UnknownError.
                String p = extractHttpStatus(e);
                if (p != null) {
                    ActionLogManager.getInstance().reportPromotionImpressSimple(Promotion.Placement.Banner, banner.id, p);
                } else {
                    ActionLogManager.getInstance().reportPromotionImpress(Promotion.Placement.Banner, banner.id, Promotion.Result.UnknownError);
                }
                ActionLogManager.getInstance().clearPromotionList();

                PromotionBannerSelector.getInstance().addFailedBanner();
            }

            // Returns the three-digit status from a message of the form "HTTP nnn", or null
            private String extractHttpStatus(Exception e) {
                if (e == null || e.getMessage() == null) {
                    return null;
                }
                // The anchors require the whole message to match, so "HTTP 404" gives "404" while
                // "HTTP 4040" or "Error HTTP 404" give null.
                Pattern p = Pattern.compile("^HTTP ([0-9]{3})$");
                Matcher m = p.matcher(e.getMessage());
                if (m.find()) {
                    if (m.groupCount() == 1) {
                        return m.group(1);
                    }
                }
                return null;
            }
        });
    }

    /**
     * Shows an OK/Cancel dialog. Cancelling by back or outside touch calls the cancel handler with
     * which set to 0, so it reacts the same as pressing Cancel.
     */
    public final void showConfirmDialog(String msg, DialogInterface.OnClickListener okHandler, final DialogInterface.OnClickListener cancelHandler) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.IDMR_BUTTON_OK, okHandler);
        builder.setNegativeButton(R.string.IDMR_BUTTON_CANCEL, cancelHandler);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (cancelHandler != null) {
                    cancelHandler.onClick(dialog, 0);
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public static class BannerViewHolder extends RecyclerView.ViewHolder {

        // holding layout of promotion banner
        public FrameLayout frame;

        // holding a layout of promotion view
        public ViewGroup bannerContainer;

        // holding a view of promotion image
        public ImageView bannerImage;

        // holding an overlay view of promotion banner
        public ViewGroup loadingView;

        /**
         * itemView must be a FrameLayout; the other three views are set later in bind from the
         * content layout inflated into this frame.
         */
        public BannerViewHolder(View itemView) {
            super(itemView);
            frame = (FrameLayout) itemView;
        }
    }
}
