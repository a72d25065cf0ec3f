package com.draratro.tvsideview.functions.nps;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.draratro.csx.bda.actionlog.format.tvs.action.TVSReportAction;
import com.draratro.tvsideview.phone.R;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.draratro.tvsideview.common.activitylog.ActionLogReportTest;

import standin.csx.ActionLogServiceStandIn;

/**
 * Show and answer the survey: the survey screen shows the score list; a score picked, a reason
 * typed and the answer button pressed send the answer to the action log service (its stand-in)
 * and close the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class NPSQuestionsTest {

    private static final int REPORT = new TVSReportAction().getActionTypeId();
    private static final ActionLogServiceStandIn SERVICE = ActionLogReportTest.service();

    @BeforeClass
    public static void pointTheLogAtTheStandIn() throws Exception {
        ActionLogReportTest.pointTheLogAtTheStandIn();
    }

    @AfterClass
    public static void stopTheStandIn() {
        ActionLogReportTest.stopTheStandIn();
    }

    @Before
    public void agreedAndLoaded() throws Exception {
        ActionLogReportTest.agreeAndLoad();
    }

    @Test
    public void answerWithScoreAndReasonReachesTheLogService() throws Exception {
        NPSQuestionsActivity survey = Robolectric.buildActivity(NPSQuestionsActivity.class).setup().get();
        Spinner scores = survey.findViewById(R.id.select_score_spinner);
        // the list: the placeholder row, then 10 down to 0
        scores.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) survey.findViewById(R.id.nps_reason_edittext)).setText("Easy remote");
        survey.findViewById(R.id.send_button).performClick();

        assertTrue("the survey stays open", survey.isFinishing());
        assertTrue("no answer reached the service", awaitLog("nps_answer", "Easy remote", "\"10\""));
    }

    /** No score picked: the answer button sends nothing and the survey stays; leaving it then
     * reports the cancel, and no answer. */
    @Test
    public void withoutScoreNothingIsSentAndLeavingReportsTheCancel() throws Exception {
        ActivityController<NPSQuestionsActivity> screen = Robolectric.buildActivity(NPSQuestionsActivity.class).setup();
        NPSQuestionsActivity survey = screen.get();
        ((EditText) survey.findViewById(R.id.nps_reason_edittext)).setText("No score given");
        survey.findViewById(R.id.send_button).performClick();
        assertFalse("the survey closed without a score", survey.isFinishing());

        screen.pause().stop().destroy();
        assertTrue("no cancel reached the service", awaitLog("nps_alert", "click_questions_cancel"));
        // sent in order: an answer would have reached the service before the cancel
        assertFalse("an answer was sent without a score", logged("nps_answer", "No score given"));
    }

    /** Waits up to a minute: the logger's start and its uploads run on their own threads, slow on a busy machine. */
    private static boolean awaitLog(String... texts) throws Exception {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (logged(texts)) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    /** A report log holding all the texts has reached the service. */
    private static boolean logged(String... texts) throws Exception {
        for (JSONObject log : SERVICE.logs()) {
            String entry = log.toString();
            boolean all = log.getInt("actionTypeId") == REPORT;
            for (String text : texts) {
                all &= entry.contains(text);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }
}
