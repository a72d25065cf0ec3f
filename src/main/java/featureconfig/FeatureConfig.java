package featureconfig;

import com.draratro.tvsideview.common.util.CountryChecks;

/**
 * Switches of the channel settings features for the current country.
 */
public class FeatureConfig {

    /**
     * Favoriting all new channels at once is offered for the United States channel lists.
     */
    public boolean isFavoriteAllSupported() {
        return CountryChecks.isUnitedStates();
    }
}
