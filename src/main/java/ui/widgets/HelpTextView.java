/*
 * Renders one line of help text as a tappable link. The constructor inflates the layout and calls
 * setupText, which wraps the whole string in a ClickableSpan. A tap first tells the optional
 * OnHelpClickListener, then opens the link with an ACTION_VIEW intent. When no installed activity
 * can handle that intent, the text view is hidden.
 */
package ui.widgets;

import com.draratro.tvsideview.R;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import java.util.List;

/**
 * ヘルプで使用するテキストを表示するViewです。
 */
public class HelpTextView extends LinearLayout {

    /**
     * Read at tap time, so a listener set after construction still receives clicks. A null
     * listener means only the intent is sent.
     */
    @Nullable
    public OnHelpClickListener helpClickListener;

    public interface OnHelpClickListener {
        void onHelpClick(@NonNull final String link);
    }

    public HelpTextView(@NonNull final Context context, @StringRes final int textId, @NonNull final String link) {
        super(context);

        inflateLayout(context, textId, link);
    }

    public final void inflateLayout(@NonNull final Context context, @StringRes final int textId, @NonNull final String link) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.remoteapp_help_hyperlink_layout, this, true);

        setupText(context, textId, link);
    }

    public final void setupText(@NonNull final Context context, @StringRes final int textId, @NonNull final String link) {
        String value = context.getString(textId);
        TextView help_button = (TextView) findViewById(R.id.remoteapp_open_help);
        help_button.setText(value);
        // Pins the current default text color as the view's fixed text color.
        help_button.setTextColor(help_button.getTextColors().getDefaultColor());

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(value);
        // The span covers the whole text, from 0 to value.length(), so a tap anywhere on it
        // triggers onClick.
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull final View widget) {
                if (getHelpClickListener(HelpTextView.this) != null) {
                    getHelpClickListener(HelpTextView.this).onHelpClick(link);
                }

                // Started even when a listener is present: the listener is only notified and is
                // not asked to handle the link.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                context.startActivity(intent);
            }
        }, 0, value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        help_button.setText(ssb);
        // Without LinkMovementMethod, taps on a ClickableSpan are not delivered.
        help_button.setMovementMethod(LinkMovementMethod.getInstance());

        PackageManager manager = context.getPackageManager();
        Intent helpIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // Flag 0 applies no match filter. An empty result hides the view, so the user never sees a
        // link that nothing can open.
        List<ResolveInfo> list = manager.queryIntentActivities(
                helpIntent,
                0);
        if (list == null || list.size() == 0) {
            help_button.setVisibility(View.GONE);
        }
    }

    public void setOnHelpClickListener(@Nullable final OnHelpClickListener listener) {
        helpClickListener = listener;
    }

    /**
     * Static accessor the span uses to read the listener field of the enclosing view.
     */
    public static OnHelpClickListener getHelpClickListener(@NonNull final HelpTextView message) {
        return message.helpClickListener;
    }
}
