/*
 * Lets the user write an invitation to watch one airing with chosen friends and sends it to the
 * Let's Watch server. start() packs the title, URL, program id, airing start time, channel,
 * duration and friend list into extras and stores the result listener in the inherited static
 * feedListener. onCreate rebuilds the airing and friends from those extras, fills the editable
 * comment with a default message and shows the widget's fixed invitation text below it.
 * sendInvitation combines both texts, adds one entry per friend, derives the reminder and program
 * timing from the airing, and sends unless the airing has ended. Both server results go to
 * onSendFinished.
 */
package com.draratro.tvsideview.functions.letswatch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.draratro.tvsideview.common.epg.ParceAiring;
import com.draratro.tvsideview.common.sns.api.FeedError;
import com.draratro.tvsideview.common.sns.api.FeedListener;
import com.draratro.tvsideview.common.sns.api.server.letswatch.invitation.InvitationRequest;
import com.draratro.tvsideview.common.sns.api.server.letswatch.invitation.InvitationResultCallback;
import com.draratro.tvsideview.common.sns.api.server.letswatch.invitation.InvitationSender;
import com.draratro.tvsideview.common.sns.api.server.letswatch.model.Friend;
import com.draratro.tvsideview.common.util.AiringTimer;
import com.draratro.tvsideview.functions.sns.CommentActivity;
import com.draratro.tvsideview.functions.sns.widget.InvitationWidget;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.util.FeedState;
import com.draratro.tvsideview.util.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONObject;

public class LetsWatchInvitation extends CommentActivity implements InvitationResultCallback {
    private static final String KEY_TITLE = "sns:title";
    private static final String KEY_URL = "sns:url";
    private static final String KEY_USERS = "sns:users";
    private static final String KEY_START_TIME = "sns:start_time";
    private static final String KEY_CHANNEL_ID = "sns:channel_id";
    private static final String KEY_DURATION = "sns:duration";
    private static final String KEY_PROGRAM_ID = "sns:program_id";

    /**
     * These strings are passed unchanged to the timing setters; REMINDER_COUNT is also parsed as a
     * number for the lead time.
     */
    private static final String REMINDER_LEAD = "15";
    private static final String REMINDER_COUNT = "1";
    private static final String REMINDER_INTERVAL = "60";

    TextView notEditableText;
    InvitationWidget invitationWidget;

    String invitationText;

    String programId;
    String title;
    String url;
    ParceAiring airing;
    ArrayList<Friend> friends;

    public static void start(Context context, ArrayList<Friend> invitations, ParceAiring meta, String programTitle, String url, String programId, FeedListener callback)  {
        // With a null context nothing happens, and the listener is not stored.
        if (context != null) {
            feedListener = callback;
            Intent intent = new Intent(context, LetsWatchInvitation.class);

            Bundle extras = new Bundle();
            extras.putString(KEY_TITLE, programTitle);
            extras.putString(KEY_URL, url);
            // meta must be non-null; start time, channel and duration are stored as separate
            // values, not as the airing object.
            extras.putString(KEY_START_TIME, meta.getStartTime());
            extras.putString(KEY_CHANNEL_ID, meta.getChannelId());
            extras.putInt(KEY_DURATION, meta.getDuration());
            extras.putString(KEY_PROGRAM_ID, programId);
            extras.putSerializable(KEY_USERS, invitations);
            intent.putExtras(extras);
            context.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)  {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sns_letswatch_invitation);
        commentEdit = (EditText) findViewById(R.id.sns_comment_edit_text);
        notEditableText = (TextView) findViewById(R.id.sns_letswatch_not_editable_text);

        Bundle bundle = getIntent().getExtras();
        title = bundle.getString(KEY_TITLE);
        url = bundle.getString(KEY_URL);
        programId = bundle.getString(KEY_PROGRAM_ID);

        // The airing is rebuilt from the three stored values; the fourth constructor argument is
        // left null.
        airing = new ParceAiring(bundle.getString(KEY_START_TIME), bundle.getInt(KEY_DURATION), bundle.getString(KEY_CHANNEL_ID), null);

        friends = new ArrayList<Friend>();
        // The activity must be started with the users extra, as start() does; addAll throws on a
        // null collection.
        friends.addAll((Collection<? extends Friend>) bundle.getSerializable(KEY_USERS));

        for (Friend friend :  friends) {
            friend.hashCode();
        }

        invitationWidget = new InvitationWidget(this, title, airing, url);

        String message = getResources().getString(R.string.IDMR_TEXT_MSG_LETS_WATCH_PROGRAM);

        commentEdit.setText(message);

        // Only commentEdit is editable; this widget text is shown separately and appended when the
        // invitation is sent.
        invitationText = invitationWidget.getInvitationText();

        notEditableText.setText(invitationText);
        getSupportActionBar().setTitle(title);

        progressDialog = new LoadingDialog(this);
        // Not cancelable, so the user cannot dismiss it while a send is in progress.
        progressDialog.setCancelable(false);
        setupViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.letswatch_send_button_layout;
    }

    @Override
    public void sendInvitation(String sns) {
        InvitationRequest request = new InvitationRequest();

        String text = commentEdit.getText().toString();

        // Message sent = edited comment, a newline, then the fixed invitation text.
        text += "\n" + invitationText;
        String realUrl = invitationWidget.getUrl();

        for (Friend friend : friends) {
            // Every friend gets the same message and URL; the brace-wrapped tokens are passed
            // literally.
            request.addFriend(friend.id, friend.name, "{NOTIFICATION_FROM_FRIEND}",
                "{REMINDER_FROM_FRIEND}", text, realUrl);
        }

        request.setOwnReminder("{REMINDER_TO_FRIEND}", null);

        // Despite the name, startSec holds milliseconds from getStartTimeMillis().
        long startSec = new AiringTimer(this, airing.getStartTime()).getStartTimeMillis();

        // Duration is in seconds, so a 3600 s airing ends 3,600,000 ms after its start.
        long air_end_date = startSec + airing.getDuration() * 1000;
        long currTime = System.currentTimeMillis();

        // An airing that has ended shows a toast and returns before the dialog opens or anything
        // is sent.
        if (air_end_date < currTime) {
            Toast.makeText(this, R.string.IDMR_TEXT_MSG_PROGRAM_ENDED, Toast.LENGTH_LONG).show();
            return;
        } else {
             // One minute per reminder count, but no more than the time left before the start
             long value = 60000 * Integer.parseInt(REMINDER_COUNT);
             // Example: count 1 gives 60000 ms; with the start 30000 ms away the lead is 30000 ms,
             // passed as 30 s. After the start, timeDiff and lead are negative.
             long timeDiff = startSec - currTime;
             long lead = Math.min(value, timeDiff);

             request.setNotificationTiming(REMINDER_LEAD, REMINDER_COUNT, REMINDER_INTERVAL, (int)(lead / 1000L));
             request.setReminderTiming(REMINDER_LEAD, REMINDER_COUNT, REMINDER_INTERVAL, (int)(lead / 1000L));

             // The last argument is the seconds left until the airing ends, for example 2400 when
             // it ends in 40 minutes.
             request.setProgram(airing.getStartTime(), programId, airing.getChannelId(), title, (int)((air_end_date - currTime) / 1000L));
             progressDialog.show();
        }

        // Reached only for an airing that has not ended; the result arrives in onFailure or
        // onSuccess.
        InvitationSender.send(request, this);
    }

    @Override
    public void onFailure(FeedError error) {
        onSendFinished(error);
    }

    @Override
    public void onSuccess(JSONObject result) {
        // Success is reported as a null error; the cast selects the FeedError overload of
        // onSendFinished.
        onSendFinished((FeedError)null);
    }

    @Override
    protected FeedState getServiceType() {
        return FeedState.LetsWatchInvitation;
    }
}
