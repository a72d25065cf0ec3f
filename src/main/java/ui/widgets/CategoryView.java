/*
 * Shows a single category heading: it inflates the section layout into itself and keeps that
 * layout's title TextView, which both setCategory overloads write to.
 */
package ui.widgets;

import com.draratro.tvsideview.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CategoryView extends LinearLayout {
    public TextView titleView;

    public CategoryView(Context context) {
        super(context);
        initViews();
    }

    public CategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Runs from both constructors. titleView stays null if the layout lacks the title id, and the
     * setters then do nothing.
     */
    public final void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.section_layout, this, true);

        titleView = (TextView) findViewById(R.id.category_title);
    }

    public void setCategory(int typeRes) {
        if (titleView == null) {
            return;
        }

        titleView.setText(typeRes);
    }

    public void setCategory(String category) {
        if (titleView == null) {
            return;
        }

        titleView.setText(category);
    }
}
