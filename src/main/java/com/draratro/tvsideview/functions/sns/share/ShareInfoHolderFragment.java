/*
 * Holds the data for one share, either a content item from setContent or a TV airing from
 * setAiring, and runs the share once asked. share() picks between the system share path and a
 * dialog offering two share choices, depending on device type. The system path builds the text
 * with ShareContentBuilder, starts the share and records an activity log entry. shareContent
 * builds title and body with the same builder and hands everything to ShareSender.
 */
package com.draratro.tvsideview.functions.sns.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.activitylog.ActionLogger;
import com.draratro.tvsideview.common.activitylog.ActivityLogEntry;
import com.draratro.tvsideview.common.activitylog.ApplicationID;
import com.draratro.tvsideview.common.csx.calutil.ugraph.part.defs.ItemType;
import com.draratro.tvsideview.common.epg.ParceAiring;
import com.draratro.tvsideview.common.util.DeviceTypeUtil;
import com.draratro.tvsideview.functions.sns.widget.ShareContentBuilder;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.util.ExternalBrowserUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * シェア情報を保持するFragmentクラス
 */
public class ShareInfoHolderFragment extends Fragment {

    private static final int MSG_START = 1;

    private static final int MSG_SHARE = 3;

    private final Handler handler = new ShareHandler(this);

    private String title;

    private String shareText;

    private String shareUrl;

    private ParceAiring airing;

    private String contentId;

    private ItemType itemType;

    public void share() {
        if (getActivity() == null)
            return;

        // Widget-share devices skip the choice dialog and go straight to the system share.
        if (DeviceTypeUtil.isWidgetShareDevice()) {
            showShareWidget();
        } else {
            showSelectShareDialog();
        }
    }

    final void notifyHandler() {
        // The share request goes through the handler as a MSG_SHARE message, so it runs later on
        // the handler's thread instead of in the caller's stack.
        handler.sendMessage(handler.obtainMessage(MSG_SHARE));
    }

    final void showShareWidget() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ShareContentBuilder original = new ShareContentBuilder(activity, shareText, airing, shareUrl);
            // The built share text and the raw shareText are both passed, and the log entry is
            // recorded only after the share has started.
            ExternalBrowserUtil.startShare((Activity) activity, original.buildShareText(), shareText);

            logActivity(activity);
        }
    }

    private void logActivity(Context context) {
        if (context == null || context.getApplicationContext() == null)
            return;

        // The application context must be TvSideView for the cast to succeed; a missing logger
        // skips logging.
        ActionLogger log = ((TvSideView)context.getApplicationContext()).getActionLogger();

        if (log == null)
            return;

        // The entry carries the title and content id and is recorded for the "other" application
        // target only.
        ActivityLogEntry entry = new ActivityLogEntry.ActivityLogEntryBuilder(title, contentId).build();
        List<ApplicationID> targetList = new ArrayList<ApplicationID>();
        targetList.add(ApplicationID.other);
        log.record(entry, targetList);
    }

    private void showSelectShareDialog() {
        FragmentActivity activity = getActivity();
        if (activity == null)
            return;

        //ダイアログ表示
        LayoutInflater inflater = LayoutInflater.from(activity);
        View selectShareDialog = inflater.inflate(R.layout.social_select_share_dialog, null);
        View tvsShareText = selectShareDialog.findViewById(R.id.text_of_tvs_share);
        View osShareText = selectShareDialog.findViewById(R.id.text_of_os_share);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(selectShareDialog).setInverseBackgroundForced(true);
        AlertDialog dialog = builder.create();
        // The dialog closes on back or outside touch. Each option's listener gets the dialog so it
        // can dismiss it.
        dialog.setOnDismissListener(null);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        tvsShareText.setOnClickListener(new ShareTvsClickListener(this, dialog));
        osShareText.setOnClickListener(new ShareOsClickListener(this, dialog));
        dialog.show();
    }

    /**
     * シェアするコンテンツの情報を設定する
     *
     * @param target コンテンツID
     * @param type アイテムタイプ
     */
    public void setContent(String titleName, String fullShareTitle, String target, ItemType type) {
        // Only these four fields are set, so shareUrl and airing keep whatever a previous
        // setAiring stored.
        title = titleName;
        shareText = fullShareTitle;
        contentId = target;
        itemType = type;
    }

    /**
     * シェアするAiringの情報を設定する
     */
    public void setAiring(String titleName, String fullShareTitle, String shareComment,
            ParceAiring fullAiring, String shareTarget) {

        title = titleName;
        shareText = fullShareTitle;
        shareUrl = shareComment;
        airing = fullAiring;
        contentId = shareTarget;
        // An airing is always shared as a TV program, and shareComment is stored as shareUrl.
        itemType = ItemType.TV_PROGRAM;
    }

    /**
     * Activityがあれば Share を実行する
     */
    final void shareIfAttached() {
        // shareContent uses getActivity(), so sharing is skipped while the fragment is detached.
        if (getActivity() == null)
            return;

        shareContent();
    }

    public void shareContent() {
        ShareContentBuilder original = new ShareContentBuilder(getActivity(), shareText, airing, shareUrl);
        ShareSender.share(getActivity(),
                title,
                shareText,
                shareUrl,
                original.buildTitle().toString(),
                original.buildBody(true).toString(),
                contentId,
                itemType);
    }
}
