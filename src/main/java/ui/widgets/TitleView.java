/*
 * Title bar with a title, a confirmation subtitle and a delete icon, inflated from one layout into
 * this view. The icon starts with a blank drawable and a delete content description, and callers
 * attach the delete action with setDeleteLinkClickListener.
 */
package ui.widgets;

import com.draratro.tvsideview.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TitleView extends LinearLayout {
    public TextView titleView;

    public TextView subtitleView;

    public ImageView imageView;

    public TitleView(final Context context) {
        super(context);
        initViews();
    }

    public TitleView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public final void initViews() {
        Context context = getContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.remoteapp_titleview, this, true);

        // The icon must exist in the layout, since it is used right away without a null check. The
        // two text views may be missing, and their setters then do nothing.
        imageView =  (ImageView) findViewById(R.id.remoteapp_titleview_delete_icon);
        titleView = (TextView) findViewById(R.id.remoteapp_titleview_title_label);
        subtitleView = (TextView) findViewById(R.id.remoteapp_titleview_confirmation_label);
        imageView.setImageResource(R.drawable.common_ic_act_blank);
        // Gives screen readers a label even though the drawable is blank.
        imageView.setContentDescription(context.getString(R.string.IDMR_TEXT_DESCRIPTION_DELETE));
    }

    public void setTitle(String title) {
        if (titleView == null) {
            return;
        }
        titleView.setText(title);
    }

    public void setTitle(int titleRes) {
        if (titleView == null) {
            return;
        }
        titleView.setText(titleRes);
    }

    public void setSubTitle(String string) {
        if (subtitleView == null) {
            return;
        }
        subtitleView.setText(string);
    }

    public void setDeleteLinkClickListener(final OnClickListener onClickListener) {
        // Passing null removes the click handler.
        imageView.setOnClickListener(onClickListener);
    }
}
