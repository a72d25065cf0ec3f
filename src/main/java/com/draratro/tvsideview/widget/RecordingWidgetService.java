/*
 * Supplies the rows of collection widgets: each view-factory request gets a new
 * RecordingRemoteViewsFactory built from the application context, and the request intent is passed
 * on to that factory.
 */
package com.draratro.tvsideview.widget;

import android.annotation.TargetApi;
import android.content.Intent;
import android.widget.RemoteViewsService;

import app.main.core.widget.RecordingRemoteViewsFactory;

@TargetApi(11)
public class RecordingWidgetService extends RemoteViewsService {

    public static final String TAG = RecordingWidgetService.class.getSimpleName();

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new RecordingRemoteViewsFactory(this.getApplicationContext(), intent);
    }

}
