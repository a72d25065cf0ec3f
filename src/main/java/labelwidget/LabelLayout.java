/*
 * A LinearLayout that inflates a label cell into itself, sets its text to the given name, and
 * gives it the title-bar background colour.
 */
package labelwidget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draratro.tvsideview.R;

public class LabelLayout extends LinearLayout {

    public LabelLayout(Context context, String labelName) {
        super(context);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root with attachToRoot set to true adds the inflated cell as a child
        // of this layout.
        inflater.inflate(R.layout.view_cell_label, this, true);

        TextView textView = this.findViewById(R.id.label_show_item_background);
        textView.setText(labelName);
        // Looks the same view up again and colours it. getColor with a Theme argument, here null,
        // needs API level 23 or later.
        LabelLayout.this.findViewById(R.id.label_show_item_background).setBackgroundColor(this.getResources().getColor(R.color.ID_EPG_COLOR_TITLEBAR_BACKGROUND, null));
    }
}
