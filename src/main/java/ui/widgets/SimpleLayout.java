/*
 * Container that inflates layout_simple into itself from either constructor and exposes no views
 * or setters, so its content is fixed by that layout.
 */
package ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.draratro.tvsideview.R;

public class SimpleLayout extends LinearLayout {
    public SimpleLayout(Context context) {
        super(context);
        inflateLayout();
    }

    public SimpleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
    }

    public final void inflateLayout() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this view makes the inflated content its children, not a separate root.
        inflater.inflate(R.layout.layout_simple, this, true);
    }
}
