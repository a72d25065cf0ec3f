/*
 * A clickable layout that wraps a heart icon, a label and a counter, passes its own clicks on to
 * one outside listener, and shows a capped count. Call initViews once the child views exist (for
 * example after inflation) and before setCounter, setFavorited or setLabel, because those methods
 * use the looked-up children without null checks; only setEnabled tolerates a missing label.
 */
package com.draratro.tvsideview.ui.viewparts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draratro.tvsideview.phone.R;

public class FavoriteButtonContainer extends RelativeLayout implements View.OnClickListener {

	public static final int MAX_COUNTER = 999999;

	public ImageView mHeart;

	public TextView mLabel;

	public TextView mCounter;

	public long mCounterNumber;

	public View.OnClickListener mButtonClickListener;

	public FavoriteButtonContainer(Context context) {
		super(context);
	}

	public FavoriteButtonContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initViews() {
		mCounterNumber = 0;
		mButtonClickListener = null;
		mLabel = (TextView) findViewById(R.id.label);
		mCounter = (TextView) findViewById(R.id.counter);
		mHeart = (ImageView) findViewById(R.id.favorite_heart);
		// The container registers itself as its own click listener, so onClick always hands the
		// container, not the tapped child, to mButtonClickListener.
		setOnClickListener(this);
	}

	public long getCounter() {
		return mCounterNumber;
	}

	@Override
	public void onClick(View v) {
		if (mButtonClickListener != null) {
			mButtonClickListener.onClick(this);
		}
	}

	public void setButtonClickListener(View.OnClickListener listener) {
		mButtonClickListener = listener;
	}

	public void setCounter(long number) {
		// Repeating the stored value skips the text update; since initViews sets the stored number
		// to 0, a first setCounter(0) leaves the counter text as the layout set it.
		if (mCounterNumber == number) {
			return;
		}

		mCounterNumber = number;
		// Values above the cap show the cap plus a plus sign, e.g. 1234567 shows "999999+" while
		// 42 shows "42"; mCounterNumber still keeps the full value.
		boolean isExceeded = number > MAX_COUNTER;
		long counter = isExceeded ? MAX_COUNTER : number;
		mCounter.setText(String.format("%s%s", counter, isExceeded ? "+" : ""));
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);

		if (mLabel != null) {
			mLabel.setTextColor(getContext().getColor(enabled ? R.color.text_black : R.color.ui_common_color_b3));
		}
	}

	public void setFavorited(boolean isFavorited) {
		int heartRes = isFavorited ? R.drawable.icn_detail_favorite : R.drawable.icn_detail_favorite_off;
		int counterTextColor = isFavorited ? R.color.heart_point : R.color.favorite_off;
		mHeart.setBackgroundResource(heartRes);

		mCounter.setTextColor(getContext().getColor(counterTextColor));
	}

	public void setLabel(String label) {
		mLabel.setText(label);
	}
}
