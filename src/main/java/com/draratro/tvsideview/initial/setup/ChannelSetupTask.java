/*
 * Runs one ChannelSetupLoader pass in AsyncTask's background step, wrapped in an optional
 * non-cancelable progress dialog. When setParams has supplied a non-empty area, provider id and
 * provider name, the given provider is applied directly as a country setting. Otherwise the loader
 * discovers providers itself. setParams must be called before execute for its values to be seen.
 */
package com.draratro.tvsideview.initial.setup;

import app.dialog.ProgressDialog2;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.draratro.tvsideview.R;
import com.draratro.txp.csx.dradatec.MetaGetServiceProvider;

import java.util.List;

import javax.validation.constraints.NotNull;

public class ChannelSetupTask extends AsyncTask<Void, Void, Void> {

	/**
	 * Set only by onPreExecute; stays null when no dialog was shown.
	 */
	public ProgressDialog2 progressDialog;
	public final boolean showProgress;
	public final Activity activity;
	public final ChannelSetupLoader loader;

	/**
	 * Filled by setParams; any empty one of the three strings makes doInBackground discover
	 * providers instead.
	 */
	public String areaId;
	public String providerId;
	public String providerName;
	public List<MetaGetServiceProvider.DradaTecServiceProvider> serviceProviders;

	public ChannelSetupTask(@NotNull Activity activity, boolean showProgress, ChannelSetupLoader.SetupLoaderListener listener) {
		this.activity = activity;
		this.showProgress = showProgress;
		this.loader = new ChannelSetupLoader(activity, listener);
    }

    public void setParams(String areaId, String providerId, String providerName, List<MetaGetServiceProvider.DradaTecServiceProvider> serviceProviders) {
		this.areaId = areaId;
		this.providerId = providerId;
		this.providerName = providerName;
		this.serviceProviders = serviceProviders;
    }

	@Override
	public Void doInBackground(Void... params) {
		// Passing true here marks the run as a country setting, unlike fetchServiceProviders,
		// which passes false.
		if (TextUtils.isEmpty(areaId) || TextUtils.isEmpty(providerId) || TextUtils.isEmpty(providerName)) {
			loader.fetchServiceProviders();
		} else {
			loader.applyChannelSetup(areaId, serviceProviders, providerId, providerName, true);
		}
		return null;

	}

	@Override
	public void onPostExecute(Void result) {
		super.onPostExecute(result);

		// The dialog is non-null only if onPreExecute, the only place it is created, showed it. A
		// destroyed activity has already lost the dialog's window, and dismissing then throws.
		if (progressDialog != null && !activity.isDestroyed()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onPreExecute() {
		super.onPreExecute();

		// No dialog is created for a null or finishing activity, so onPostExecute then finds
		// nothing to dismiss.
		if (showProgress && activity != null && !activity.isFinishing()) {
			progressDialog = new ProgressDialog2(activity);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage(activity.getString(R.string.channel_setup_progress));
			progressDialog.show();
		}
	}
}
