/*
 * Supplies Youku videos as trend items. getData takes messages from Service and converts them with
 * MessageTools.Conv2TempTrend, tagged with this handler's id and "youku", with a limit of 50. It
 * saves them through ProcessorDbHelper, and publishTrendsTable later publishes them under the same
 * id. tune opens a program's channel number as a URI in a viewing activity. One static instance
 * registers itself with ContentFactory when the class loads.
 */
package com.draratro.sel.espresso.io.contentFactory.dux;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.draratro.epg.model.Program;
import com.draratro.sel.espresso.io.Processor;
import com.draratro.sel.espresso.io.ProcessorDbHelper;
import com.draratro.sel.espresso.io.contentFactory.Content;
import com.draratro.sel.espresso.io.contentFactory.ContentFactory;
import com.draratro.sel.espresso.io.service.Message;
import com.draratro.sel.espresso.io.service.MessageTools;
import com.draratro.sel.espresso.io.service.Service;
import com.draratro.log.SLog;

import java.util.ArrayList;
import java.util.List;

public class YoukuContent extends Content {
	private static final String TAG = YoukuContent.class.getSimpleName();
	/**
	 * Must stay above the static block, because static initialisers run in order and registration
	 * needs a non-null instance.
	 */
	private static YoukuContent sINSTANCE = new YoukuContent();
	private ContentResolver mResolver;

	static {
		ContentFactory.getInstance().registerContent("dux.YoukuContent", sINSTANCE);
	}

	YoukuContent() {}

	public static YoukuContent getInstance() {
		return sINSTANCE;
	}

	@Override
	public Content createContent() {
		return sINSTANCE;
	}

	@Override
	public String getContentHandlerId() {
		return "dux.YoukuContent";
	}

	@Override
	public void setContentResolver(ContentResolver resolver) {
		mResolver = resolver;
	}

	@Override
	public boolean isContentDataOld(Context context) {
		// Always reports the data as current.
		return false;
	}

	@Override
	public int getData(Context context) {
		final List<Processor.tempTrendsItem> trendsItemList = new ArrayList<Processor.tempTrendsItem>();
		
		final Service service = Service.getInstance();
		final List<Message> messages = service.getYoukuVideos();
			
		final int maxSize = 50;
		final MessageTools.Conv2TempTrend conv2TempTrend = new MessageTools.Conv2TempTrend(getContentHandlerId(), "youku", "youku");
		conv2TempTrend.limit(maxSize);
		conv2TempTrend.add(messages, trendsItemList, null);
		
		// With no converted items nothing is saved and 0 is returned, leaving the download time
		// unchanged.
		if (trendsItemList.size() > 0) {
			final int status = ProcessorDbHelper.getInstance().saveTempTrendsItems(trendsItemList, getContentHandlerId(), context);
			if (status == 0) {
				setLastDownloadedTime(System.currentTimeMillis());
			}
			return status;
		}

		return 0;
	}

	@Override
	public int publishTrendsTable(Context context) {
		// The resolver is pushed into the shared helper before each publish, so it uses this
		// content's resolver.
		ProcessorDbHelper.getInstance().setContentResolver(mResolver);

		final int status = ProcessorDbHelper.getInstance().publishTrendsTable(getContentHandlerId(), context);
		if (status == 0) {
			setLastPublishedTime(System.currentTimeMillis());
			updateContentDataValidity(true);
		}
		return status;
	}

	@Override
	public int startTrendingAnalysis(Context context) {
		return publishTrendsTable(context);
	}

	@Override
	public int tune(Context context, Program program) {
		if (context == null) {
			SLog.w(TAG, "tune : context is null");
		} else {
			final Uri uri = Uri.parse(program.channel().number());
			final Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
			// Needed because the context may not be an Activity, and Android requires a new task
			// to start an activity from such a context.
			browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(browserIntent);
		}
		return 0;
	}
}
