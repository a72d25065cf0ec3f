package com.draratro.sel.espresso.io.contentFactory;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Singleton that keeps a static registry mapping IDs to Content entries. Lookups through
 * getContent fall back to one shared UnknownContent instead of returning null.
 */
public final class ContentFactory {

    private static final String LOGTAG = ContentFactory.class.getSimpleName();

    private static ContentFactory sINSTANCE = new ContentFactory();
    
    private static HashMap<String, Content> m_RegisteredContents = new HashMap<String, Content>();
    
    private static UnknownContent m_UnknownContent = new UnknownContent();
    
    private Content mCurrentContent;
    
    private ContentFactory()
    {
        // empty ctr
    }

    public static ContentFactory getInstance() {
        return sINSTANCE;
    }
    
    public Content createContent(String contentHandlerID)
    {
        // Force-load the content class that matches the given prefix.
        try
        {
            // Loading the class by name runs its static initialisers, so anything they register is
            // in the map before the lookup below. A class that is not found is ignored.
            if ( contentHandlerID.startsWith(KEYWORD_CONTENT_PREFIX))
            {
                Class.forName("com.draratro.sel.espresso.io.contentFactory.dux.KeywordContent");
            }
            else if ( contentHandlerID.startsWith(TOPPICKS_CONTENT_PREFIX))
            {
                Class.forName("com.draratro.sel.espresso.io.contentFactory.dux.TopPicksTabContent");
            }
        }
        catch ( ClassNotFoundException e)
        {
            // empty
        }
        // The registered entry serves as a prototype, and its own createContent builds the
        // returned instance.
        return m_RegisteredContents.get(contentHandlerID).createContent();
    }
    
    public Content getCurrentContent()
    {
        return mCurrentContent;
    }
        
    public Map<String, Content> getRegisteredContents()
    {
        // Read-only view backed by the live map, so later registrations show up in it.
        return Collections.unmodifiableMap(m_RegisteredContents);
    }
    
    public void registerContent(String contenthandlerID, Content content)
    {
        // One entry per ID: registering an ID again replaces the earlier entry.
        m_RegisteredContents.put(contenthandlerID, content);
    }
    
    public void setCurrentContent(Content currentContent)
    {
    	mCurrentContent = currentContent;
    }

    /**
     * Request the registered Content by its product ID, falling back to a lookup by Content Handler ID.
     * @param productId The product ID or Content Handler ID
     * @return the matching Content, or the unknown Content if none is registered.
     */
    public static Content getContent(String productId)
    {
        m_RegisteredContents.keySet().toString();
        // The argument is tried as a map key first, then as a content handler ID that is mapped
        // back to its key.
        Content content = m_RegisteredContents.get(productId);
        if (content == null) {
        	productId = getProductId(productId);
        	if (productId != null) {
        		content = m_RegisteredContents.get(productId);
        	}
        }
        if (content == null)
        	return m_UnknownContent;
        return content;
    }

    /**
     * Request the product ID using the ContentHandler ID
     * @param contentHandlerId The Content Handler ID
     * @return the product ID of the ContentHandler.
     */
    public static String getProductId(String contentHandlerId) {
        // Linear scan. If several entries report the same handler ID, the first one in HashMap
        // iteration order wins, and that order is unspecified. Returns null when nothing matches.
        for (String key:m_RegisteredContents.keySet())
        {
            if (m_RegisteredContents.get(key).getContentHandlerId().equals(contentHandlerId))
            {
                return key;
            }
        }
        return null;    //todo - should this throw an exception?
    }


    public static final String KEYWORD_CONTENT_PREFIX = "dux.Keyword";
    public static final String TOPPICKS_CONTENT_PREFIX = "dux.TopPicksTab";
}
