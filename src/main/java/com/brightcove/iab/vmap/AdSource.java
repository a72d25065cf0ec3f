package com.brightcove.iab.vmap;

import com.brightcove.iab.impl.XppBase;

import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Represents a VMAP AdSource element and encapsulates data extracted
 * from the current START_TAG position of the provided {@link XmlPullParser}.
 */
public class AdSource extends XppBase {

    /**
     * Enumeration of static template type constants.
     */
    public static enum TemplateType {

        VAST, VAST1, VAST2, VAST3;

        /**
         * The version comes from the argument, not from this constant. It is the trailing digit of
         * the name, so VAST2 gives "2" and plain VAST, having no digit, gives "0".
         */
        String getVersion(TemplateType type) {

            String version = "0";

            final String[] versions = { "1", "2", "3" };

            for (final String element : versions) {

                if (type.name().endsWith(element)) {

                    version = element;
                    break;
                }
            }

            return version;
        }
    }

    /**
     * Enumeration of static union constants.
     */
    public static enum Type {
        /**
         * UNSUPPORTED means none of the three union children recognised by getType was parsed.
         */
        UNSUPPORTED,
        VAST_DATA,
        AD_TAG_URI,
        CUSTOM_AD_DATA
    }

    private String id;

    /**
     * Returns the id attribute value.  The id is required so
     * it will always be non-null.
     * 
     * @return The id value
     */
    public String getId() {
        return this.id;
    }

    private String allowMultipleAds;

    /**
     * Returns the allowMultipleAds attribute as a String.
     *
     * @return The allowMultipleAds text value.
     */
    public String getAllowMultipleAds() {
        return this.allowMultipleAds;
    }

    private String followRedirects;
    
    /**
     * Returns the followRedirects attribute as a String.
     * 
     * @return The followRedirects text value
     */
    public String getFollowRedirects() {
        return this.followRedirects;
    }

    private String templateType;
    
    /**
     * Returns the templateType as a String.
     * 
     * @return The templateType text value
     */
    public String getTemplateType() {
        return this.templateType;
    }

    private VASTData vASTData;
    
    /**
     * Returns the VASTData child element, extracted from the
     * current START_TAG position of the provided {@link XmlPullParser}.
     * 
     * @return The {@link VASTData} instance.
     */
    public VASTData getVASTData() {
        return this.vASTData;
    }

    private VASTAdData vASTAdData;
    
    /**
     * Returns the VASTAdData child element, extracted from the
     * current START_TAG position of the provided {@link XmlPullParser}.
     * 
     * @return The {@link VASTAdData} instance.
     */
    public VASTAdData getVASTAdData() {
        return this.vASTAdData;
    }

    private AdTagURI adTagURI;
    
    /**
     * Returns the AdTagURI child element, extracted from the
     * current START_TAG position of the provided {@link XmlPullParser}.
     * 
     * @return The {@link AdTagURI} instance.
     */
    public AdTagURI getAdTagURI() {
        return this.adTagURI;
    }

    private CustomAdData customAdData;
    
    /**
     * Returns the CustomAdData child element, extracted from the
     * current START_TAG position of the provided {@link XmlPullParser}.
     * 
     * @return The {@link CustomAdData} instance.
     */
    public CustomAdData getCustomAdData() {
        return this.customAdData;
    }

    public AdSource(XmlPullParser xpp) {
        super(xpp);
    }

    /**
     * Attributes are read before getNextElementEvent moves the parser off the START_TAG, after
     * which they are no longer available.
     */
    @Override
    public final void parse() throws XmlPullParserException {
        // Parse the attributes.
        for (int i = 0; i < xpp.getAttributeCount(); i++) {
            String attributeName = xpp.getAttributeName(i);
            String attributeValue = xpp.getAttributeValue(i);

            if (attributeName.equals("id")) {
                this.id = attributeValue;
            }
            else if (attributeName.equals("allowMultipleAds")) {
                this.allowMultipleAds = attributeValue;
            }
            else if (attributeName.equals("followRedirects")) {
                this.followRedirects = attributeValue;
            }
            else if (attributeName.equals("templateType")) {
                this.templateType = attributeValue;
            }
            else {
                processUnexpectedAttribute(attributeName);
            }
        }

        // Check for required attributes.
        if (this.id == null) {
			// id is the only attribute checked for presence, so the other three may stay null.
			this.throwException("Missing attribute: 'id'", null);
        }

        // Register the child union elements.
        registerUnionElements("ad", "VASTData", "AdTagURI", "CustomAdData");

        // Parse the child elements.
        int eventType = this.getNextElementEvent();

        // Each pass consumes one child element. The loop ends at the first event that is not a
        // START_TAG, and finish() is then given that current event.
        while (eventType == XmlPullParser.START_TAG) {
            String name = xpp.getName();

            if (name.equals("VASTData")) {
                this.vASTData = getElementUnion("ad", "VASTData", VASTData.class);
            }
            else if (name.equals("VASTAdData")) {
                this.vASTAdData = getElementUnion("ad", "VASTAdData", VASTAdData.class);
            }
            else if (name.equals("AdTagURI")) {
                this.adTagURI = getElementUnion("ad", "AdTagURI", AdTagURI.class);
            }
            else if (name.equals("CustomAdData")) {
                this.customAdData = getElementUnion("ad", "CustomAdData", CustomAdData.class);
            }
            else {
                processUnexpectedElement(name);
            }

            eventType = this.getNextElementEvent();
        }

        // Check the contructed element union type.
        validateType("AdSource", this.getType());

        // Terminate element processing for the 'AdSource' element
        super.finish(xpp.getEventType(), "AdSource");
    }

    /**
     * Returns the element union type.
     * 
     * @return The {@link AdSource.Type} enum value.
     */
    public Type getType() {
        // Precedence is VASTData, then AdTagURI, then CustomAdData. A parsed VASTAdData alone
        // leaves the result UNSUPPORTED.
        Type type = Type.UNSUPPORTED;

        if (this.vASTData != null) {
            type = Type.VAST_DATA;
        }
        else if (this.adTagURI != null) {
            type = Type.AD_TAG_URI;
        }
        else if (this.customAdData != null) {
            type = Type.CUSTOM_AD_DATA;
        }

        return type;
    }

    /**
     * Returns the boolean value for the allow multiple ads attribute.
     * 
     * @return The boolean value
     */
    public boolean allowMultipleAds() {
        // This is true only for the text "true", ignoring case. An absent (null) attribute or any
        // other text gives false.
        return Boolean.parseBoolean(this.allowMultipleAds);
    }

    /**
     * Returns the boolean value for the follow redirects attribute.
     * 
     * @return The boolean value
     */
    public boolean followRedirects() {
        return Boolean.parseBoolean(this.followRedirects);
    }

    /**
     * Returns the template type enumeration.
     * 
     * @return The {@link TemplateType} enum value.
     */
    public TemplateType templateType() {
        // Locale.US keeps the upper-casing independent of the device locale, so "vast3" becomes
        // VAST3. A missing templateType throws NullPointerException and an unknown value throws
        // IllegalArgumentException.
        return TemplateType.valueOf(TemplateType.class, this.templateType.toUpperCase(Locale.US));
    }

}
