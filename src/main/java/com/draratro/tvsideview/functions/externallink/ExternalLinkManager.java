/*
 * Holds one item's content, service and info type, plus a name-keyed map of ExternalLinkTarget
 * objects, and routes queries and launches to those targets. findTargets collects the names of
 * targets that report themselves available for a device and package. launch looks a target up by
 * name and hands it the device, package and listener. The map is built once by createTargetMap in
 * the constructor.
 */
package com.draratro.tvsideview.functions.externallink;

import android.content.Context;

import com.draratro.tvsideview.common.config.DetailConfig;
import com.draratro.tvsideview.common.unr.ContentInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * コンテンツ詳細画面等から受け取ったコンテンツのリンク先を決定し、コンテンツ再生を委譲する
 */
public class ExternalLinkManager {

    public final Context context;

    public final ContentInfo contentInfo;

    public final DetailConfig.InfoType infoType;

    public final DetailConfig.Service service;

    public final HashMap<String, ExternalLinkTarget> targets;

    public final HashMap<String, ExternalLinkTarget> createTargetMap() {
        HashMap<String, ExternalLinkTarget> result = new HashMap<>();

        return result;
    }

    public ExternalLinkManager(Context context, ContentInfo contentInfo, DetailConfig.Service service, DetailConfig.InfoType infoType) {
        this.context = context;
        this.contentInfo = contentInfo;
        this.service = service;
        this.infoType = infoType;
        targets = createTargetMap();
    }

    /**
     *  利用可能な target を列挙する
     *
     * @param deviceType 端末のタイプ. 実機の場合はUUID
     * @return 利用可能な target の名前
     */
    public ArrayList<String> findTargets(String deviceType, String packageName) {
        // Returns null only when the map is null; otherwise it returns a list that may be empty.
        // Names come in HashMap iteration order, which has no defined sequence.
        if (targets == null) return null;

        ArrayList<String> result = new ArrayList<>();
        for (ExternalLinkTarget target : targets.values()) {
            if (target.isAvailable(deviceType, packageName)) {
                result.add(target.getName());
            }
        }
        return result;
    }

    public void launch(String targetName, String deviceType, String packageName, LaunchResultListener listener) {
        // With a null name or device, or a name that matches no key, nothing is launched and the
        // listener is never called, so the caller gets no result.
        if (targetName == null || deviceType == null) {
            return;
        }

        ExternalLinkTarget task = null;
        for (String key: targets.keySet()) {
            if (key.equals(targetName)) {
                task = targets.get(key);
                break;
            }
        }
        if (task == null) return;
        task.launch(deviceType, packageName, listener);
    }

    /**
     * In the shown targets, Launching means a request is still pending and NeedConnect means the
     * DIAL proxy call threw IllegalArgumentException.
     */
    public enum LaunchAppResultCode {
        Error,
        Forbidden,
        Created,
        Launching,
        NeedConnect
    };

    public interface LaunchResultListener {

        public void onResult(LaunchAppResultCode result);
    }
}
