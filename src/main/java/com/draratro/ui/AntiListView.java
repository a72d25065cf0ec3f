/*
 * ListView whose touch handling can be switched off, from code through setScrollable or from XML
 * through the first AntiListView styleable attribute. When it is off, both touch hooks return
 * false, so the list neither intercepts nor consumes touches and they pass on to other views. The
 * vertical scrollbar is hidden at the same time.
 */
package com.draratro.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class AntiListView extends ListView {

	private boolean mScrollable = true;

	public AntiListView(final Context context) {
		this(context, null);
	}

	public AntiListView(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AntiListView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);

		init(attrs, defStyle);
	}

	public boolean getScrollable() {
		return mScrollable;
	}

	public AntiListView setScrollable(final boolean scrollable) {
		mScrollable = scrollable;

		setVerticalScrollBarEnabled(scrollable);

		return this;
	}

	@Override
	public boolean onInterceptTouchEvent(final MotionEvent ev) {
		// When not scrollable the result is mScrollable itself, which is false.
		return mScrollable ? super.onInterceptTouchEvent(ev) : mScrollable;
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		return mScrollable ? super.onTouchEvent(event) : mScrollable;
	}

	private void init(final AttributeSet attrs, final int defStyle) {
		stylize(attrs, defStyle);
	}

	private void stylize(final AttributeSet attrs, final int defStyle) {
		// Resolves attributes from the XML set, the theme and defStyle, then loops only over the
		// indices actually present.
		TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.AntiListView, defStyle, 0);

		if (a != null) {
			if (a != null) {
				for (int i = 0, l = a.getIndexCount(); i < l; i++) {
					int attr = a.getIndex(i);

					switch (attr) {
						// Index 0 is the first attribute declared in R.styleable.AntiListView. The
						// field's current value serves as the default.
						case 0:
							mScrollable = a.getBoolean(attr, mScrollable);
							if (!mScrollable) {
								setVerticalScrollBarEnabled(false);
							}
							break;
					}
				}
			}

			// The TypedArray is recycled once all attributes have been read.
			a.recycle();
		}
	}

}
