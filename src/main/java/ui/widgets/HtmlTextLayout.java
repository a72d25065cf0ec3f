/*
 * Inflates a single text view and fills it with a string resource parsed as HTML, so markup in the
 * resource is shown as styled text.
 */
package ui.widgets;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draratro.tvsideview.R;

public class HtmlTextLayout extends LinearLayout {
    public TextView textView;

    public HtmlTextLayout(Context context) {
        super(context);
        initViews();
    }

    public HtmlTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Reads the raw resource string and parses it with Html.fromHtml, so tags such as <b> become
     * spans instead of literal text.
     */
    public final Spanned getHtml(int id) {
        String source = getResources().getString(id);
        return Html.fromHtml(source);
    }

    public void setText(int id) {
        // Does nothing when the inflated layout has no view with the id text.
        if (textView == null) {
            return;
        }
        textView.setText(getHtml(id));
    }

    public final void initViews() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_html_text, this, true);
        textView = (TextView)findViewById(R.id.text);
    }
}
