/*
 * Keeps a list of filter strings, created on the first add, and renders it as a Filter element.
 * The element text is the entries joined by semicolons, or a single asterisk when there are no
 * entries.
 */
package dlna.metadata;

import app.soap.XmlTags;
import java.util.ArrayList;

public class Filter {
    public static final String FILTER_KEY = "Filter";
    public ArrayList<String> filters = null;

    public Filter() {
    }

    public Filter(String[] filters) {
        setFilters(filters);
    }

    /**
     * Creates the list on first use; duplicates and null entries are appended as given.
     */
    public void addFilter(String filter) {
        if (this.filters == null) {
            this.filters = new ArrayList<>();
        }
        this.filters.add(filter);
    }

    /**
     * Empties the list but keeps it, so getFilters then returns an empty array rather than null.
     */
    public void clearFilters() {
        ArrayList<String> arrayList = this.filters;
        if (arrayList != null) {
            arrayList.clear();
        }
    }

    public String toXml() {
        return buildXml(false);
    }

    /**
     * A null or empty list falls back to an asterisk. For example, entries a, b, c give a;b;c,
     * because the separator is skipped only after the last index.
     */
    public String buildXml(boolean escape) {
        String filterText;
        ArrayList<String> arrayList = this.filters;
        if (arrayList != null && arrayList.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < this.filters.size(); i++) {
                sb.append(this.filters.get(i));
                if (i != this.filters.size() - 1) {
                    sb.append(";");
                }
            }
            filterText = sb.toString();
        } else {
            filterText = "*";
        }
        return XmlTags.element(FILTER_KEY, null, filterText, escape);
    }

    /**
     * Returns null while no list has been created, otherwise a new array copied from the list.
     */
    public String[] getFilters() {
        ArrayList<String> arrayList = this.filters;
        if (arrayList == null) {
            return null;
        }
        return arrayList.toArray(new String[arrayList.size()]);
    }

    /**
     * Replaces any existing list with a fresh one holding the array's elements in order.
     */
    public void setFilters(String[] filters) {
        this.filters = new ArrayList<>();
        for (String filter : filters) {
            this.filters.add(filter);
        }
    }
}
