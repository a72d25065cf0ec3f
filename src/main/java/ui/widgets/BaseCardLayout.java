/*
 * Base for card-style rows that inflate a layout chosen by the subclass into themselves, then look
 * up an image view and two text views by id. Both constructors call initViews, which calls the
 * abstract getLayout, so getLayout runs before the subclass constructor body and must not depend
 * on the subclass's own fields. The setters do nothing when their view was not found in the
 * inflated layout.
 */
package ui.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.util.ViewUtil;

public abstract class BaseCardLayout extends LinearLayout {
    public ImageView imageView;
    public TextView title;
    public TextView subTitle;

    public BaseCardLayout(Context context) {
        super(context);
        initViews();
    }

    /**
     * Fills the views in the order image, title, subtitle and stops at the first missing one, so a
     * layout without an image view also gets no text set.
     */
    public void setContents(String mainText, String subText, Drawable drawable) {
        if (imageView == null) {
            return;
        }
        imageView.setImageDrawable(drawable);

        if (title == null) {
            return;
        }
        title.setText(mainText);

        if (subTitle == null) {
            return;
        }
        subTitle.setText(subText);
    }

    public void setImage(Drawable drawable) {
        if (imageView == null) {
            return;
        }
        imageView.setImageDrawable(drawable);
    }

    public void setTitle(int idRes) {
        if (title == null) {
            return;
        }
        title.setText(idRes);
    }

    public void setTitle(String text) {
        if (title == null) {
            return;
        }
        title.setText(text);
    }

    public void setSubTitle(String text) {
        if (subTitle == null) {
            return;
        }
        subTitle.setText(text);
    }

    public ImageView getImageView() {
        return imageView;
    }

    public BaseCardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Called from the constructors, so an override runs before the subclass is fully constructed.
     */
    public void initViews() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing true attaches the inflated views as children of this layout, so the findViewById
        // calls below search them.
        inflater.inflate(getLayout(), this, true);
        imageView = (ImageView) findViewById(R.id.leftImage);
        title = (TextView) findViewById(R.id.title);
        subTitle = (TextView) findViewById(R.id.subTitle);
    }

    public void clearViews() {
        // Hands all three views to ViewUtil.clear, in the order title, subtitle, image.
        ViewUtil.clear(title);
        ViewUtil.clear(subTitle);
        ViewUtil.clear(imageView);
    }

    public abstract int getLayout();
}
