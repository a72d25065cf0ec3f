/*
 * Single-line text row that inflates layout_single_text and keeps its title view in the text field
 * for setText.
 */
package ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draratro.tvsideview.R;

public class SingleTextLayout extends LinearLayout {
    public TextView text;

    public SingleTextLayout(Context context) {
        super(context);
        initViews();
    }

    public SingleTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public void setText(String string) {
        // There is no null guard, unlike the card rows, so the layout must provide a view with the
        // id title.
        text.setText(string);
    }

    public final void initViews() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_single_text, this, true);
        text = (TextView)findViewById(R.id.title);
    }
}
