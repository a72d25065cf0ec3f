/*
 * Extends the platform AlertDialog.Builder with setters that return this, so calls can be chained.
 * Most of them replace the plain message with a custom view, usually a layout holding a main text
 * and a separate link line. setLinkMessage and setMessageWithLinkText link that second line to a
 * single URL, while setMessageWithLinks underlines phrases inside the main text and hides the
 * second line. The builder keeps its context and a linkClicked flag that the link handlers set and
 * isLinkClicked reads back.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.draratro.tvsideview.R;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConfirmDialog extends android.app.AlertDialog.Builder {

    public final String TAG = ConfirmDialog.class.getSimpleName();

    public final Context context;
    /**
     * Set to true by the link handlers of setMessageWithLinks and setMessageWithLinkText; nothing
     * resets it after construction.
     */
    public boolean linkClicked;

    public ConfirmDialog(Context context) {
        super(context);

        this.context = context;
        linkClicked = false;
    }

    /**
     * Resolves the resource text and defers to the CharSequence overload.
     */
    public ConfirmDialog setLinkMessage(int messageId, String url) {
        CharSequence message = context.getText(messageId);
        return setLinkMessage(message, url);
    }

    public ConfirmDialog setLinkMessage(CharSequence message, final String url) {
        // With no URL the message is set plainly and no custom view is inflated.
        if (TextUtils.isEmpty(url)) {
            setMessage(message);
            return this;
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.confirm_dialog_with_webpage_link, null);

        TextView mainMessage = (TextView) view.findViewById(R.id.dialog_text);
        mainMessage.setText(message);

        TextView linkMessage = (TextView) view.findViewById(R.id.dialog_webpage_link);
        String title = context.getString(R.string.detaild_information);
        linkMessage.setText(title);
        // The transform filter ignores the matched text, so every match of the title links to url
        // itself.
        Linkify.addLinks(linkMessage, Pattern.compile(title), url, null, new Linkify.TransformFilter() {

            @Override
            public String transformUrl(Matcher match, String matchedText) {
                return url;
            }
        });

        PackageManager manager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        List<ResolveInfo> candidates = manager.queryIntentActivities(intent, 0);
        // Hides the link line when no installed activity can view the URL; the main message still
        // shows.
        if (candidates == null || candidates.size() == 0) {
            linkMessage.setVisibility(View.GONE);
        }

        setView(view).setInverseBackgroundForced(true);
        return this;
    }

    public ConfirmDialog setMessageWithLinks(CharSequence message, Map<String, String> links) {
        // A null or empty map falls back to a plain message.
        if (links == null || links.size() == 0) {
            setMessage(message);
            return this;
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.confirm_dialog_with_webpage_link, null);

        String text = message.toString();
        SpannableString spannableString = new SpannableString(text);
        Set<String> phrases = links.keySet();
        // Each key is a phrase to find in the message and its value is the URL it opens; empty
        // phrases are skipped.
        for (String phrase : phrases) {
            int length = phrase.length();
            final String url = links.get(phrase);
            if (TextUtils.isEmpty(phrase))
                continue;

            int startPosition = 0;
            int endPosition = 0;
            // Finds every occurrence, moving one character past each match start so overlapping
            // matches count too: with text "aaa" and phrase "aa", matches start at 0 and 1, then
            // indexOf from 2 returns -1 and the loop ends.
            do {
                startPosition = text.indexOf(phrase, startPosition);
                if (startPosition >= 0) {
                    UnderlineSpan underlineSpan = new UnderlineSpan();
                    endPosition = startPosition + length;
                    spannableString.setSpan(underlineSpan, startPosition, endPosition, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    ClickableSpan clickableSpan = new ClickableSpan() {

                        @Override
                        public void onClick(View widget) {
                            // The flag is set before the handler check, so it records the tap even
                            // when no activity can open the URL.
                            linkClicked = true;
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            PackageManager manager = context.getPackageManager();
                            List<ResolveInfo> candidates = manager.queryIntentActivities(intent, 0);
                            if (candidates != null && candidates.size() != 0) {
                                context.startActivity(intent);
                            }
                        }

                    };
                    spannableString.setSpan(clickableSpan, startPosition, endPosition, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    startPosition += 1;
                }
            } while (startPosition > 0);
        }

        TextView mainMessage = (TextView) view.findViewById(R.id.dialog_text);
        mainMessage.setText(spannableString);
        // LinkMovementMethod is what lets the ClickableSpans receive taps.
        mainMessage.setMovementMethod(LinkMovementMethod.getInstance());
        TextView linkMessage = (TextView) view.findViewById(R.id.dialog_webpage_link);
        // The separate link line is not used here because the links live inside the main text.
        linkMessage.setVisibility(View.GONE);

        setView(view).setInverseBackgroundForced(true);
        return this;
    }

    /**
     * Unlike setLinkMessage, this keeps the link line visible even when nothing can handle url,
     * and the caller supplies the link text.
     */
    public ConfirmDialog setMessageWithLinkText(CharSequence message, final String url, String linkText) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.confirm_dialog_with_webpage_link, null);

        TextView mainMessage = (TextView) view.findViewById(R.id.dialog_text);
        mainMessage.setText(message);

        TextView linkMessage = (TextView) view.findViewById(R.id.dialog_webpage_link);
        linkMessage.setText(linkText);
        linkMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records a tap on the link line for isLinkClicked.
                linkClicked = true;
            }
        });

        // linkText is quoted before compiling, so it is matched literally.
        Linkify.addLinks(linkMessage, Pattern.compile(Pattern.quote(linkText)), url, null, new Linkify.TransformFilter() {

            @Override
            public String transformUrl(Matcher matcher, String matchedText) {
                return url;
            }
        });

        setView(view).setInverseBackgroundForced(true);
        return this;
    }

    /**
     * Replaces the standard title with a bold TextView at 18sp in the normal text colour.
     */
    public ConfirmDialog setBoldTitle(int resourceId) {
        TextView title = new TextView(context);
        title.setText(resourceId);
        title.setTextColor(context.getColor(R.color.tvs_text_normal));
        title.setTextSize(18);
        title.setTypeface(Typeface.DEFAULT_BOLD);

        // Converts 18dp to pixels for the current display; the bottom gets no padding so the title
        // sits close to the content.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, context.getResources().getDisplayMetrics());
        title.setPadding(padding, padding, padding, 0);

        setCustomTitle(title);
        return this;
    }

    public ConfirmDialog setTitleResId(int titleId) {
        setTitle(titleId);
        return this;
    }

    /**
     * The text names what is unavailable (title) above the reason (message); description is what
     * accessibility services read for it.
     */
    public ConfirmDialog setTitleAndMessage(CharSequence title, CharSequence message, CharSequence description) {
        // Title and message share one TextView, separated by a newline, and replace any content
        // view set earlier.
        TextView text = new TextView(context);
        text.setText(TextUtils.concat(title, "\n", message));
        text.setContentDescription(description);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, context.getResources().getDisplayMetrics());
        text.setPadding(padding, padding, padding, 0);
        setView(text);
        return this;
    }

    public boolean isLinkClicked() {
        return linkClicked;
    }

}
