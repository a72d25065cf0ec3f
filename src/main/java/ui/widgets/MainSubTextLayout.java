/*
 * Two-line text row whose main and sub lines can each be set, and enabled or disabled, on their
 * own. The views are found under the title and subTitle ids of layout_main_sub_text when either
 * constructor runs.
 */
package ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draratro.tvsideview.R;

public class MainSubTextLayout extends LinearLayout {
    public TextView mainText;
    public TextView subText;

    public MainSubTextLayout(Context context) {
        super(context);
        initViews();
    }

    public MainSubTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public final void initViews() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_main_sub_text, this, true);
        mainText = (TextView)findViewById(R.id.title);
        subText = (TextView)findViewById(R.id.subTitle);
    }

    public void setMainText(final String text) {
        // There is no null check here, so the layout must provide a title view for this call to
        // work.
        mainText.setText(text);
    }

    public void setMainTextEnabled(final boolean enable) {
        // Changes only this line's enabled state; its text is kept.
        mainText.setEnabled(enable);
    }

    public void setSubText(final String text) {
        subText.setText(text);
    }

    public void setSubTextEnabled(final boolean enable) {
        subText.setEnabled(enable);
    }
}
