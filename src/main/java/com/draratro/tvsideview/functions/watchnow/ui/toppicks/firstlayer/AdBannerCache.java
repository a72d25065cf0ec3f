/*
 * Holds the ad banners of one tile list, keyed by tile position and ad unit id, and switches them
 * on or off together. Each banner is enabled only while the cache is both visible and active.
 * pause, resume and setVisible push the combined flag to every banner, but only when their own
 * flag actually changes.
 */
package com.draratro.tvsideview.functions.watchnow.ui.toppicks.firstlayer;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * 広告リソースを管理するホルダー
 * 　ペアのkeyはポジションを示すintと、adgの広告枠IDを示すString
 */
public class AdBannerCache {
    @NonNull
    public Map<Pair<Integer, String>, AdgBannerAdvertising> adBanners = new HashMap<>();

    public boolean active = true;
    public boolean visible;

    public AdBannerCache(boolean visible) {
        this.visible = visible;
    }

    /**
     * リソースの解放を行う。
     */
    public void release() {
        for (AdgBannerAdvertising banner : adBanners.values()) {
            banner.discard();
        }
        adBanners.clear();
    }

    @Nullable
    public AdgBannerAdvertising getBanner(int pos, String id) {
        Pair<Integer, String> key = new Pair<>(pos, id);
        return adBanners.get(key);
    }

    public void pause() {
        if(active){
            active = false;
            applyState();
        }
    }

    public void setVisible(boolean visible){
        if(visible != this.visible){
            this.visible = visible;
            applyState();
        }
    }

    public void resume() {
        if(!active){
            active = true;
            applyState();
        }
    }

    /**
     * A banner is enabled only when both flags are true, so a visible but paused cache disables
     * every banner.
     */
    public final void applyState() {
        boolean visible = this.visible && active;
        for (AdgBannerAdvertising banner : adBanners.values()) {
            banner.setEnabledState(visible);
        }
    }

    /**
     * A banner stored under a key that also appears in the new map is left alone, and any other
     * banner is discarded. The map is then replaced, and the current enabled state is applied to
     * the new set.
     */
    public void replaceBanners(@NonNull Map<Pair<Integer,String>, AdgBannerAdvertising> newBanners) {
        //新しいマップに含まれないバナーのみ解放する
        for (Pair<Integer, String> key : adBanners.keySet()) {
            if(!newBanners.containsKey(key)){
            	AdgBannerAdvertising banner = adBanners.get(key);
                if(banner != null){
                	banner.discard();
                }
            }
        }
        adBanners  = newBanners;
        applyState();
    }
}
