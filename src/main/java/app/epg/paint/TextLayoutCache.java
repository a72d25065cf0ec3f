/*
 * Wraps program titles and listings into arrays of lines that fit the guide's text column and
 * keeps the results in an LRU cache sized in bytes and keyed by airing id. updateTitleLayout and
 * updateDescLayout build a key, reuse a cached array or wrap the text, then store the array on the
 * program item. loadDimensions must run first, since every wrap width and paint size comes from
 * it. getInstance hands out one shared instance whose key builder and paints are reused across
 * calls.
 */
package app.epg.paint;

import com.draratro.tvsideview.R;
import android.content.Context;
import android.graphics.Paint;
import android.util.LruCache;

import com.draratro.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;
import text.measure.TextMeasurer;

public class TextLayoutCache {
	public TextMeasurer textMeasurer;

	public float descTextSize;
	public float titleTextSize;
	public float smallTextSize;

	public float lineSpacing;
	public float leftPadding;
	public float rightPadding;

	public float timeWidth;
	public float availableWidth;
	public boolean phoneScreen;

	public StringBuffer keyBuilder;
	public LruCache<String, String[]> textCache;
	/**
	 * Counted in the units sizeOf returns, which are bytes of the stored line strings.
	 */
	public final int cacheSize = 512 * 1024; // 512 KB
	
	public static Paint titlePaint = new Paint();
	public static Paint descPaint = new Paint();
	public static Paint iconPaint = new Paint();
	
	public static TextLayoutCache instance;
	
	public static final String ICON_KEY = "icon";
	public static final String TITLE_KEY = "title";
	public static final String DESC_KEY = "desc";
	
	public TextLayoutCache() {
		keyBuilder = new StringBuffer();

		textCache = new LruCache<String,String[]> (cacheSize){
			@Override
			public int sizeOf (final String key, final String[] value) {
				int size = 0;
				byte[] bytes;
				for (int i = 0; i < value.length; i++) {
					// getBytes uses the platform default charset, so the size is that encoding's
					// byte count.
					bytes = value[i].getBytes();
					size += bytes.length;
				}

				return size;
			}
		};
		textMeasurer = new TextMeasurer.MeasurerFactory().create();
	}
	
	public static TextLayoutCache getInstance() {
		// Created on the first call and reused afterwards.
		if (instance == null) {
			instance = new TextLayoutCache();
		}
		
		return instance;
	}
	
	/**
	 * Reserved items get an extra "icon" prefix, so the same airing caches its indented and plain
	 * wrapping separately. Every item with neither title nor subtitle maps to the same empty key.
	 */
	public final String makeTitleKey(final ProgramItem programItem) {
		if (programItem.program.getTitle() == null && programItem.program.getSubTitle() == null) {
			return "";
		}
		
		String id = programItem.program.getAiringId();
		boolean reserved = programItem.reserved;
		// The builder is shared, so it is cleared before each key and the result copied out by
		// toString.
		keyBuilder.setLength(0);

		if (reserved) {
			return keyBuilder.append(ICON_KEY).append(TITLE_KEY).append(id).toString();
		}

		return keyBuilder.append(TITLE_KEY).append(id).toString();
	}
	
	public final String makeDescKey(final ProgramItem programItem) {
		String id = programItem.program.getAiringId();
		keyBuilder.setLength(0);

		// A separate prefix keeps an airing's listing from colliding with its title.
		return keyBuilder.append(DESC_KEY).append(id).toString();
	}
	
	public final String makeTitleText(final ProgramItem programAdapter) {
		String title = programAdapter.program.getTitle();
		String secondTitle = programAdapter.program.getSubTitle();
		
		if (secondTitle != null) {
			return title + " " + secondTitle;
		}
		
		return title;
	}
	
	public final String getListing(final ProgramItem programAdapter) {
		return programAdapter.program.getListing();
	}

	public void loadDimensions(final Context context) {
		phoneScreen = ScreenUtil.isPhoneScreen(context);
		availableWidth = context.getResources().getDimension(R.dimen.tvs_epg_main_merged_width);
		leftPadding = context.getResources().getDimension(R.dimen.tvs_epg_program_frame_inset_left);
		lineSpacing = context.getResources().getDimension(R.dimen.tvs_epg_program_pin_text_start);
		rightPadding = context.getResources().getDimension(R.dimen.tvs_epg_program_frame_inset_right);
		descTextSize = context.getResources().getDimension(R.dimen.tvs_epg_font_size_small);
		
		if (phoneScreen) {
			titleTextSize = context.getResources().getDimension(R.dimen.tvs_epg_font_size_xxl);
			smallTextSize = context.getResources().getDimension(R.dimen.tvs_epg_font_size_normal);
		} else {
			titleTextSize = context.getResources().getDimension(R.dimen.tvs_epg_font_size_normal);
			smallTextSize = context.getResources().getDimension(R.dimen.tvs_epg_font_size_small);
		}
		
		titlePaint.setTextSize(titleTextSize);
		descPaint.setTextSize(descTextSize);
		iconPaint.setTextSize(smallTextSize);

		// Width of two digits in the title paint, reserved as a left column on every line.
		timeWidth = titlePaint.measureText("00");
	}
	
	public final String[] wrapText(final ProgramItem programItem, String text) {
		final float x = timeWidth + leftPadding;
		int end;
		int start = 0;
		int length = text.length();
		final List<String> lines = new ArrayList<String>();
		
		while (start < length) {
			// Each line gets availableWidth minus timeWidth and both paddings. Example: 300 wide,
			// digits 20, paddings 10 each: 260 px per line.
			float fittingWidth = availableWidth - x - rightPadding;
			// Greedy: takes as many characters from start as fit, measured with the smaller
			// iconPaint.
			end = textMeasurer.countFittingCharsInRange(iconPaint, text, start, length, fittingWidth) + start;
			lines.add(text.substring(start, end));
			start = end;
		}
		
		final String[] strings = new String[lines.size()];

		lines.toArray(strings);

		return strings;
	}
	
	public final String[] wrapTextIndented(final ProgramItem programItem, String text,
			boolean shortFirstLine) {
		final float x = timeWidth + leftPadding;
		
		if (text == null) {
			// Null text, which makeTitleText returns when both title and subtitle are null, yields
			// an empty array.
			return new String[0];
		}
			
		int end;
		int start = 0;
		int length = text.length();
		
		float fittingWidth;			
		float space = availableWidth - x - rightPadding;
		
		final List<String> lines = new ArrayList<String>();
		
		while (start < length) {
			// Only the first line is narrowed by lineSpacing; the flag is cleared so later lines
			// use the full width.
			if (shortFirstLine) {
				fittingWidth = space - lineSpacing;
				shortFirstLine = false;
			} else {
				fittingWidth = space;
			}

			end = textMeasurer.countFittingCharsInRange(descPaint, text, start, length, fittingWidth) + start;
			lines.add(text.substring(start, end));
			start = end;
		}
		
		final String[] strings = new String[lines.size()];
			
		lines.toArray(strings);
			
		return strings;
	}
	
	public void updateDesc(final ProgramItem programItem) {
		updateDescLayout(programItem, true);
	}
	
	public void updateDescLayout(final ProgramItem programItem, boolean useCache) {
		if (programItem == null) {
			return;
		}

		String[] textLines;
		String key = makeDescKey(programItem);
		
		textLines = textCache.get(key);
		
		// With useCache false the text is always rewrapped and replaces the cached entry.
		if (textLines == null || !useCache) {
			textLines = wrapText(programItem, getListing(programItem));
			textCache.put(key, textLines);
		}

		// Stored in altTextLines, separate from the title's textLines.
		programItem.altTextLines = textLines;
	}
	
	public void updateTitle(final ProgramItem programItem) {
		updateTitleLayout(programItem, true);
	}
	
	public void updateTitleLayout(final ProgramItem programItem, boolean useCache) {
		if (programItem == null) {
			return;
		}
		
		String[] textLines;
		boolean reserved = programItem.reserved;
		String text = makeTitleText(programItem);
		// reserved picks both the key prefix and the shortened first line, so each variant is
		// cached under its own key.
		String key = makeTitleKey(programItem);
		
		textLines = textCache.get(key);
		
		if (textLines == null || !useCache) {
			textLines = wrapTextIndented(programItem, text, reserved);
			textCache.put(key, textLines);
		}
		
		programItem.textLines = textLines;
	}
}
