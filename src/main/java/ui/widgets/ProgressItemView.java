/*
 * One row of a progress list, inflated from its own layout, with a title, a checkbox and a
 * progress bar. Most setters change a single child, while setEnabledLayout and setPressedState
 * apply one state to several at once. initViews must finish before any setter is called, since
 * each setter dereferences a child it looks up.
 */
package ui.widgets;

import com.draratro.tvsideview.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ProgressItemView extends LinearLayout {

    public TextView titleView;

    public CheckBox checkBox;

    public ProgressBar progressBar;

    public ProgressItemView(Context context) {
        super(context);
        initViews();
    }

    public void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.remoteapp_progress_dialog_item, this, true);
        titleView = (TextView) findViewById(R.id.remoteapp_progress_dialog_title);
        checkBox = (CheckBox) findViewById(R.id.remoteapp_progress_dialog_checkbox);
        // Not clickable, so the checkbox only shows the state set through setCheckBoxChecked.
        checkBox.setClickable(false);
        // Gives the row the same selector background that list rows use, so pressed and enabled
        // states are visible.
        ProgressItemView.this.setBackgroundResource(R.drawable.item_selector);
        progressBar = (ProgressBar) findViewById(R.id.remoteapp_progress_dialog_progressbar);
    }

    /**
     * Returns this so that calls can be chained.
     */
    public ProgressItemView setTitleResource(int titleRes) {
        titleView.setText(titleRes);
        return ProgressItemView.this;
    }

    public void setCheckBoxChecked(boolean isCheck) {
        checkBox.setChecked(isCheck);
    }

    public void setCheckBoxPressed(boolean pressed) {
        checkBox.setPressed(pressed);
    }

    public void setCheckBoxVisibility(int visibility) {
        checkBox.setVisibility(visibility);
    }

    public void setEnabledLayout(boolean isEnable) {
        titleView.setEnabled(isEnable);
        checkBox.setEnabled(isEnable);
        progressBar.setEnabled(isEnable);
    }

    public void setLayoutPressed(boolean pressed) {
        setPressed(pressed);
    }

    /**
     * Presses the checkbox and the row together, so both show the pressed look.
     */
    public void setPressedState(boolean isPress) {
        setCheckBoxPressed(isPress);
        setLayoutPressed(isPress);
    }

    public void setProgressBarVisibility(int visibility) {
        progressBar.setVisibility(visibility);
    }

}
