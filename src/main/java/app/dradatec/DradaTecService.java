/*
 * Holds one search service entry and converts server service lists into these entries.
 * ServiceMapper builds one Builder per server Service and copies in its id, name, provider, order,
 * image, action and availability, then passes the Builder to the constructor. The constructor
 * copies the Builder's fields by reference. buildEntry then turns an entry into a SearchEntry
 * through ServiceAction2.Builder. The device list passed to the mapper is used for two things: it
 * is stored on every entry, and it turns per-device availability flags into device models.
 */
package app.dradatec;

import com.draratro.csx.meta.ResultArray;
import com.draratro.csx.meta.entity.common.action.Action;
import com.draratro.csx.meta.entity.service.response.Availability;
import com.draratro.csx.meta.entity.service.response.Service;
import com.draratro.txp.csx.dradatec.ImageUrl;

import app.search.SearchEntry;
import dial.devices.DialDeviceInfo;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DradaTecService {

    public final boolean available;
    /**
     * The same set object the Builder collected into, not a copy. It holds the device models of
     * paired devices on which the service is available.
     */
    public final Set<String> deviceIds;
    public final Action action;
    public final String serviceId;
    public final ImageUrl imageUrl;
    public final String name;
    public List<DialDeviceInfo> devices;
    public final String poweredBy;
    public final int priority;

    public boolean isAvailable() {
        return available;
    }

    public Action getAction() {
        return action;
    }

    public Set<String> getDeviceIds() {
        return deviceIds;
    }

    public String getServiceId() {
        return serviceId;
    }

    public ImageUrl getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    public List<DialDeviceInfo> getDevices() {
        return devices;
    }

    public String getPoweredBy() {
        return poweredBy;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Takes each Builder field by reference, so the deviceIds set and devices list are shared with
     * the builder. Changes made through the builder after construction show in this instance.
     */
    public DradaTecService(Builder builder) {
        serviceId = Builder.getServiceId(builder);
        name = Builder.getName(builder);
        poweredBy = Builder.getPoweredBy(builder);
        priority = Builder.getPriority(builder);
        imageUrl = Builder.getImageUrl(builder);
        available = Builder.isAvailable(builder);
        deviceIds = Builder.getDeviceIds(builder);
        action = Builder.getAction(builder);
        devices = Builder.getDevices(builder);
    }

    /**
     * Returns null when any ServiceAction2.Builder setter rejects its input with
     * IllegalArgumentException. The small image URL is read from imageUrl, so imageUrl must be
     * non-null.
     */
    public SearchEntry buildEntry() {
        ServiceAction2.Builder builder = new ServiceAction2.Builder(serviceId, name, imageUrl.getSmallUrl(), priority);
        try {
            builder.setAction(action);
            builder.setPairedDevices(devices);
            builder.setFilterKeys(deviceIds);
        } catch (IllegalArgumentException e) {
            e.getMessage();
            return null;
        }
        return builder.build();
    }

    public static class ServiceMapper {

        /**
         * Maps with images taken from each service's own image list, not the bundled icons.
         */
        public static DradaTecService[] toServices(ResultArray<Service> services, List<DialDeviceInfo> devices) {
            return toServiceArray(services, devices, false);
        }

        /**
         * Builds one DradaTecService per item, in the same order. Returns null when services or
         * its item list is null; an empty item list gives an empty array.
         */
        public static DradaTecService[] toServiceArray(ResultArray<Service> services, List<DialDeviceInfo> devices, boolean useServiceIcon) {
            if (services == null || services.items == null) return null;
            DradaTecService[] result = new DradaTecService[services.items.size()];
            for (int i = 0; i < services.items.size(); i++) {
                Service service = services.items.get(i);
                Builder builder = new Builder();
                Builder.setServiceId(builder, service.id);
                Builder.setName(builder, service.name);
                Builder.setPoweredBy(builder, service.getPoweredBy());
                Integer order = service.getOrder();
                // A missing order becomes priority 0.
                Builder.setPriority(builder, order != null ? order : 0);
                // With useServiceIcon, the image comes from getServiceIcon keyed by the service id
                // instead of the server image list.
                if (useServiceIcon) {
                    Builder.setImageUrl(builder, new ImageUrl(getServiceIcon(Builder.getServiceId(builder))));
                } else {
                    Builder.setImageUrl(builder, ImageUrl.Converter.from(service.getImageList()));
                }
                Builder.setAction(builder, service.action);
                Builder.setDevices(builder, devices);
                Availability availability = service.getAvailability();
                // Without availability data a service counts as available and has no device ids.
                if (availability != null) {
                    Builder.setAvailable(builder, availability.self);
                    List<Boolean> pairedDevices = availability.pairedDevices;
                    if (pairedDevices != null) {
                        // Flag j is matched to devices.get(j), so devices needs at least as many
                        // entries as pairedDevices. Example: flags [false, true] with devices [A,
                        // B] add only B's device model.
                        for (int j = 0; j < pairedDevices.size(); j++) {
                            if (pairedDevices.get(j)) {
                                Set deviceIds = Builder.getDeviceIds(builder);

                                deviceIds.add(devices.get(j).getDeviceModel());
                            }
                        }
                    }
                } else {
                    Builder.setAvailable(builder, true);
                }
                result[i] = new DradaTecService(builder);
            }
            return result;
        }

        /**
         * Maps two known service ids to their bundled drawable URIs. Every other id, including
         * null, gets the default search drawable.
         */
        public static String getServiceIcon(final String serviceId) {
            if ("service://tv".equals(serviceId)) {
                return "android.resource://com.draratro.tvsideview.phone/drawable/ic_crossservicesearch_tvprogram";
            } else if ("service://youtube?type=search&target=videos".equals(serviceId)) {
                return "android.resource://com.draratro.tvsideview.phone/drawable/ic_crossservicesearch_youtube";
            }
            return "android.resource://com.draratro.tvsideview.phone/drawable/ic_crossservicesearch_default";
        }
    }

    @Override
    public String toString() {
        // Reads both image sizes from imageUrl, so imageUrl must be non-null.
        return "DradaTecService [id=" + serviceId + ", name=" + name + ", poweredBy=" + poweredBy + ", priority=" + priority + ", smallThumbnailsUrl=" + imageUrl.getSmallUrl() + ", mediumThumbnailsUrl=" + imageUrl.getMediumUrl() + "]";
    }

    /**
     * Mutable holder that ServiceMapper fills through static accessors before passing it to the
     * DradaTecService constructor. deviceIds starts as an empty HashSet so callers can add to it
     * directly.
     */
    public static class Builder {

        public boolean available;
        public Set<String> deviceIds = new HashSet<String>();
        public Action action;
        public String serviceId;
        public ImageUrl imageUrl;
        public String name;
        public List<DialDeviceInfo> devices;
        public String poweredBy;
        public int priority;

        public Builder() {
        }

        public static String getServiceId(Builder builder) {
            return builder.serviceId;
        }

        public static String setServiceId(Builder builder, String serviceId) {
            builder.serviceId = serviceId;
            return builder.serviceId;
        }

        public static String getName(Builder builder) {
            return builder.name;
        }

        public static String setName(Builder builder, String name) {
            builder.name = name;
            return builder.name;
        }

        public static String getPoweredBy(Builder builder) {
            return builder.poweredBy;
        }

        public static String setPoweredBy(Builder builder, String poweredBy) {
            builder.poweredBy = poweredBy;
            return builder.poweredBy;
        }

        public static int getPriority(Builder builder) {
            return builder.priority;
        }

        public static int setPriority(Builder builder, int priority) {
            builder.priority = priority;
            return builder.priority;
        }

        public static ImageUrl getImageUrl(Builder builder) {
            return builder.imageUrl;
        }

        public static ImageUrl setImageUrl(Builder builder, ImageUrl imageUrl) {
            builder.imageUrl = imageUrl;
            return builder.imageUrl;
        }

        public static boolean isAvailable(Builder builder) {
            return builder.available;
        }

        public static boolean setAvailable(Builder builder, boolean available) {
            builder.available = available;
            return builder.available;
        }

        /**
         * Returns the live set rather than a copy, which is how ServiceMapper adds device models.
         */
        public static Set getDeviceIds(Builder builder) {
            return builder.deviceIds;
        }

        public static Action getAction(Builder builder) {
            return builder.action;
        }

        public static Action setAction(Builder builder, Action action) {
            builder.action = action;
            return builder.action;
        }

        public static List getDevices(Builder builder) {
            return builder.devices;
        }

        public static List setDevices(Builder builder, List devices) {
            builder.devices = devices;
            return builder.devices;
        }
    }
}
