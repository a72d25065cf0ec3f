/*
 * Returns dialogs as either a configured builder or a dialog already added to a FragmentActivity.
 * Most builders share R.layout.espresso_dialog and differ only in their text resources and
 * buttons. One variant inflates a support layout whose email line opens a mail chooser. Another
 * builds its title from a social network name. The tag constants are the string ids passed to
 * setTag, one per dialog kind.
 */
package com.draratro.sel.espresso.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.View;

import com.draratro.sel.espresso.R;
import com.draratro.sel.espresso.util.StringUtils;
import com.draratro.ui.DialogView;
import com.draratro.ui.DialogView$Builder;
import com.draratro.ui.DialogView$Listener;
import com.draratro.ui.DialogView$OnInflateListener;
import com.draratro.ui.Dialogs;
import com.draratro.ui.TextView;

/**
 * Static factories for the app's dialogs. Each xxxBuilder method configures a DialogView$Builder
 * with a tag, title, message and buttons. The matching non-builder method passes that builder to
 * Dialogs.instance().add for the given activity. One listener receives the dismiss and all button
 * callbacks of a dialog.
 */
@SuppressWarnings("deprecation")
public class DialogFactory {
	/**
	 * Each constant is used by setTag in exactly one builder below.
	 */
	public static final String DIALOG_SYSTEM_UPDATE_TAG = "system.update";
	public static final String DIALOG_NO_DEVICES_SETUP_TAG = "no.devices.setup.dialog";
	public static final String DIALOG_SKIP_DEVICES_TAG = "skip.devices";
	public static final String DIALOG_NO_CHANNELS_TAG = "no.channels";
	public static final String DIALOG_NO_PROVIDERS_TAG = "no.providers";
	public static final String DIALOG_NO_CHANNELS_AVAILABLE_TAG = "no.channels.available.dialog";
	public static final String DIALOG_TOO_MANY_CHANNELS_TAG = "too.many.channels";
	public static final String DIALOG_TAG_RETURN_FROM_REMOTE_SETUP = "return.from.remote.setup";
	public static final String DIALOG_NO_TRENDS_TAG = "no.trends";
	public static final String DIALOG_NETWORK_ERROR_TAG = "network.error";
	public static final String DIALOG_SNS_LOGIN_ERROR_TAG = "sns.login.error";
	public static final String DIALOG_SNS_TOKEN_EXPIRED_TAG = "sns.login.token.error";
	public static final String DIALOG_NETWORK_NOT_CONNECTED_TAG = "network.error";

	public static DialogView$Builder newDeviceSkipDialog(Activity activity,
			DialogView$Listener listener) {
		return null;
	}

	public static DialogView newNetworkErrorDialog(FragmentActivity activity,
			DialogView$Listener listener) {
		return null;
	}

	public static DialogView newNoChannelsDialog(
			FragmentActivity activity, DialogView$Listener listener) {
		return Dialogs.instance().add(activity,
				newNoChannelsDialogBuilder(activity, listener));
	}

	public static DialogView newNetworkNotConnectedDialog(
			FragmentActivity activity, DialogView$Listener listener) {
		return Dialogs.instance().add(activity,
				newNetworkNotConnectedDialogBuilder(activity, listener));
	}

	public static DialogView$Builder newNetworkErrorDialogBuilder(
			Activity activity, DialogView$Listener listener) {
		return null;
	}

	public static DialogView$Builder newNetworkNotConnectedDialogBuilder(
			Activity activity, DialogView$Listener listener) {
		return null;
	}

	/**
	 * Only an OK button, using the platform's own OK string, besides the dismiss callback.
	 */
	public static DialogView$Builder newTooManyChannelsDialogBuilder(
			Activity activity, DialogView$Listener listener) {
		return new DialogView$Builder(activity)
				.setMessage(R.string.espresso_dialog_message_too_many_channels)
				.setTag(DIALOG_TOO_MANY_CHANNELS_TAG)
				.setTitle(R.string.espresso_dialog_title_too_many_channels)
				.setViewResourceId(R.layout.espresso_dialog)
				.onDismissListener(listener)
				.onPositiveButton(android.R.string.ok, listener);
	}

	public static DialogView$Builder newNoChannelsDialogBuilder(
			Activity activity, DialogView$Listener listener) {
		return null;
	}

	public static DialogView newNoDevicesSetupDialog(
			FragmentActivity activity, DialogView$Listener listener) {
		return Dialogs.instance().add(activity,
				newNoDevicesSetupDialogBuilder(activity, listener));
	}

	/**
	 * Close is the negative button and the system-update label is the positive one. The listener
	 * has to tell them apart from the button it receives.
	 */
	public static DialogView$Builder newNoDevicesSetupDialogBuilder(
			Activity activity, DialogView$Listener listener) {
		return new DialogView$Builder(activity)
				.setMessage(R.string.espresso_dialog_message_no_devices_setup)
				.setTag(DIALOG_NO_DEVICES_SETUP_TAG)
				.setTitle(R.string.espresso_dialog_title_no_devices_setup)
				.setViewResourceId(R.layout.espresso_dialog)
				.onDismissListener(listener)
				.onNegativeButton(R.string.espresso_dialog_close, listener)
				.onPositiveButton(R.string.espresso_dialog_system_update,
						listener);
	}

	public static DialogView newSystemUpdateDialog(
			FragmentActivity activity, DialogView$Listener listener) {
		return Dialogs.instance().add(activity,
				newSystemUpdateDialogBuilder(activity, listener));
	}

	/**
	 * Same layout as the no-devices dialog. The negative button here is labelled exit-app instead
	 * of close.
	 */
	public static DialogView$Builder newSystemUpdateDialogBuilder(
			Activity activity, DialogView$Listener listener) {
		return new DialogView$Builder(activity)
				.setMessage(R.string.espresso_dialog_message_system_update)
				.setTag(DIALOG_SYSTEM_UPDATE_TAG)
				.setTitle(R.string.espresso_dialog_title_system_update)
				.setViewResourceId(R.layout.espresso_dialog)
				.onDismissListener(listener)
				.onNegativeButton(R.string.espresso_dialog_exit_app, listener)
				.onPositiveButton(R.string.espresso_dialog_system_update,
						listener);
	}

	public static DialogView newNoChannelsSetupDialog(
			FragmentActivity activity, DialogView$Listener listener) {
		return Dialogs.instance().add(activity,
				newNoChannelsSetupDialogBuilder(activity, listener));
	}

	public static DialogView$Builder newNoChannelsSetupDialogBuilder(
			Activity activity, DialogView$Listener listener) {
		// The only builder in this class that calls setCancelable(false). Its single positive
		// button is the select-channels action.
		return new DialogView$Builder(activity)
				.setCancelable(false)
				.setMessage(R.string.espresso_dialog_message_select_channels)
				.setTag(DIALOG_NO_CHANNELS_TAG)
				.setTitle(R.string.espresso_dialog_title_no_channels)
				.setViewResourceId(R.layout.espresso_dialog)
				.onDismissListener(listener)
				.onPositiveButton(R.string.espresso_dialog_select_channels,
						listener);
	}

	public static DialogView newNoChannelsAvailableDialog(
			FragmentActivity activity, DialogView$Listener listener, String message,
			String subject, String text) {
		return Dialogs.instance().add(
				activity,
				newNoChannelsAvailableDialogBuilder(activity, listener,
						message, subject, text));
	}

	/**
	 * The message arrives as ready text rather than a resource id. The subject and text only feed
	 * the email intent. R.layout.support_dialog must hold a com.draratro.ui.TextView with id email, or
	 * the cast in onInflate fails.
	 */
	public static DialogView$Builder newNoChannelsAvailableDialogBuilder(
			final Activity activity, DialogView$Listener listener, String message,
			final String subject, final String text) {
		// Runs when DialogView inflates R.layout.support_dialog. It captures activity, subject and
		// text for the click handler.
		final DialogView$OnInflateListener onInflateListener = new DialogView$OnInflateListener() {

			@Override
			public View onInflate(View view) {
				final TextView email = (TextView) view.findViewById(R.id.email);
				// The shown address comes from a string resource. The click handler reads it back
				// from the view, so the address displayed and the recipient always match.
				email.setText(R.string.espresso_custom_support_email);
				email.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String title = activity.getResources().getString(
								R.string.espresso_chooser_email_title);
						String emailAddress = email.getText().toString();
						// ACTION_SENDTO with a mailto Uri limits the chooser to apps that handle
						// email. The same address is also put in EXTRA_EMAIL.
						Intent selectorIntent = new Intent(
								Intent.ACTION_SENDTO, Uri.fromParts("mailto",
										emailAddress, null));
						// Refers to the same object as selectorIntent, so the extras below are
						// added to the mailto intent.
						Intent intent = selectorIntent;
						intent.putExtra(Intent.EXTRA_EMAIL,
								new String[] { emailAddress });
						intent.putExtra(Intent.EXTRA_SUBJECT, subject);
						intent.putExtra(Intent.EXTRA_TEXT, text);
						// Wraps the intent in a chooser titled by espresso_chooser_email_title, so
						// the user picks the mail app every time.
						activity.startActivity(Intent.createChooser(intent,
								title));
					}
				});
				return view;
			}
		};

		// setView with the inflate listener replaces the setViewResourceId call used by the other
		// builders.
		return new DialogView$Builder(activity)
				.setMessage(message)
				.setTag(DIALOG_NO_CHANNELS_AVAILABLE_TAG)
				.setTitle(R.string.espresso_dialog_title_no_channels_available)
				.setView(R.layout.support_dialog, onInflateListener)
				.onDismissListener(listener)
				.onPositiveButton(R.string.espresso_dialog_no_channels_back,
						listener);
	}

	public static DialogView$Builder newNoProvidersDialogBuilder(
			Activity activity, DialogView$Listener listener) {
		return new DialogView$Builder(activity)
				.setMessage(R.string.espresso_dialog_message_no_providers)
				.setTag(DIALOG_NO_PROVIDERS_TAG)
				.setTitle(R.string.espresso_dialog_title_no_providers)
				.setViewResourceId(R.layout.espresso_dialog)
				.onDismissListener(listener)
				.onPositiveButton(android.R.string.ok, listener);
	}

	public static DialogView$Builder newReturnFromRemoteSetupDialogBuilder(
			Activity activity, DialogView$Listener listener) {
		// Unlike the other builders, this one sets no view resource id. It has only an OK button.
		return new DialogView$Builder(activity)
				.setMessage(
						R.string.espresso_dialog_message_return_from_remote_setup)
				.setTag(DIALOG_TAG_RETURN_FROM_REMOTE_SETUP)
				.setTitle(
						R.string.espresso_dialog_title_return_from_remote_setup)
				.onDismissListener(listener)
				.onPositiveButton(android.R.string.ok, listener);
	}

	public static DialogView newNoTrendsAvailableDialog(
			FragmentActivity activity, DialogView$Listener listener) {
		return Dialogs.instance().add(activity,
				newNoTrendsAvailableBuilder(activity, listener));
	}

	public static DialogView$Builder newNoTrendsAvailableBuilder(
			Activity activity, DialogView$Listener listener) {
		// Has both a platform Cancel and a platform OK button, each wired to the same listener.
		return new DialogView$Builder(activity).setMessage(
				R.string.espresso_dialog_message_no_trends)
				.setTag(DIALOG_NO_TRENDS_TAG)
				.setTitle(R.string.espresso_dialog_title_no_trends)
				.setViewResourceId(R.layout.espresso_dialog)
				.onDismissListener(listener)
				.onNegativeButton(android.R.string.cancel, listener)
				.onPositiveButton(android.R.string.ok, listener);
	}

	public static DialogView newSnsLoginErrorDialog(
			FragmentActivity activity, DialogView$Listener listener) {
		return Dialogs.instance().add(activity,
				newSnsLoginErrorDialogBuilder(activity, listener));
	}

	public static DialogView$Builder newSnsLoginErrorDialogBuilder(
			Activity activity, DialogView$Listener listener) {
		return new DialogView$Builder(activity).setMessage(
				R.string.espresso_dialog_message_sns_login_error)
				.setTag(DIALOG_SNS_LOGIN_ERROR_TAG)
				.setTitle(R.string.espresso_dialog_title_no_sns_login)
				.setViewResourceId(R.layout.espresso_dialog)
				.onDismissListener(listener)
				.onPositiveButton(android.R.string.ok, listener);
	}

	public static DialogView newSnsTokenExpiredDialog(
			FragmentActivity activity, DialogView$Listener listener, String networkName) {
		// Replaces a null or empty name with a default before building.
		// newSnsTokenExpiredDialogBuilder does no such check when called directly.
		if (StringUtils.isEmpty(networkName)) {
			networkName = "Social Network";
		}
		return Dialogs.instance().add(activity,
				newSnsTokenExpiredDialogBuilder(activity, listener, networkName));
	}

	public static DialogView$Builder newSnsTokenExpiredDialogBuilder(
			Activity activity, DialogView$Listener listener, String networkName) {
		// The message resource is parsed with Html.fromHtml, so markup in that string is rendered
		// instead of shown as text. The title is the network name, a space, then the title
		// resource. For example, "Social Network" plus a resource text T gives "Social Network T".
		return new DialogView$Builder(activity)
				.setMessage(
						Html.fromHtml(activity
								.getString(R.string.espresso_dialog_message_sns_token_expired)))
				.setTag(DIALOG_SNS_TOKEN_EXPIRED_TAG)
				.setTitle(
						networkName
								+ " "
								+ activity
										.getString(R.string.espresso_dialog_title_sns_token_expired))
				.setViewResourceId(R.layout.espresso_dialog)
				.onDismissListener(listener)
				.onNegativeButton(R.string.espresso_dialog_cancel, listener)
				.onPositiveButton(R.string.espresso_dialog_social_setting,
						listener);
	}
}
