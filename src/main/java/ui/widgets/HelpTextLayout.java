/*
 * Inflates the help text layout into itself and turns the guide name inside its help_link text
 * into a link. The sentence is built by inserting the guide string into a format string. The same
 * guide string, quoted for regex use, is then searched for again and linked to the device help
 * URL.
 */
package ui.widgets;

import android.content.Context;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.functions.help.HelpLinkAddress;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HelpTextLayout extends LinearLayout {
    public HelpTextLayout(Context context) {
        super(context);
        setupHelpLinks();
    }

    public HelpTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupHelpLinks();
    }

    /**
     * Runs once per instance, from whichever constructor is used.
     */
    public final void setupHelpLinks() {
        final Context context = getContext();
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.help_text, this, true);

        TextView tv = (TextView)findViewById(R.id.help_link);
        tv.setText(context.getString(R.string.IDMR_TEXT_HELP_LINKSTR, context.getString(R.string.IDMR_TEXT_HELP_GUIDE)));
        // Quoting makes any regex metacharacters in the localized guide name match literally
        // instead of being read as pattern syntax.
        Pattern pattern = Pattern.compile(Pattern.quote(context.getString(R.string.IDMR_TEXT_HELP_GUIDE)));
        final String url = HelpLinkAddress.getDeviceUrl();
        // every match links to the help page address
        Linkify.addLinks(tv, pattern, url, null, new Linkify.TransformFilter() {
            @Override
            public String transformUrl(Matcher match, String text) {
                return url;
            }
        });
    }
}
