/*
 * Describes a sort on one property and renders it as a SortCriteria element. Its text is the
 * property with a + prefix for ascending or a - prefix for descending. An incomplete or unordered
 * criterion renders with null content.
 */
package dlna.metadata;

import app.soap.XmlTags;

public class SortCriteria {
    public static final String SORT_CRITERIA_KEY = "SortCriteria";
    public static final int ASCENDING = 0;
    public static final int DESCENDING = 1;
    public static final int NO_ORDER = -1;
    public int order = NO_ORDER;
    public String property = null;

    public SortCriteria() {
    }

    public SortCriteria(String property, int order) {
        setSortCriteria(property, order);
    }

    public String toXml() {
        return buildXml(false);
    }

    /**
     * Example: property title with DESCENDING gives -title, and with ASCENDING gives +title.
     * NO_ORDER, any other order or a null property passes null content.
     */
    public String buildXml(boolean escape) {
        String criteriaText;
        if (isValid()) {
            StringBuilder sb = new StringBuilder();
            int order = this.order;
            if (order == ASCENDING) {
                sb.append("+");
            } else if (order == DESCENDING) {
                sb.append("-");
            }
            sb.append(this.property);
            criteriaText = sb.toString();
        } else {
            criteriaText = null;
        }
        return XmlTags.element(SORT_CRITERIA_KEY, null, criteriaText, escape);
    }

    public int getOrder() {
        return this.order;
    }

    public String getProperty() {
        return this.property;
    }

    /**
     * True only when the property is non-null and the order is ASCENDING or DESCENDING.
     */
    public final boolean isValid() {
        String property = this.property;
        if (property != null) {
            int order = this.order;
            if ((order == ASCENDING || order == DESCENDING) && property != null) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Stores both values without checks; an out-of-range order only affects isValid and buildXml.
     */
    public void setSortCriteria(String property, int order) {
        this.property = property;
        this.order = order;
    }
}
