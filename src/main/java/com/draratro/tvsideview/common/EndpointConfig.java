package com.draratro.tvsideview.common;

/**
 * Build-time settings of the app's endpoints. DEVICE_TYPE_OVERRIDE is the country a preset build
 * fixes for its device: first-run setup then takes that country and the first provider and
 * advances on its own. The normal build leaves it null, and the user chooses.
 */
public final class EndpointConfig {

    public static final String DEVICE_TYPE_OVERRIDE = null;

    private EndpointConfig() {
    }
}
