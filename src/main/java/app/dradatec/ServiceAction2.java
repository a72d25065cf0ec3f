/*
 * Represents a search entry that carries a service action together with the paired devices and
 * filter keys it applies to. Instances are made through Builder: its constructor fixes name,
 * category, description and level, and the setters add the action, paired devices and filter keys.
 * build hands the builder to the ServiceAction2 constructor, which reads each value back through
 * the static getters and passes the entry fields on to SearchEntry. setAction must run before
 * build, because it is the only place actionType is filled; otherwise action and actionType reach
 * the entry as null.
 */
package app.dradatec;

import com.draratro.csx.meta.entity.common.action.Action;
import com.draratro.tvsideview.common.search.CssActionType;

import app.search.SearchEntry;
import dial.devices.DialDeviceInfo;

import java.util.List;
import java.util.Set;

public class ServiceAction2 extends SearchEntry {
    public static final String TAG = "a";

    public final Action action;
    public final List<DialDeviceInfo> pairedDevices;
    public final Set<String> filterKeys;

    /**
     * Every value is read from the builder once, so reassigning builder fields after build does
     * not change an entry already made; the list and set themselves are stored by reference, not
     * copied.
     */
    public ServiceAction2(Builder builder) {
        super(Builder.getName(builder), Builder.getActionType(builder), true, Builder.getCategory(builder), Builder.getDescription(builder), Builder.isEnabled(builder), Builder.getLevel(builder));
        this.filterKeys = Builder.getFilterKeys(builder);
        this.pairedDevices = Builder.getPairedDevices(builder);
        this.action = Builder.getAction(builder);
    }
    
    public Action getAction() {
        return this.action;
    }

    public Set<String> getFilterKeys() {
        return this.filterKeys;
    }

    public List<DialDeviceInfo> getPairedDevices() {
        return this.pairedDevices;
    }

    public static class Builder {
        public List<DialDeviceInfo> pairedDevices;
        public final String name;
        public CssActionType actionType;
        public final String category;
        public final String description;
        public final boolean enabled = true;
        public boolean selected = false;
        public Set<String> filterKeys;
        public Action action;

        public Builder(String name, String category, String description, int level) {
            this.name = name;
            this.category = category;
            this.description = description;
            this.level = level;
        }

        public final int level;

        public static String getName(Builder builder) {
            return builder.name;
        }

        public static CssActionType getActionType(Builder builder) {
            return builder.actionType;
        }

        public static String getCategory(Builder builder) {
            return builder.category;
        }

        public static String getDescription(Builder builder) {
            return builder.description;
        }

        public static boolean isEnabled(Builder builder) {
            return builder.selected;
        }

        public static int getLevel(Builder builder) {
            return builder.level;
        }

        public static Set getFilterKeys(Builder builder) {
            return builder.filterKeys;
        }

        public static List getPairedDevices(Builder builder) {
            return builder.pairedDevices;
        }

        public static Action getAction(Builder builder) {
            return builder.action;
        }

        public ServiceAction2 build() {
            return new ServiceAction2(this);
        }

        public Builder setFilterKeys(Set<String> set) {
            this.filterKeys = set;
            return this;
        }

        /**
         * Null is rejected before any field changes, so a failed call leaves the builder as it
         * was. The action type is then looked up from action.type, and what getValueById yields
         * for an unknown id is decided there.
         */
        public Builder setAction(Action action) throws IllegalArgumentException {
            if (action == null) {
                throw new IllegalArgumentException("cannot action");
            }
            this.action = action;
            actionType = CssActionType.getValueById(action.type);

            return this;
        }

        /**
         * Unlike setFilterKeys, a null list is refused here, so pairedDevices is null only when
         * this setter is never called.
         */
        public Builder setPairedDevices(List<DialDeviceInfo> list) throws IllegalArgumentException {
            if (list == null) {
                throw new IllegalArgumentException("pairedDevices is null");
            }
            this.pairedDevices = list;
            return this;
        }
    }
}
