/*
 * Builds a PIN entry panel from a layout and reports the typed digits to a PinListener.
 * Submitting, by the IME done or enter action or by the OK button, sends the field text, hides the
 * keyboard and replaces the button with a progress bar. startPolling retries showing the soft
 * keyboard every 300 ms until the input method accepts the request, and detaching the view stops
 * that retry loop.
 */
package pinentry;

import android.content.Context;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draratro.tvsideview.R;

public class PinEntryView extends LinearLayout {
    public static final String TAG = "a";

    public Context context;
    public EditText pinField;
    public PinListener listener;
    public Handler handler;
    public Runnable pollRunnable;
    public Button submitButton;
    public ProgressBar progressBar;

    public final int maxLength = 4;
    public final int pollIntervalMs = 300;
    public final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // A hardware enter sends a key-up after the key-down; returning true here consumes the
            // extra event so the PIN is submitted only once per press.
            if (event != null && event.getAction() != KeyEvent.ACTION_DOWN)
                return true;
            // IME_NULL covers the enter key when the action comes from a key event rather than the
            // IME done button.
            if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_NULL)) {
                String pin = PinEntryView.this.pinField.getText().toString();

                if (PinEntryView.this.listener != null)
                    PinEntryView.this.listener.onSubmit(pin);

                hideKeyboard();

                PinEntryView.this.submitButton.setVisibility(View.INVISIBLE);
                PinEntryView.this.progressBar.setVisibility(View.VISIBLE);
            }

            return true;
        }
    };

    public PinEntryView(Context context) {
        super(context);
        initView(context, R.layout.databox_pinentry_dialog);
    }

    public PinEntryView(Context context, int layout) {
        super(context);
        initView(context, layout);
    }

    public void hideKeyboard() {
        InputMethodManager mgr = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        this.pinField.clearFocus();
        mgr.hideSoftInputFromWindow(this.pinField.getWindowToken(), 0);
    }

    public void setListener(PinListener listener) {
        this.listener = listener;
    }

    public void initView(final Context context, int layout) {
        this.context = context;
        // The Handler binds to the looper of the constructing thread, which polling later posts
        // to, so the view must be built on a looper thread such as the UI thread.
        this.handler = new Handler();
        // The layout is inflated into this view and must contain the PIN field, title, button and
        // progress bar ids looked up below, or the following calls throw NullPointerException.
        inflate(context, layout, this);

        this.pinField = (EditText) findViewById(R.id.settings_dialog_pin_text);
        // Input is limited to maxLength (4) numeric characters; extra characters are dropped by
        // the filter.
        this.pinField.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength)});
        this.pinField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        this.pinField.setSingleLine();
        this.pinField.setOnEditorActionListener(this.editorActionListener);
        this.pinField.setInputType(InputType.TYPE_CLASS_NUMBER);


        TextView text = (TextView) findViewById(R.id.settings_dialog_pin_title);
        text.setText(R.string.IDMR_TEXT_ENTER_PIN);

        this.submitButton = (Button) findViewById(R.id.settings_dialog_pin_button);
        this.submitButton.setText(R.string.ok);
        this.submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String pin = PinEntryView.this.pinField.getText().toString();

                if (PinEntryView.this.listener != null)
                    PinEntryView.this.listener.onSubmit(pin);

                hideKeyboard();
                PinEntryView.this.submitButton.setVisibility(View.INVISIBLE);
                PinEntryView.this.progressBar.setVisibility(View.VISIBLE);
            }
        });

        // Assigned last; the listeners read it only when an action or click arrives.
        this.progressBar = (ProgressBar) findViewById(R.id.settings_dialog_pin_progessbar);
    }

    public void startPolling() {
        this.pollRunnable = new Runnable() {
            @Override
            public void run() {
                // The runnable reschedules itself until showSoftInput reports success, then
                // removes itself.
                boolean keyboardShown = PinEntryView.this.showKeyboard();
                if (keyboardShown) {
                    PinEntryView.this.stopPolling();
                } else
                    PinEntryView.this.handler.postDelayed(this, pollIntervalMs);
            }
        };
        this.handler.postDelayed(this.pollRunnable, this.pollIntervalMs);
    }

    public void stopPolling() {
        this.handler.removeCallbacks(this.pollRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes any pending poll so the runnable stops touching the field after the view leaves
        // the window.
        this.stopPolling();
        super.onDetachedFromWindow();
    }

    public final boolean showKeyboard() {
        InputMethodManager mgr = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        this.pinField.requestFocusFromTouch();
        // The return value of showSoftInput decides whether polling stops; restartInput is called
        // either way.
        boolean restarted = mgr.showSoftInput(this.pinField, 0);
        mgr.restartInput(this.pinField);
        return restarted;
    }

    public interface PinListener {
        void onSubmit(String pin);
    }
}
