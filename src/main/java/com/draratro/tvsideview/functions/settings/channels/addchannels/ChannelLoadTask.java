/*
 * Fetches the channels receivable in one area on an AsyncTask worker thread and hands them to a
 * ChannelLoadListener, optionally showing a progress dialog meanwhile. The channel list is
 * delivered from doInBackground first. The result code follows on the UI thread from
 * onPostExecute, unless the activity is finishing or the task was cancelled.
 */
package com.draratro.tvsideview.functions.settings.channels.addchannels;

import app.dialog.ProgressDialog;

import android.app.Activity;
import android.os.AsyncTask;

import com.draratro.txp.csx.dradatec.MetaGetAribArea.AribArea;
import com.draratro.txp.csx.dradatec.Response.ResultCode;
import com.draratro.txp.data.channel.EpgChannel;
import com.draratro.txp.data.epg.EpgNetworkManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 地域から受信可能なチャンネル一覧を取得して返す処理
 */
public class ChannelLoadTask extends AsyncTask<Void, Void, ResultCode> {
    public final ChannelLoadListener listener;
    public final Activity activity;
    public final boolean showProgress;
    public final AribArea area;
    public ProgressDialog progressDialog;

    public interface ChannelLoadListener {
        public void onChannelsLoaded(List<EpgChannel> channels);

        public void onLoadComplete(ResultCode result);
    }

    public ChannelLoadTask(final Activity activity, AribArea area, ChannelLoadListener listener, boolean showProgress) {
        this.activity = activity;
        this.listener = listener;
        this.showProgress = showProgress;
        this.area = area;
    }

    @Override
    public ResultCode doInBackground(Void... args) {
        ResultCode result = null;
        List<EpgChannel> allChannels = new ArrayList<EpgChannel>();
        result = loadChannels(allChannels);
        // Called on the worker thread even when nothing was loaded, so the listener receives a
        // list, possibly empty, before onLoadComplete.
        listener.onChannelsLoaded(allChannels);
        return result;
    }

    public ResultCode loadChannels(List<EpgChannel> channels) {
        if (area == null) {
            // A null area yields no channels and a null result code instead of an error.
            return null;
        }

        // 引数は地域ID
        channels.addAll(EpgNetworkManager.getInstance().getChannelListForJpAribTerr(String.valueOf(area.id), null));
        // The area id is converted to a string and passed as the region argument; the second
        // argument is null.
        return ResultCode.OK;
    }


    @Override
    public void onPostExecute(ResultCode result) {
        super.onPostExecute(result);

        // No result is reported once the activity is finishing or the task was cancelled; the
        // progress dialog is dismissed only on the path that reports.
        if ((activity == null) || (activity.isFinishing()) || (isCancelled())) {
            return;
        }

        if ((progressDialog != null) && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        listener.onLoadComplete(result);
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();

        if (isCancelled() || !showProgress) {
            return;
        }

        // Built lazily on the UI thread with the activity as its context, and only when
        // showProgress is set.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }

        progressDialog.show();
    }

}
