/*
 * Reads service definitions from an XML resource and turns each service element into a
 * SearchEntry. Attributes are read through the service styleable into a ServiceConfig kept per id
 * in serviceConfigs. The config's name and description resources are then resolved to build the
 * entry. A parse or I/O error ends the walk early and returns the entries built so far.
 */
package app.css.search;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Xml;

import app.build.config.StyleableIds;
import app.search.SearchEntry;

import com.draratro.tvsideview.common.search.CssActionType;
import com.draratro.tvsideview.common.search.ServiceList;
import com.draratro.tvsideview.util.ColorUtil;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ServiceListParser {
    public static final String TAG = "n";
    /**
     * Order given to a service whose order attribute is absent.
     */
    public static final int DEFAULT_ORDER = 3000;

    public static final String TAG_SERVICE = "service";

    public final Context context;
    /**
     * Configs survive across parses on the same parser, so a later service element with the same
     * id reuses the earlier config. It inherits any name, description, order or enabled value it
     * does not set; type has no fallback and is always overwritten.
     */
    public final HashMap<String, ServiceConfig> serviceConfigs = new HashMap<String, ServiceConfig>();

    /**
     * Creates a parser that reads its resources through the given context.
     * 
     * @param context The Context in which we are running
     */
    public ServiceListParser(Context context) {
        this.context = context;
    }

    /**
     * Load the list of services defined in the XML resource file
     * 
     * @param resId The id of the XML resource file
     * @return A list of services based on the parsed XML file
     */
    public ServiceList loadServices(int resId) {
        XmlResourceParser parser = context.getResources().getXml(resId);
        try {
            return parseServices(parser);
        } finally {
            // Closed in finally so the resource parser is released even when parsing throws.
            parser.close();
        }
    }

    public final ServiceList parseServices(XmlPullParser parser) {
        ServiceList services = new ServiceList();
        AttributeSet attrs = Xml.asAttributeSet(parser);

        int depth;
        int type;
        depth = parser.getDepth();
        try {
            // Stops at the end tag that closes the element the parser started in, or at document
            // end; end tags of deeper elements are passed over.
            while (((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth)
                    && type != XmlPullParser.END_DOCUMENT) {
                if ((type == XmlPullParser.START_TAG) && (TAG_SERVICE.equals(parser.getName()))) {
                    TypedArray sa = context.obtainStyledAttributes(attrs, StyleableIds.Styleable.service);
                    String id = sa.getString(2);

                    // A service without an id is skipped, with its attribute array recycled first
                    // as on the normal path.
                    if (id == null) {
                        sa.recycle();
                        continue;
                    }

                    ServiceConfig config = serviceConfigs.get(id);
                    if (config == null) {
                        config = new ServiceConfig();
                        serviceConfigs.put(id, config);
                    }

                    config.id = id;
                    config.nameResId = sa.getResourceId(5, config.nameResId);
                    config.descriptionResId =
                            sa.getResourceId(1,
                                    config.descriptionResId);
                    config.type = sa.getString(0);
                    config.order = sa.getInt(4, config.order);
                    config.enabled = sa.getBoolean(3, config.enabled);
                    sa.recycle();

                    try {
                        String authority2 = config.id;
                        CssActionType actionType = CssActionType.getValueById(config.type);
                        String label = context.getString(config.nameResId);
                        // Context.getString throws Resources.NotFoundException for a missing name
                        // resource, which drops just this service.
                        String subtitle =
                                ColorUtil.getStyledText(context.getResources(), config.descriptionResId).toString();

                        SearchEntry entry =
                                new SearchEntry(authority2, actionType, true, label, subtitle, config.enabled,
                                        config.order);
                        services.add(entry);

                    } catch (Resources.NotFoundException e) {
                        // Services whose resources are missing are skipped
                    }
                }
            }
        } catch (XmlPullParserException e) {
            // Swallow exception
        } catch (IOException e) {
            // Swallow exception
        }

        return services;
    }

    public static class ServiceConfig {
        public String id;
        public int nameResId;
        public int descriptionResId;
        public String type;
        /**
         * These defaults apply only to a newly created config: order 3000 and disabled.
         */
        public int order = DEFAULT_ORDER;
        public boolean enabled = false;
    }
}
