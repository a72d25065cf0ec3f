package com.draratro.tvsideview.functions.nps;

import android.view.View;
import android.widget.AdapterView;

/**
 * The row picked in the score list sets the score to send (-1 for the placeholder row).
 */
public class ScoreSelectedListener implements AdapterView.OnItemSelectedListener {

    public final NPSQuestionsActivity activity;

    public ScoreSelectedListener(NPSQuestionsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        NPSQuestionsActivity.ScoreItem item = (NPSQuestionsActivity.ScoreItem) parent.getItemAtPosition(position);
        NPSQuestionsActivity.setSelectedScore(activity, item.getScore());
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
