/*
 * String constants for step navigation: one bundle key under which the current step id is saved,
 * plus the id values steps return from getStepId.
 */
package app.setup;

public class StepFragmentKeys {
    /**
     * StepActivity writes the current step id under this key on save and reads it back in
     * onCreate.
     */
    public static final String stepFragmentKey = "step_fragment_key";
    // Keys used on restoring activity when configuration changed
    public static final String stepIdCountry = "step_fragment_id_country";
    public static final String stepIdDataCollection = "step_fragment_id_data_collection";
    public static final String stepIdProvider = "step_fragment_id_provider";
    public static final String stepIdChannels = "step_fragment_id_channels";
    public static final String stepIdProfile = "step_fragment_id_profile";
    public static final String stepIdCompletion = "step_fragment_id_completion";
    public static final String stepIdMf2Migration = "step_fragment_id_mf2_migration";
    public static final String stepIdCalMigration = "step_fragment_id_cal_migration";
}
