/*
 * Provides a settings row made of a title, a hidden subtitle, a hidden frame and a checkbox, all
 * found by id in the inflated layout. initViews binds those children and makes a click anywhere on
 * the row toggle the checkbox and then call an optional extra listener. Both title setters call
 * initViews first. One of them must run before isChecked, setChecked, setTitle,
 * setOnCheckedChangeListener or setViewsEnabled, because those use the bound views without
 * checking them.
 */
package com.draratro.tvsideview.functions.recording;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.draratro.tvsideview.R;

public class NewSettingsItemCommon extends LinearLayout {
    public TextView titleView;
    public TextView subtitleView;
    public FrameLayout frameLayout;
    public CheckBox checkBox;
    /**
     * Optional hook run after the checkbox toggle on every row click; null means only the toggle
     * happens.
     */
    public View.OnClickListener additionalOnClickListener;

    public NewSettingsItemCommon(Context context) { super(context); }
    public NewSettingsItemCommon(Context context, @Nullable AttributeSet attrs) { super(context, attrs); }
    public NewSettingsItemCommon(Context context, @Nullable AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }
    public NewSettingsItemCommon(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Each call finds the children again, hides the frame and subtitle again and installs a new
     * row click listener; the checkbox state is left as it is.
     */
    public final void initViews() {
        frameLayout = findViewById(R.id.item_frame_common);
        titleView = findViewById(R.id.item_title_common);
        subtitleView = findViewById(R.id.item_subtitle_common);
        checkBox = findViewById(R.id.item_switch_common);
        frameLayout.setVisibility(GONE);
        subtitleView.setVisibility(GONE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // performClick toggles the checkbox and fires its change listener before the extra
                // listener runs, so the extra listener sees the new checked state.
                checkBox.performClick();
                if(additionalOnClickListener != null) {
                    additionalOnClickListener.onClick(view);
                }
            }
        });
    }

    public void setTitleResId(int rId) {
        initViews();
        titleView.setText(rId);
    }
    public void setTitleText(String title) {
        initViews();
        titleView.setText(title);
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    public void setAdditionalOnClickListener(OnClickListener onClickListener) {
        this.additionalOnClickListener = onClickListener;
    }

    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        checkBox.setOnCheckedChangeListener(listener);
    }

    /**
     * Unlike setTitleResId, this does not call initViews, so titleView must already be bound.
     */
    public void setTitle(int strResId) {
        titleView.setText(strResId);
    }

    /**
     * Only the row, title and checkbox change; subtitle and frame keep their own enabled state.
     */
    public void setViewsEnabled(boolean enabled) {
        this.setEnabled(enabled);
        titleView.setEnabled(enabled);
        checkBox.setEnabled(enabled);
    }
}
