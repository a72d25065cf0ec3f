/*
 * Supplies the rows of collection widgets: each view-factory request gets a new
 * EpgRemoteViewsFactory built from the application context, and the request intent is not used.
 */
package com.draratro.tvsideview.widget;

import android.annotation.TargetApi;
import android.content.Intent;
import android.widget.RemoteViewsService;

import app.main.core.widget.EpgRemoteViewsFactory;

@TargetApi(11)
public class EpgWidgetService extends RemoteViewsService {

    public static final String TAG = EpgWidgetService.class.getSimpleName();

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new EpgRemoteViewsFactory(this.getApplicationContext());
    }

}
