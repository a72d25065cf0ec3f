/*
 * Loads a video-on-demand category from the feed that a Service's action points to. The action is
 * resolved to a direct feed action or to the default feed option of a selectable action. External
 * or external-server feeds of parameter type "sg25" are searched through MetaApi2, and any other
 * type is fetched through the feed client. The returned works are converted into temporary trend
 * items. The category is not EPG related, so refreshes depend only on the dirty flag and the age
 * of the data.
 */
package com.draratro.sel.espresso.io.contentFactory.dux;

import app.metaapi.MetaApi2;

import android.content.Context;

import com.draratro.csx.meta.ResultArray;
import com.draratro.csx.meta.entity.common.action.Action;
import com.draratro.csx.meta.entity.common.action.ContentApiLink;
import com.draratro.csx.meta.entity.common.action.ExternalFeedAction;
import com.draratro.csx.meta.entity.common.action.ExternalServerFeedAction;
import com.draratro.csx.meta.entity.common.action.FeedAction;
import com.draratro.csx.meta.entity.common.action.SelectableAction;
import com.draratro.csx.meta.entity.service.response.Service;
import com.draratro.csx.meta.entity.video.Work;
import com.draratro.sel.espresso.common.FeatureConfiguration;
import com.draratro.sel.espresso.io.Processor;
import com.draratro.sel.espresso.io.contentFactory.Content;
import com.draratro.sel.espresso.io.contentFactory.SubContent;
import com.draratro.sel.espresso.io.service.WorkTools;
import com.draratro.tvsideview.common.csx.dradatec2.ActionType;
import com.draratro.tvsideview.common.csx.dradatec2.DradaTecException;
import com.draratro.tvsideview.common.csx.dradatec2.feed.DradaTecFeedClient;

import dial.devices.DialDeviceInfo;
import obveto.SerialHelper;

import java.util.ArrayList;
import java.util.List;

public class DynamicVodCategory extends SubContent {
    /**
     * Parameter type that sends external feeds to a MetaApi2 search instead of the feed client.
     */
    private static final String SG25_SERVICE_ACTION_PARAM_TYPE = "sg25"; 

    private static final String TAG = "DynamicVodCategory";


    /**
     * Its id serves as the category id, so it also keys the last-download preference and the
     * database lookup.
     */
    final Service mService;
    DradaTecFeedClient mClient = new DradaTecFeedClient();

    public DynamicVodCategory(Content parent, Service service) {
    	super(parent);
        mService = service;
    }
    
    @Override
    public boolean isEpgRelated() {
        return false;
    }

    @Override
    public FeatureConfiguration.Service.Provider getFeatureConfigID() {
        return FeatureConfiguration.Service.Provider.DYNAMIC_VOD;
    }
    
    @Override
    public String getCategoryId() {
        return mService.id;
    }
    
    /**
     * Get the default FeedAction from this Service.
     * A FeedAction, ExternalFeedAction or ExternalServerFeedAction is returned as is.
     * If the action is a SelectableAction, returns the default FeedAction in the options of the action.
     * Else returns null.   
     */
    private Action getDefaultFeedActionByService(Service service) {
        Action action = service.action;
        if(action == null) {
            return null;
        }
        
        if(action instanceof FeedAction || action instanceof ExternalFeedAction || action instanceof ExternalServerFeedAction) {
            return action;
        }
        
        // A selectable action yields its first FeedAction option with isDefault set. Other option
        // types are skipped, so options of [ExternalFeedAction, FeedAction(not default),
        // FeedAction(default)] return the third.
        if(action instanceof SelectableAction) {
            ContentApiLink param = ((SelectableAction)action).param;
            if(param != null) {
                List<Action> options = param.options;
                if(options != null) {
                    for(Action option : options) {
                        if(option instanceof FeedAction) {
                            FeedAction feedAction = (FeedAction)option;
                            if(feedAction.isDefault) {
                                return feedAction;
                            }
                        }
                    }
                }
            }
        }
        
        return null;
    }

    /**
     * Reads the url from the param of whichever of the three feed action types is given; any other
     * type gives null.
     */
    private String getUrlFromAction(Action action) {
        if (action instanceof FeedAction) {
            return ((FeedAction)action).param.url;
        } else if (action instanceof ExternalFeedAction) {
            return ((ExternalFeedAction)action).param.url;
        } else if (action instanceof ExternalServerFeedAction) {
            return ((ExternalServerFeedAction)action).param.url;
        }
        return null;
    }

    /**
     * Returns an empty list, not null, when there is no default action, the request throws, or the
     * feed is empty. getData then leaves the result as SUCCESS instead of turning it into
     * GENERAL_ERROR.
     */
    private List<Processor.tempTrendsItem> getDynamicVodContent(Context context, int contentRating, int recommendationAffinityRating) {
    	getCategoryId();
       
    	List<Processor.tempTrendsItem> items = new ArrayList<Processor.tempTrendsItem>();

        Action action = getDefaultFeedActionByService(mService);
        if (action == null){
            return items;
        }
        ResultArray<Work> feedBack = null;
        try {
            // The branch follows the action's type string, not its class. An external or
            // external-server feed whose param type is not "sg25" leaves feedBack null and yields
            // an empty list.
            if( ActionType.EXTERNAL_FEED.getName().equals(action.type)) {
                ExternalFeedAction feedAction = (ExternalFeedAction)action;
                if ( feedAction.param != null && SG25_SERVICE_ACTION_PARAM_TYPE.equals(feedAction.param.type)) {
                    MetaApi2 api = new MetaApi2();
                    feedBack = api.searchWorks(feedAction.param.url);
                }
            }else  if( ActionType.EXTERNAL_SERVER_FEED.getName().equals(action.type)) {
                ExternalServerFeedAction feedAction = (ExternalServerFeedAction)action;
                if ( feedAction.param != null && SG25_SERVICE_ACTION_PARAM_TYPE.equals(feedAction.param.type)) {
                    MetaApi2 api = new MetaApi2();
                    feedBack = api.searchWorks(feedAction.param.url);
                }
            }else{
                // Every other action type, including a plain FeedAction, is fetched with the
                // listed DIAL devices and serial parameters.
                feedBack = mClient.fetchFeed(
                        getUrlFromAction(action),
                        DialDeviceInfo.listDialDevices(context),
                        SerialHelper.buildSerialParams(context));
            }
        } catch (DradaTecException e) {
            // A failed request is treated the same as an empty feed.
            feedBack = null;
        }
        if ((feedBack != null) && (feedBack.size() > 0)) {
            WorkTools.Conv2TempTrend conv = new WorkTools.Conv2TempTrend(context, getContentHandlerId(), getCategoryId(),
                    getCategoryId());
            // recommendationAffinityRating is applied as the converter's limit before the works
            // are added.
            conv.limit(recommendationAffinityRating);

            conv.add(feedBack, items, null);
        }
       
        
        items.size();
        return items;
    }

    @Override
    public List<Processor.tempTrendsItem> downloadData(Context context, int contentRating,
            int recommendationAffinityRating) {
        return getDynamicVodContent(context, contentRating, recommendationAffinityRating);
    }

}
