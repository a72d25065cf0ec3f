package com.draratro.tvsideview.functions;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows one coach mark layout over the screen (started by CoachMarksHelper with the type, layout id
 * and optional extra data) until it is tapped. The caller marks the coach mark as shown. An intent
 * with CoachMarksActivity_REQ_FINISH closes it.
 */
public class CoachMarksActivity extends AppCompatActivity {

    public static final String EXTRA_REQ_FINISH = "CoachMarksActivity_REQ_FINISH";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishRequest(getIntent())) {
            finish();
            return;
        }
        Bundle args = getIntent().getExtras();
        int layoutId = args != null ? CoachMarksHelper.CoachMarkType.getLayoutId(args) : 0;
        if (layoutId == 0) {
            finish();
            return;
        }
        setContentView(layoutId);
        View content = findViewById(android.R.id.content);
        Bundle extraData = CoachMarksHelper.CoachMarkType.getExtraData(args);
        if (extraData != null) {
            // The marks point at views below the toolbar of the screen underneath.
            content.setPadding(0, extraData.getInt(CoachMarksHelper.TOOLBAR_HEIGHT_KEY, 0), 0, 0);
        }
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (isFinishRequest(intent)) {
            finish();
        }
    }

    private static boolean isFinishRequest(Intent intent) {
        return intent != null && intent.getBooleanExtra(EXTRA_REQ_FINISH, false);
    }
}
