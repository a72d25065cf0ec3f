/*
 * Shows a PIN field of fixed length with an OK button and, in the expired-PIN layout, a cancel
 * button. While typing, OK is enabled only at the exact length. Submitting through OK or the
 * keyboard's done action passes the text to the listener, hides the keyboard and swaps the buttons
 * for a progress bar. reset restores the buttons and restarts a handler loop that retries showing
 * the soft keyboard every 300 ms until it appears. Detaching from the window stops that loop.
 */
package app.ui;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draratro.tvsideview.phone.R;

public class PinEntryView extends LinearLayout {

    public static final int HIDDEN_VISIBILITY = View.INVISIBLE;
    public static final String TAG = "a";
    public PinEntryListener listener;
    public final int pinLength;
    public final EditText pinField;
    public final Context context;
    public final Button okButton;
    public final ProgressBar progressBar;
    public final Handler handler;
    public final int pollIntervalMs = 300;
    /**
     * The current keyboard retry task, kept so stopPolling can remove it from handler.
     */
    public Runnable pollRunnable;
    /**
     * Set only in the expired-PIN layout; null otherwise.
     */
    public Button secondaryButton = null;

    public PinEntryView(final Context context) {
        this(context, 4);
    }

    /**
     * Numeric input, the standard description text and the normal layout.
     */
    public PinEntryView(final Context context, int pinLength) {
        this(context, pinLength, InputType.TYPE_CLASS_NUMBER, R.string.pin_info_text, false);
    }

    public PinEntryView(final Context context, int pinLength, int inputType, int pinDesrcription,
                        boolean isPinExpired) {
        super(context);
        this.context = context;
        this.pinLength = pinLength;
        this.handler = new Handler();

        // isPinExpired picks the layout that includes the secondary button, which is looked up
        // only in that case.
        int layoutId = isPinExpired ? R.layout.dialog_pin_entry_secondary : R.layout.dialog_pin_entry;
        inflate(context, layoutId, this);

        pinField = (EditText) findViewById(R.id.dialog_pin_entry_pin_field);
        setupPinEditText(inputType);

        TextView pinDesc = (TextView) findViewById(R.id.dialog_pin_desc);
        pinDesc.setText(pinDesrcription);

        okButton = (Button) findViewById(R.id.dialog_pin_entry_ok_button);
        setupOkButton();

        if (isPinExpired) {
            secondaryButton = (Button) findViewById(R.id.dialog_pin_entry_secondary_button);
            setupSecondaryButton();
        }
        progressBar = (ProgressBar) findViewById(R.id.dialog_certification_progress);
    }

    /**
     * Does nothing when there is no secondary button, so callers need not check the layout.
     */
    private void setCancelBtnVisibility(int visibility) {
        if (secondaryButton != null) {
            secondaryButton.setVisibility(visibility);
        }
    }

    private void setupPinEditText(int inputType) {
        // The length filter caps input at pinLength, so the field can never exceed the length
        // refreshOkButton requires.
        pinField.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(pinLength)
        });
        pinField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        pinField.setSingleLine();
        pinField.setOnEditorActionListener(editorActionListener);
        pinField.setInputType(inputType);
        pinField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Do nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-evaluates OK after each edit.
                refreshOkButton();
            }
        });
    }

    public void hideKeyboard() {
        InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        pinField.clearFocus();
        mgr.hideSoftInputFromWindow(pinField.getWindowToken(), 0);
    }

    public void setListener(PinEntryListener listener) {
        this.listener = listener;
    }

    /**
     * Stopping before starting keeps only one retry task queued, even if reset runs repeatedly.
     */
    public void reset() {
        refreshOkButton();
        okButton.setVisibility(View.VISIBLE);
        setCancelBtnVisibility(View.VISIBLE);
        progressBar.setVisibility(HIDDEN_VISIBILITY);
        stopPolling();
        startPolling();
    }

    public final void refreshOkButton() {
        CharSequence pinText = pinField.getText().toString();
        // Example with pinLength 4: "123" leaves OK disabled and "1234" enables it.
        boolean validLength = !TextUtils.isEmpty(pinText) && pinText.length() == pinLength;
        if (validLength) {
            okButton.setEnabled(true);
        } else {
            okButton.setEnabled(false);
        }
    }

    public final void setupSecondaryButton() {
        secondaryButton.setText(R.string.cancel);
        secondaryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pinField.getText().toString();
                // Reports cancellation if a listener is set, then hides the keyboard; the buttons
                // stay visible.
                if (null != listener) {
                    listener.onPinCancelled();
                }
                hideKeyboard();
            }
        });
    }

    public final void setupOkButton() {
        okButton.setText(R.string.ok);
        okButton.setEnabled(false);
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String pin = pinField.getText().toString();
                if (null != listener) {
                    listener.onPinSubmitted(pin);
                }
                hideKeyboard();
                // After submitting, OK and cancel are hidden and the progress bar is shown until
                // reset is called.
                okButton.setVisibility(HIDDEN_VISIBILITY);
                setCancelBtnVisibility(HIDDEN_VISIBILITY);
                progressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    public final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            // Key events other than ACTION_DOWN are consumed without action, so a single key press
            // does not submit twice.
            if (event != null && event.getAction() != KeyEvent.ACTION_DOWN)
                return true;
            // IME_NULL covers the enter key. A PIN of the wrong length is ignored here, and every
            // path returns true, so the event is always consumed.
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
                String pin = pinField.getText().toString();
                if (!TextUtils.isEmpty(pin) && pin.length() == pinLength) {
                    if (null != listener) {
                        listener.onPinSubmitted(pin);
                    }
                    hideKeyboard();
                    okButton.setVisibility(HIDDEN_VISIBILITY);
                    setCancelBtnVisibility(HIDDEN_VISIBILITY);
                    progressBar.setVisibility(View.VISIBLE);
                }
                return true;
            }
            return true;
        }
    };

    public void startPolling() {
        // Retry showing the soft keyboard until it appears
        pollRunnable = new Runnable() {

            @Override
            public void run() {

                boolean shown = showSoftKeyboard();
                if (shown) {
                    stopPolling();
                } else {
                    // Reposts itself after pollIntervalMs while showSoftInput reports failure.
                    handler.postDelayed(this, pollIntervalMs);
                }
            }
        };

        handler.postDelayed(pollRunnable, pollIntervalMs);
    }

    public void stopPolling() {
        handler.removeCallbacks(pollRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the pending retry so it does not run against a detached view.
        stopPolling();
        super.onDetachedFromWindow();
    }

    public final boolean showSoftKeyboard() {
        InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus is requested first because the soft keyboard is shown for the focused field;
        // restartInput refreshes the input connection for pinField.
        pinField.requestFocusFromTouch();
        boolean shown = mgr.showSoftInput(pinField, 0);
        mgr.restartInput(pinField);
        return shown;
    }
}
