package com.draratro.csx.quiver.analytics.internal;

import androidx.annotation.NonNull;

import com.draratro.csx.quiver.analytics.AnalyticsConfig;
import com.draratro.csx.quiver.analytics.AnalyticsLogger;
import com.draratro.csx.quiver.analytics.internal.content.TaggedAnalyticsConfig;

import java.util.HashMap;

/**
 * Thread-safe class to keep current config state per tag.
 * Configs handed out are copies of the stored ones.
 */
public class AnalyticsConfigKeeper {
    private static final String TAG = AnalyticsConfigKeeper.class.getSimpleName();

    private final String mDefaultLogTag;
    /**
     * The map holds copies made in setConfig. Every getter returns a fresh copy, so callers can't
     * change the stored state.
     */
    private HashMap<String, AnalyticsConfig> mConfigCacheMap;

    public AnalyticsConfigKeeper(@NonNull String defaultLogTag) {
        mDefaultLogTag = defaultLogTag;
        mConfigCacheMap = new HashMap<>();
    }

    @NonNull
    private AnalyticsConfig currentDefaultConfig() {
        // This method is not synchronized itself. It is only reached from the synchronized
        // currentConfig methods, which already hold this keeper's lock.
        AnalyticsConfig currentDefaultConfig = mConfigCacheMap.get(mDefaultLogTag);
        if (currentDefaultConfig != null) {
            // The cast holds because setConfig only ever stores TaggedAnalyticsConfig instances.
            return new TaggedAnalyticsConfig((TaggedAnalyticsConfig) currentDefaultConfig);
        }

        AnalyticsLogger.getInstance().d(TAG, "No config was set for the default tag, [%s] yet. Creating a new one.", mDefaultLogTag);
        // The new default is not stored, so until setConfig is called for the default tag, each
        // call builds a new one.
        return new TaggedAnalyticsConfig(mDefaultLogTag);
    }

    @NonNull
    private AnalyticsConfig currentDefaultConfigForTag(@NonNull String tag) {
        // A tag that was never set is rebuilt from the current default on every call, so later
        // default changes reach it.
        return new TaggedAnalyticsConfig(tag, currentDefaultConfig());
    }

    /**
     * Get the current config for the default tag.
     *
     * @return the config for the default tag.
     */
    public synchronized AnalyticsConfig currentConfig() {
        return currentDefaultConfig();
    }

    /**
     * Get the current config for the specified tag.
     * If none was set yet, a copy of the default config for the tag is returned.
     *
     * @param tag the tag for the logging processing.
     * @return the config referring the specified tag.
     */
    public synchronized AnalyticsConfig currentConfig(@NonNull String tag) {
        AnalyticsConfig currentTaggedConfig = mConfigCacheMap.get(tag);
        if (currentTaggedConfig != null) {
            return new TaggedAnalyticsConfig((TaggedAnalyticsConfig) currentTaggedConfig);
        }

        AnalyticsLogger.getInstance().d(TAG, "No config was set for tag, %s yet. Creating a new one.", tag);
        return currentDefaultConfigForTag(tag);
    }

    /**
     * Set the new config for update. The AnalyticsConfig is tag-based so it won't affect other configuration after updating.
     *
     * @param newConfig the new config for the target {@link TaggedAnalyticsConfig}.
     */
    public synchronized void setConfig(@NonNull AnalyticsConfig newConfig) {
        mConfigCacheMap.remove(newConfig.getTag());
        // The entry is keyed and re-tagged by the new config's own tag, so setting one tag never
        // alters another tag's entry.
        mConfigCacheMap.put(newConfig.getTag(), new TaggedAnalyticsConfig(newConfig.getTag(), newConfig));

        AnalyticsLogger.getInstance().d(TAG, "configuration set for tag, [%s].", newConfig.getTag());
    }
}
