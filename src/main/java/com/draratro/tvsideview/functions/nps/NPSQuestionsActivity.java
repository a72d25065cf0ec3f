/*
 * Runs a one-page survey screen with a spinner of recommendation scores, a three-line free-text
 * reason field and a send button. The setup methods wire these views to listener objects built
 * with this activity. The static accessors near the end let any code holding an instance read the
 * reason field and score, set the score, hide the keyboard and submit. Submitting sends the score,
 * the reason cut to maxLength and three preference values to the activity logger, then marks the
 * page answered. onDestroy reads that flag, so an exit without a completed submit logs a cancel
 * event.
 */
package com.draratro.tvsideview.functions.nps;

import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.draratro.tvsideview.ToolbarActivity;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.activitylog.ActionLogUtil;
import com.draratro.tvsideview.common.activitylog.ActivityLogger;
import com.draratro.tvsideview.common.preference.AppPreferences;
import com.draratro.tvsideview.phone.R;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public class NPSQuestionsActivity extends ToolbarActivity {

    /**
     * Assigned in setupReasonEdit during onCreate and null before that, which is why hideKeyboard
     * checks it.
     */
    public EditText reasonEdit;
    /**
     * A negative value means no score is chosen; -1 matches the placeholder item that
     * buildScoreItems puts first.
     */
    public int selectedScore;
    /**
     * Static and mutable, so the limit is shared by every instance; it counts UTF-16 chars, so a
     * 200-char reason is sent as its first 128.
     */
    public static int maxLength = 128;
    /**
     * Stays false until submitAnswer gets past its score check; onDestroy uses it to choose
     * whether to log a cancel.
     */
    public boolean answered;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nps_questions_activity);

        setupActionBar();

        setupDescriptions();
        setupReasonEdit();
        setupSendButton();
        setupScoreSpinner();
        // Set after the spinner is wired so that nothing counts as chosen until the user picks a
        // score.
        selectedScore = -1;

        // Keeps the soft keyboard closed when the page opens, even though the reason field can
        // take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the page, but the superclass result is still returned for every
        // item.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Finishes directly; the cancel logging for an unanswered page happens in onDestroy, not
        // here.
        finish();
    }

    @Override
    public void onDestroy() {
        if (!answered) {
            ActivityLogger.getInstance().sendNpsAlertEvent(ActionLogUtil.NPSAlertEvent.CLICK_QUESTIONS_CANCEL);
        }
        ActivityCleaner.cleanUp(this);
        super.onDestroy();
    }

    private void setupActionBar() {
        initToolbarAndTabs();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // Clears the title so the toolbar shows only the up arrow enabled above.
            actionBar.setTitle((CharSequence) null);
        }
    }

    private void setupDescriptions() {
        TextView textView = (TextView) findViewById(R.id.nps_questions1_description);
        textView.setText(getString(R.string.IDMR_TEXT_NPS_TOP_MESSAGE));
        textView = (TextView) findViewById(R.id.nps_questions2_description);
        textView.setText(getString(R.string.IDMR_TEXT_NPS_MSG_FREE_TEXTBOX));
    }

    private void setupReasonEdit() {
        reasonEdit = (EditText) findViewById(R.id.nps_reason_edittext);
        // Three visible lines with text anchored to the top; longer input scrolls inside the field
        // through the movement method set below.
        reasonEdit.setSingleLine(false);
        reasonEdit.setLines(3);
        reasonEdit.setScrollContainer(true);
        reasonEdit.setFocusable(true);
        reasonEdit.setGravity(Gravity.TOP);
        reasonEdit.setVerticalScrollBarEnabled(true);
        reasonEdit.setOverScrollMode(ViewGroup.OVER_SCROLL_ALWAYS);
        reasonEdit.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);

        reasonEdit.setMovementMethod(ScrollingMovementMethod.getInstance());
        reasonEdit.setOnTouchListener(new EditTouchListener(this));
        reasonEdit.addTextChangedListener(new ReasonTextWatcher(this, this));

        LinearLayout layout = (LinearLayout) findViewById(R.id.nps_page_layout);
        // The page layout gets its own touch listener, separate from the one on the edit field.
        layout.setOnTouchListener(new LayoutTouchListener(this));
    }

    private void setupSendButton() {
        Button sendButton = (Button) findViewById(R.id.send_button);
        sendButton.setText(R.string.IDMR_TEXT_NPS_BTN_ANSWER);
        sendButton.setOnClickListener(new SendClickListener(this, this));
    }

    private void setupScoreSpinner() {
        Spinner scoreSpinner = (Spinner) findViewById(R.id.select_score_spinner);
        ScoreAdapter scoreAdapter = new ScoreAdapter(NPSQuestionsActivity.this, buildScoreItems(NPSQuestionsActivity.this));
        scoreSpinner.setAdapter(scoreAdapter);
        scoreSpinner.setOnItemSelectedListener(new ScoreSelectedListener(this));
        scoreSpinner.setOnTouchListener(new SpinnerTouchListener(this));
    }

    private void hideKeyboard() {
        if (reasonEdit == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager == null) {
            return;
        }
        // HIDE_NOT_ALWAYS leaves a keyboard that was shown with SHOW_FORCED open.
        manager.hideSoftInputFromWindow(reasonEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void submitAnswer() {
        // Sending with the placeholder still selected returns quietly, so nothing is logged and
        // answered stays false.
        if (selectedScore < 0) {
            return;
        }
        String reason = reasonEdit.getText().toString();
        if (reason.length() > maxLength) {
            reason = reason.substring(0, maxLength);
        }

        // Relies on the application object being a TvSideView to reach the stored preferences.
        AppPreferences userSettings = ((TvSideView) getApplicationContext()).getPreferences();
        int skipTimes = userSettings.getSkipTimes();
        boolean isFirstTime = userSettings.isFirstTime();
        boolean onDisplayReviewDialog = userSettings.isOnDisplayReviewDialog();

        ActivityLogger.getInstance().sendNpsAnswer(selectedScore, reason, skipTimes, isFirstTime, onDisplayReviewDialog);

        // Set only after the send call returns; if sendNpsAnswer throws, the page still counts as
        // unanswered.
        answered = true;
    }

    public static class ScoreItem {
        public String text;
        public int score;

        public ScoreItem(int score, String text) {
            this.score = score;
            this.text = text;
        }

        public String getText() {
            return text;
        }

        public int getScore() {
            return score;
        }
    }

    /**
     * ArrayAdapter would otherwise label rows with toString, which ScoreItem does not override, so
     * both view methods put getText on the row. Each cast to TextView requires the item layout's
     * root to be a TextView.
     */
    private class ScoreAdapter extends ArrayAdapter<ScoreItem> {
        public ScoreAdapter(Context context, ArrayList<ScoreItem> items) {
            super(context, R.layout.ui_common_spinner_a_item, items);
        }

        @Override
        public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
            View row = super.getDropDownView(position, convertView, parent);
            TextView tv = (TextView) row;
            ScoreItem item = getItem(position);
            if (item != null) {
                tv.setText(item.getText());
            }

            return row;
        }

        @Override
        public @NonNull View getView(int position, View convertView, @NonNull ViewGroup parent) {
            View row = super.getView(position, convertView, parent);
            TextView tv = (TextView) row;
            ScoreItem item = getItem(position);
            if (item != null) {
                tv.setText(item.getText());
            }

            return row;
        }
    }


    /**
     * Returns 12 items. Index 0 is the placeholder with score -1, and positions 1 to 11 hold
     * scores 10 down to 0, so position p maps to score 11 - p. For example, position 1 is "10"
     * plus the score suffix, three spaces and the score-10 message, and position 6 is score 5 with
     * its own message.
     */
    public static ArrayList<ScoreItem> buildScoreItems(Context context) {
        ArrayList<ScoreItem> items = new ArrayList<>();
        items.add(new ScoreItem(-1, context.getString(R.string.IDMR_TEXT_NPS_OSUSUME_LIST)));

        for (int i = 10; i >= 0; i--) {
            String score = i + context.getString(R.string.IDMR_TEXT_NPS_OSUSUME_SCORE);
            if (i == 10) {
                score += "   " + context.getString(R.string.IDMR_TEXT_NPS_OSUSUME_SCORE_10_MSG);
            }
            if (i == 5) {
                score += "   " + context.getString(R.string.IDMR_TEXT_NPS_OSUSUME_SCORE_5_MSG);
            }
            if (i == 0) {
                score += "   " + context.getString(R.string.IDMR_TEXT_NPS_OSUSUME_SCORE_ZERO_MSG);
            }
            items.add(new ScoreItem(i, score));
        }

        return items;
    }

    public static int getMaxLength() {
        return maxLength;
    }

    public static EditText getReasonEdit(NPSQuestionsActivity activity) {
        return activity.reasonEdit;
    }

    public static void hideKeyboard(NPSQuestionsActivity activity) {
        activity.hideKeyboard();
    }

    public static int getSelectedScore(NPSQuestionsActivity activity) {
        return activity.selectedScore;
    }

    /**
     * Returns the score it was given, not the previous value.
     */
    public static int setSelectedScore(NPSQuestionsActivity activity, int score) {
        activity.selectedScore = score;
        return score;
    }

    public static void submitAnswer(NPSQuestionsActivity activity) {
        activity.submitAnswer();
    }
}
