/*
 * Concrete card row that supplies layout_card_default to BaseCardLayout, which inflates it and
 * binds the image, title and subtitle views from it.
 */
package ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.draratro.tvsideview.R;

public class DefaultCardLayout extends BaseCardLayout {
    public DefaultCardLayout(Context context) {
        super(context);
    }

    public DefaultCardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayout() {
        return R.layout.layout_card_default;
    }
}
