/*
 * Compound view that inflates start_epg_layout into itself and exposes only its circular button.
 * The button's fill color follows the pressed state. Click listeners set on this view go to the
 * button and not to the layout, so taps outside the circle do nothing.
 */
package com.draratro.wearableapp;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.wearable.view.CircledImageView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.draratro.tvsideview.phone.R;

public class StartEpgView extends RelativeLayout {
    CircledImageView circleButton;

    public StartEpgView(Context context) {
        // Passes null attrs to the other constructor, so an instance created in code inflates the
        // same layout.
        this(context, null);
    }

    public StartEpgView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // "layout_inflater" is the system inflater service. Inflating with attachToRoot true makes
        // the layout's views children of this RelativeLayout.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        inflater.inflate(R.layout.start_epg_layout, this, true);

        circleButton = (CircledImageView) findViewById(R.id.start_epg_button);

        // ColorStateList uses the first state set that matches: the pressed row takes the pressed
        // color, and the negated row covers every unpressed state with the normal color.
        int states[][] = { { android.R.attr.state_pressed }, { -android.R.attr.state_pressed } };
        int colors[] = { getResources().getColor(R.color.action_button_background_pressed),
                getResources().getColor(R.color.action_button_background) };
        circleButton.setCircleColorStateList(new ColorStateList(states, colors));
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        this.circleButton.setOnClickListener(l);
    }
}
