package featureconfig;

import com.draratro.sel.espresso.io.service.csx.CountryConfiguration;
import com.draratro.sel.espresso.util.MiscUtils;
import com.draratro.tvsideview.common.util.CountryChecks;

/**
 * Switches of the features that depend on the current country.
 */
public class FeatureConfig {

    /**
     * Favoriting all new channels at once is offered for the United States channel lists.
     */
    public boolean isFavoriteAllSupported() {
        return CountryChecks.isUnitedStates();
    }

    /**
     * The popular programs feed is served for the saved country where top picks carry it.
     */
    public boolean isPopularProgramFeedEnabled() {
        return CountryConfiguration.isPopularEnabled(MiscUtils.getSavedCountryCode());
    }

    /**
     * The popular program notification is scheduled only where its feed is served.
     */
    public boolean isPopularNotificationEnabled() {
        return isPopularProgramFeedEnabled();
    }

    /**
     * Editing recorded titles on the recorder is offered in Japan.
     */
    public boolean isEditModeEnabled() {
        return CountryChecks.isJapan();
    }
}
