package com.draratro.tvsideview.functions.watchnow.ui;

import android.os.Bundle;

public interface PresenterCallbacks {
    public void onDetach();
    /**
     * Presenter declares the same method, so an implementer of both provides one body.
     */
    public void onSaveInstanceState(Bundle outState);
    public void onCleanup();
    /**
     * A ServiceHelper result (requestId, responseCode) that the launcher passes on while the
     * keyword function is showing.
     */
    public void onServiceResult(Bundle result);
}
