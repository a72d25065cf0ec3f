/*
 * A WearableListView row that shows its name label fully opaque at the centre of the list and at
 * half opacity elsewhere. The label is looked up once inflation finishes, and the list's
 * centre-proximity callbacks only change its alpha.
 */
package com.draratro.wearableapp.tvslist;

import android.content.Context;
import android.support.wearable.view.WearableListView;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draratro.tvsideview.phone.R;

public class TvsListItemLayout extends LinearLayout implements WearableListView.OnCenterProximityListener {
    private final float dimmedAlpha = 0.5f;
    private TextView label;

	public TvsListItemLayout(Context context) {
        // All constructors chain to the three-argument form, with null attributes and defStyle 0
        // as defaults.
        this(context, null);
    }

    public TvsListItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TvsListItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The proximity callbacks use label, so they rely on inflation having finished first.
        label = (TextView) findViewById(R.id.name);
    }

	@Override
	public void onCenterPosition(boolean arg0) {
		label.setAlpha(1f);
	}

	@Override
	public void onNonCenterPosition(boolean arg0) {
		label.setAlpha(dimmedAlpha);
	}
}
