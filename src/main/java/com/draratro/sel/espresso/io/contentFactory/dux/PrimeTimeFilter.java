/*
 * Narrows a trend list in place to items starting at or after the closest prime-time start of the
 * saved country, measured from referenceNowTime or the current clock; it replaces the base class's
 * ended-content check rather than adding to it.
 */
package com.draratro.sel.espresso.io.contentFactory.dux;

import com.draratro.sel.espresso.io.Processor;
import com.draratro.sel.espresso.io.service.csx.CountryConfiguration;
import com.draratro.sel.espresso.util.MiscUtils;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * Filters out trends that start before the closest prime time start of the saved country.
 */
public class PrimeTimeFilter extends TopPicksContentFilter {

	@Override
	public void filter(List<Processor.tempTrendsItem> trendItems)
	{
		if (trendItems == null) {
			return;
		}
		removeBeforePrimeTimeContent(trendItems);
	}

	public void removeBeforePrimeTimeContent(List<Processor.tempTrendsItem> trendItems) {
		Iterator<Processor.tempTrendsItem> iter = trendItems.iterator();
		Calendar referenceTime = (referenceNowTime != null) ? referenceNowTime : Calendar.getInstance();

		long startTime = CountryConfiguration.getPrimeTimeStartClosest(referenceTime, MiscUtils.getSavedCountryCode()).getTimeInMillis();
		while (iter.hasNext()) {

			Processor.tempTrendsItem tempTrendsItem = iter.next();
			long trendStart = Long.valueOf(tempTrendsItem.trends_starttime);
			// Only strictly earlier starts are removed, so with a 20:00 slot an item at 19:30 goes
			// and one at exactly 20:00 stays.
			if (trendStart < startTime) {
				iter.remove();
			}
		}
	}

}
