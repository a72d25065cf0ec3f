/*
 * Builds, at construction, the Intent that hands a DLNA item from a content cursor to a player
 * app, and then checks and launches it. buildIntent reads numbered resource columns with their
 * duration and protocolInfo into ResourceInformation objects and classifies the set by
 * protocolInfo. It then chooses between a plain ACTION_VIEW intent for the first resource and a
 * DTCP player intent carrying item metadata and the whole resource list. A null intent means
 * nothing playable: isAvailable then returns false and launch throws, so callers check isAvailable
 * before launch.
 */
package com.draratro.tvsideview.functions.homenetwork.player;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.draratro.huey.dlna.DlnaCdsStore;
import com.draratro.tvsideview.common.activitylog.ExecuteType;
import com.draratro.tvsideview.util.ExternalAppsUtil;
import com.sonyericsson.dlna.dtcpplayer.ResourceInformation;

import app.common.core.feature.homenetwork.player.PlayerAppChecker;
import app.common.core.util.cursor.CursorUtil;
import app.common.core.util.log.DebugLog;

import java.util.ArrayList;
import java.util.List;

/*
 * "intent"フィールドに再生アプリに送るべきIntentを格納する。
 */
public class MobilePlayerDevice {

    public static final String LOG_TAG = "[HomeNetwork][MobilePlayer]";
    /**
     * At most this many resources are read, indexes 0 to 19. Any further numbered columns are
     * ignored.
     */
    public static final int MAX_RESOURCES = 20;

    public final Activity activity;
    /**
     * The intent is null when the cursor is null, when no resource URI is found, or when a DTCP
     * intent has no app to handle it.
     */
    public final Intent intent;

    public MobilePlayerDevice(Activity activity, String model, String udn, Cursor c) {
        // activity is assigned before buildIntent runs, because the DTCP branch passes it to
        // PlayerAppChecker.
        this.activity = activity;
        intent = buildIntent(c, udn);

    }

    private Intent buildIntent(Cursor c, String udn) {
        Type defaultType = Type.NOMAL;
        ArrayList<ResourceInformation> resources = new ArrayList<ResourceInformation>();

        if (c == null) {
            DebugLog.logMessage(LOG_TAG + "cursor is not null.");
            return null;
        }

        // ArrayListにリソースを格納する。上限はMAX_RESOURCES(現在は20)
        for (int i = 0; i < MAX_RESOURCES; i++) {
            // resを取得 res-#も同様
            String column;
            if (i == 0) {
                column = "res";
            } else {
                column = "res-" + String.valueOf(i);
            }
            String contentUri = getStringOrEmpty(c, column);
            // The first empty URI ends the scan. If "res-2" is empty, "res-3" and later are never
            // read.
            if (contentUri == null || contentUri.equals("")) {
                // 以降はなし
                break;
            }
            DebugLog.logMessage(LOG_TAG + contentUri);

            // duration attributeを取得
            String duration = getStringOrEmpty(c, column + "@duration");
            DebugLog.logMessage(LOG_TAG + duration);
            // protocolInfo attributeを取得
            String protocolInfo = getStringOrEmpty(c, column + "@protocolInfo");
            DebugLog.logMessage(LOG_TAG + protocolInfo);
            String mimeType = extractMimeType(protocolInfo);

            /*
             * ResourceInformation(String contentUri, String mimeType, String
             * duration, String protocolInfo)
             * contentUri:「res」で見つかったリソースのURI
             * mimeType:extractMimeTypeにより取得したMime-Type
             * duration:「res」の属性のduration
             * protocolInfo:「res」の属性のPtortocolInfo
             */
            ResourceInformation res = new ResourceInformation(contentUri, mimeType, duration, protocolInfo);
            resources.add(res);
        }
        if (resources.size() == 0) {
            return null;
        }

        // タイプの分岐
        Type type = detectType(resources);
        // Items without either DTCP marker become a standard ACTION_VIEW intent, without the
        // availability check done for DTCP.
        if (type != Type.DTCP && type != Type.DTCP_NONSECURE) {
            // DTCPタイプ以外はAndroid標準の再生Intentを送る
            return buildViewIntent(resources, c);
        }

        // dtcpplayerタイプの場合
        Intent dtcpIntent = buildDtcpIntent(type, c, resources, udn);
        // A DTCP intent is kept only when PlayerAppChecker reports a handler for it. Otherwise the
        // field ends up null.
        if (!PlayerAppChecker.isAvailable(activity, dtcpIntent)) {
            /*
             * 再生可能なアプリがない場合
             */
            return null;
        }

        // これを最後に呼ぶことで"intent"フィールドに格納される
        return dtcpIntent;
    }

    /**
     * A missing column or a null value both become "". The IllegalStateException a cursor may
     * throw for the -1 index of a missing column is caught here.
     */
    private String getStringOrEmpty(Cursor c, String columnName) {
        try {
            String value = c.getString(c.getColumnIndex(columnName));
            return value == null ? "" : value;
        } catch (IllegalStateException e) {
            return "";
        }
    }

    /**
     * 再生可能アプリ確認
     *
     * @return intentの再生可能なアクティビティが存在する場合trueを返す
     */
    public boolean isAvailable() {

        if (intent == null) {
            return false;
        }

        PackageManager packageManager = activity.getPackageManager();
        // Only activities that match the intent with the default category count as players.
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        if (activities != null && activities.size() > 0) {
            return true;
        }

        return false;
    }

    /*
     * 再生アプリを起動する
     */
    public void launch() {
        if (intent == null) {
            // Calling launch on a device whose intent is null is a usage error, which is why
            // isAvailable should be checked first.
            throw new IllegalStateException();
        }

        // Only view intents pass through openWithAlbumPreferred. Other intents use startActivity.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            ExternalAppsUtil.openWithAlbumPreferred(activity, intent, ExecuteType.homenetwork);
        } else {
            activity.startActivity(intent);
        }
    }

    /*
     * buildIntentの分岐は以下に記載
     */

    /*
     * mimetypeの抽出
     */
    private String extractMimeType(String protocolInfo) {

        // Anything after the first ';' is dropped, then the first colon field that contains '/' is
        // returned. "http-get:*:video/mpeg:DLNA.ORG_PN=MPEG_TS" gives "video/mpeg", and no such
        // field gives "".
        String[] columns = protocolInfo.split(";")[0].split(":");
        for (int i = 0; i < columns.length; i++) {
            if (columns[i].contains("/")) {
                return columns[i];
            }
        }
        return "";
    }

    /**
     * Every resource's protocolInfo is checked, and a DTCP marker on any one of them wins. If res
     * is "video/vnd.dlna.mpeg-tts" and res-1 is "application/x-dtcp1", the result is DTCP.
     */
    private Type detectType(ArrayList<ResourceInformation> resources) {

        boolean dtcp = false;
        boolean dtcpTransportStream = false;
        for (int i = 0; i < resources.size(); i++) {

            String mimeType = resources.get(i).getProtocolInfo();
            if (mimeType.contains("application/x-dtcp1")) {
                dtcp = true;
            }
            if (mimeType.contains("video/vnd.dlna.mpeg-tts")) {
                dtcpTransportStream = true;
            }
        }

        if (dtcp) {
            return Type.DTCP;
        } else if (dtcpTransportStream) {
            return Type.DTCP_NONSECURE;
        } else {
            return Type.NOMAL;
        }
    }

    private enum Type {
        DTCP, DTCP_NONSECURE, NOMAL;
    }

    /*
     * dtcpplayerタイプの場合 : buildIntentから
     */
    private Intent buildDtcpIntent(Type dtcpType, Cursor c, ArrayList<ResourceInformation> resources, String udn) {

        // Metadata columns missing from the cursor become empty strings through getStringOrEmpty.
        // The udn is passed unchanged.
        Intent intent = new Intent("com.sonyericsson.dlna.dtcpipplayer.action.VIEW");

        intent.putExtra("com.sonyericsson.dlna.dtcpipplayer.extra.CHAPTER_INFO_URL",
                getStringOrEmpty(c, "av:chapterInfo"));
        intent.putExtra("com.sonyericsson.dlna.dtcpipplayer.extra.VIDEO_TITLE",
                getStringOrEmpty(c, "dc:title"));
        intent.putExtra("com.sonyericsson.dlna.dtcpipplayer.extra.BROADCASTER_NAME",
                getStringOrEmpty(c, "upnp:channelName"));
        String date = getStringOrEmpty(c, "dc:date");
        intent.putExtra("com.sonyericsson.dlna.dtcpipplayer.extra.RECORD_TIME", date);
        intent.putExtra("com.sonyericsson.dlna.dtcpipplayer.extra.CHANNEL_NUMBER",
                getStringOrEmpty(c, "upnp:channelNr"));
        intent.putExtra("com.sonyericsson.dlna.dtcpipplayer.extra.GENRE",
                getStringOrEmpty(c, "upnp:genre"));
        intent.putExtra("com.sonyericsson.dlna.dtcpipplayer.extra.LIVE_SERVER_UDN", udn);
        intent.putExtra("com.sonyericsson.dlna.dtcpipplayer.extra.LIVE_OBJECT_ID",
                getStringOrEmpty(c, "@id"));
        intent.putExtra("com.sonyericsson.dlna.dtcpipplayer.extra.LIVE_PARENT_ID",
                getStringOrEmpty(c, "@parentID"));
        // ResourceInformationを格納したArrayListを格納する
        intent.putExtra("com.sonyericsson.dlna.dtcpipplayer.extra.RESOURCE_LIST", resources);

        // For secure DTCP, an empty dc:date selects the live player type and any date selects the
        // stream type. The non-secure case always gets the non-secured type with its own MIME
        // type.
        if (dtcpType == Type.DTCP) {
            if (date.equals("")) {
                intent.putExtra("com.sonyericsson.dlna.dtcpipplayer.extra.DTCPPLAYER_TYPE",
                        "com.sonyericsson.dlna.dtcpipplayer.DTCPPLAYER_LIVE");
            } else {
                intent.putExtra("com.sonyericsson.dlna.dtcpipplayer.extra.DTCPPLAYER_TYPE",
                        "com.sonyericsson.dlna.dtcpipplayer.DTCPPLAYER_STREAM");
            }
            intent.setType("application/x-dtcp1");
        } else {
            intent.putExtra("com.sonyericsson.dlna.dtcpipplayer.extra.DTCPPLAYER_TYPE",
                    "com.sonyericsson.dlna.dtcpipplayer.DTCPPLAYER_NON_SECURED");
            intent.setType("application/x-dtcp1-nonsecure");
        }
        return intent;
    }

    /*
     * Android標準の再生Intentの場合 : buildIntentから
     */
    private Intent buildViewIntent(ArrayList<ResourceInformation> resources, Cursor c) {
        // Only the first resource is used. Its MIME type may be "" when extractMimeType found
        // none.
        String mimeType = resources.get(0).getMimeType();
        DebugLog.log(LOG_TAG, "mimeType: " + mimeType);
        String contentUri = resources.get(0).getContentUri();
        DebugLog.log(LOG_TAG, "contentUri: " + contentUri);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(contentUri), mimeType);

        putColumnExtra(intent, c, "android.intent.extra.title", DlnaCdsStore.TITLE);
        putColumnExtra(intent, c, "android.intent.extra.album", DlnaCdsStore.ALBUM);
        putColumnExtra(intent, c, "android.intent.extra.artist", DlnaCdsStore.ARTIST);
        // The same title value is also stored under a second, upper-case key.
        putColumnExtra(intent, c, "android.intent.extra.TITLE", DlnaCdsStore.TITLE);

        return intent;
    }

    private void putColumnExtra(Intent intent, Cursor c, String intentExtra, String colName) {

        // Empty or missing values are skipped, so the intent carries only the metadata the item
        // actually has.
        String value = CursorUtil.getString(c, colName);
        if (!TextUtils.isEmpty(value)) {
            intent.putExtra(intentExtra, value);
        }
    }
}
