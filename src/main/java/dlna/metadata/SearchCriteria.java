/*
 * Renders one name-value pair as the text of a SearchCriteria element, formatted by
 * NameValuePair.format(true).
 */
package dlna.metadata;

import app.soap.NameValuePair;
import app.soap.XmlTags;

public class SearchCriteria {
    public NameValuePair criteria = null;
    public static final String SEARCH_CRITERIA_KEY = "SearchCriteria";

    public SearchCriteria() {
    }

    public SearchCriteria(NameValuePair nameValuePair) {
        this.criteria = nameValuePair;
    }

    public String toXml() {
        return buildXml(false);
    }

    /**
     * With no criteria the content passed is null, and XmlTags.element decides how that is
     * written. The method is final, so subclasses cannot change the element's shape.
     */
    public final String buildXml(boolean escape) {
        NameValuePair nameValuePair = this.criteria;
        return XmlTags.element(SEARCH_CRITERIA_KEY, null, nameValuePair != null ? nameValuePair.format(true) : null, escape);
    }

    public NameValuePair getCriteria() {
        return this.criteria;
    }

    public void setCriteria(NameValuePair nameValuePair) {
        this.criteria = nameValuePair;
    }
}
