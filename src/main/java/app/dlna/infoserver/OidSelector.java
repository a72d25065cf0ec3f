package app.dlna.infoserver;

import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceType;

/**
 * A class to resolve an Object ID.
 * 
 */
public class OidSelector {

    /**
     * NO_TYPE and NOT_SUPPORTED are both -1. They serve different purposes, so keep them as
     * separate constants.
     */
    public static final int NO_TYPE = -1;

    public static final int NOT_SUPPORTED = -1;

    public static final int TYPE_BDV = 1;

    public static final String LOG_PREFIX = "[InfoServerOid] ";

    public final IdResolver resolver;

    public final int getTypeCode(final DeviceRecord record)
    {

        // Demo and missing records never resolve any category.
        if (record == null || record.isDemoDevice())
        {
            return NO_TYPE;
        }
        DeviceType deviceType = record.getDeviceType();
        // Only these three BDV generations get a working resolver.
        if (DeviceType.BDV7G == deviceType || DeviceType.BDV6G == deviceType || DeviceType.BDV5G == deviceType) return TYPE_BDV;

        return NO_TYPE;
    }

    /**
     * Constructor.
     * 
     * @param record The {@link DeviceRecord}.
     */
    public OidSelector(DeviceRecord record)
    {
        resolver = selectResolver(record);
    }

    /**
     * Resolves an Object ID.
     * 
     * @param id The ID of category. Refer to {@link MediaTypes MediaTypes}
     * @return Source {@link DeviceRecord}'s corresponding object ID as a string, "-1" if not supported
     */
    public String resolveToString(int id)
    {
        // Gives "-1" for an unsupported category. Callers pass this string on as an object ID.
        return String.valueOf(resolver.resolve(id));
    }

    /**
     * Any type code other than TYPE_BDV falls back to the resolver that supports nothing.
     */
    public final IdResolver createResolver(int typeCode)
    {
        switch (typeCode){
        case TYPE_BDV:
            return new StandardIdResolver();

        default:
            return new NullIdResolver();
        }
    }

    public final IdResolver selectResolver(final DeviceRecord record)
    {
        return createResolver(getTypeCode(record));
    }

    /**
     * Checks whether the category is supported.
     * 
     * @param category The ID of category. Refer to {@link MediaTypes MediaTypes}
     * @return {@code true} if supported, {@code false} otherwise.
     */
    public boolean isResolved(int category)
    {
        // Relies on every resolver using -1 for unsupported.
        return (resolver.resolve(category) != NOT_SUPPORTED);
    }

}
