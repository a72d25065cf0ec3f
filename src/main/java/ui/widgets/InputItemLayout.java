/*
 * Row with an image, a title, a subtitle and an input text view, all looked up by id from
 * layout_input_item when either constructor runs initViews. Each setter writes one view and
 * silently skips it if the layout does not provide it; setContents fills three views at once and
 * leaves the input view alone.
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

public class InputItemLayout extends LinearLayout {
    public ImageView imageView;
    public TextView title;
    public TextView subTitle;
    public TextView inputView;

    public InputItemLayout(Context context) {
        super(context);
        initViews();
    }

    /**
     * Fills image, title and subtitle in that order and stops at the first missing view. For
     * example, a missing image view leaves both texts unset.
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

    /**
     * Resource-id form of setImage; both overloads share the same null guard.
     */
    public void setImage(int idRes) {
        if (imageView == null) {
            return;
        }
        imageView.setImageResource(idRes);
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

    /**
     * Sets displayed text only; this class attaches no listeners to the input view, so reading
     * edits back is left to callers.
     */
    public void setInputView(String text) {
        if (inputView == null) {
            return;
        }
        inputView.setText(text);
    }

    public ImageView getImageView() {
        return imageView;
    }

    public InputItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public final void initViews() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_input_item, this, true);
        // The ids differ from BaseCardLayout: here the image is under imageView and the input text
        // under input.
        imageView = (ImageView) findViewById(R.id.imageView);
        title = (TextView) findViewById(R.id.title);
        subTitle = (TextView) findViewById(R.id.subTitle);
        inputView = (TextView) findViewById(R.id.input);
    }

}
