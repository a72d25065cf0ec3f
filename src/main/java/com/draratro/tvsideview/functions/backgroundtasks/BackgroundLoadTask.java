/*
 * Fetches the policy configuration on a background thread in doInBackground and keeps it in
 * fetchedConfig. Then, on the main thread in onPostExecute, it passes that text and the stored
 * callback to the PolicyConfig singleton.
 */
package com.draratro.tvsideview.functions.backgroundtasks;

import android.content.Context;
import android.os.AsyncTask;

import app.policy.ConfigFetcher;
import app.policy.PolicyConfig;

public class BackgroundLoadTask extends AsyncTask<Void, Void, Void> {

    public String fetchedConfig;

    public Context context;

    public PolicyConfig.UpdateCallback updateCallback;

    public BackgroundLoadTask(Context context, PolicyConfig.UpdateCallback updateCallback) {
        this.context = context;
        this.updateCallback = updateCallback;
    }

    @Override
    public Void doInBackground(Void... voidArr) {
        this.fetchedConfig = ConfigFetcher.fetchConfig(this.context);
        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        super.onPostExecute(result);
        // AsyncTask runs this only after doInBackground returns, so fetchedConfig has already been
        // written.
        PolicyConfig.getInstance().applyServerConfig(this.fetchedConfig, this.updateCallback);
    }
}
