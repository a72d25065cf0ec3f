/*
 * Shows a screen that fills two text views with the "title" and "tvstation" strings passed as
 * extras in the intent that started the activity.
 */
package com.draratro.wearableapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.draratro.tvsideview.phone.R;

public class NotificationLayout extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_layout);

		Intent intent = getIntent();
		TextView titleView = (TextView) findViewById(R.id.title);

		// If the intent carries no extras, getExtras() returns null and this line throws.
		titleView.setText( intent.getExtras().getString("title"));

		TextView actionView = (TextView) findViewById(R.id.tv_station);
		actionView.setText(intent.getExtras().getString("tvstation"));
	}
}
