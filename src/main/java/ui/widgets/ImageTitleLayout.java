/*
 * Inflates an image-and-title row and keeps both of its views for the setters and getters. Unlike
 * the card rows, these setters do not check for missing views, so layout_image_title must provide
 * both leftImage and title.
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

public class ImageTitleLayout extends LinearLayout {
    public ImageView leftImage;
    public TextView title;

    public ImageTitleLayout(Context context) {
        super(context);
        initViews();
    }

    /**
     * The resource-id and Drawable overloads both replace whatever image is currently shown.
     */
    public void setLeftImage(int imageRes) {
        leftImage.setImageResource(imageRes);
    }

    public void setTitle(int stringRes) {
        title.setText(stringRes);
    }

    public void setLeftImage(Drawable drawable) {
        leftImage.setImageDrawable(drawable);
    }

    public void setTitle(String string) {
        title.setText(string);
    }

    public ImageTitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public final void initViews() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_image_title, this, true);
        leftImage = (ImageView) findViewById(R.id.leftImage);
        title = (TextView) findViewById(R.id.title);
    }

    public ImageView getLeftImage() {
        return leftImage;
    }

    /**
     * Returns the view itself, so callers can change more than the text, such as its style or
     * visibility.
     */
    public TextView getTitle() {
        return title;
    }
}
