/*
 * Wraps the EU country code list from the cloud config. The constructor rejects null, and codes()
 * hands out a copy, so callers cannot change the stored list through it.
 */
package jp.obnotia.sscore.cloudconfig;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.ArrayList;

public class SSCoreCloudConfigEUCountryCodes implements Serializable {

    public SSCoreCloudConfigEUCountryCodes(@Nullable ArrayList list) throws InvalidParameterException {
        if (list == null) {
            throw new InvalidParameterException();
        }
        // The list passed in is stored as is, and the public countryCodes field exposes it
        // directly.
        this.countryCodes = list;
    }

    @NonNull
    public ArrayList codes() {
        return new ArrayList(this.countryCodes);
    }

    public final ArrayList countryCodes;

    public static final class InvalidParameterException extends Exception {

    }

}
