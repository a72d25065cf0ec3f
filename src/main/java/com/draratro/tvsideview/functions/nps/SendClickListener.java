package com.draratro.tvsideview.functions.nps;

import android.app.Activity;
import android.view.View;

/**
 * The answer button: closes the keyboard and sends the answer; once it is sent, the survey closes.
 */
public class SendClickListener implements View.OnClickListener {

    public final NPSQuestionsActivity activity;
    public final Activity host;

    public SendClickListener(NPSQuestionsActivity activity, Activity host) {
        this.activity = activity;
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        NPSQuestionsActivity.hideKeyboard(activity);
        NPSQuestionsActivity.submitAnswer(activity);
        if (activity.answered) {
            host.finish();
        }
    }
}
