/*
 * Supplies the prime-time category: when the saved country has prime time enabled, it computes the
 * prime-time window around a given moment and fetches EPG trend items for that window through
 * TopPicksEpgUtils. It then drops items that begin before the slot start using PrimeTimeFilter,
 * and downloadData feeds the current time into this path.
 */
package com.draratro.sel.espresso.io.contentFactory.dux;

import android.content.Context;

import com.draratro.sel.espresso.common.FeatureConfiguration;
import com.draratro.sel.espresso.io.Processor;
import com.draratro.sel.espresso.io.contentFactory.Content;
import com.draratro.sel.espresso.io.contentFactory.SubContent;
import com.draratro.sel.espresso.io.service.csx.CountryConfiguration;
import com.draratro.sel.espresso.util.MiscUtils;

import tvapp.common.core.lib.log.DebugLog;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PrimeTimeCategory extends SubContent {

	public static final String TAG = "PrimeTimeCategory";

	public PrimeTimeCategory(Content content) {
		super(content);
	}

	@Override
	public List<Processor.tempTrendsItem> downloadData(Context context, int startIndex, int max) {
		Calendar theTimeNow = Calendar.getInstance();
		return getPrimeTimeContent(context, startIndex, max, theTimeNow);
	}

	@Override
	public FeatureConfiguration.Service.Provider getFeatureConfigID() {
		return FeatureConfiguration.Service.Provider.PRIME_TIME;
	}

	public List<Processor.tempTrendsItem> getPrimeTimeContent(Context context, int startIndex, int max, Calendar calendar) {
		List<Processor.tempTrendsItem> trends = null;

		// When prime time is disabled for the saved country, nothing is fetched and null is
		// returned, not an empty list.
		if (CountryConfiguration.isPrimeTimeEnabled(MiscUtils.getSavedCountryCode())) {
			Calendar startCal = CountryConfiguration.getPrimeTimeStartClosest(calendar, MiscUtils.getSavedCountryCode());
			// startTime is read before the same Calendar is moved by the duration, so the two
			// Dates hold slot start and end; a 20:00 start with a 180-minute duration gives 20:00
			// to 23:00.
			Date startTime = startCal.getTime();
			startCal.add(Calendar.MINUTE, CountryConfiguration.getPrimeTimeDuration(MiscUtils.getSavedCountryCode()));
			Date endTime = startCal.getTime();

			trends = TopPicksEpgUtils.instance().getPrimeTimeContent(context, startIndex, max, "prime.time", startTime, endTime, true, getContentHandlerId());

			// drop the trends that start before the prime time slot
			PrimeTimeFilter p = new PrimeTimeFilter();
			// The filter has no reference time, so it finds the closest prime-time start from the
			// current clock rather than from the calendar argument; it returns early on a null
			// list.
			p.filter(trends);

			DebugLog.i(TAG, " getPrimeTimeContent after filter size " + ((trends == null) ? "null" : trends.size()));
		}
		return trends;
	}

	@Override
	public String getCategoryId() {
		return "prime.time";
	}

	@Override
	public boolean isEpgRelated() {
		return true;
	}
}
