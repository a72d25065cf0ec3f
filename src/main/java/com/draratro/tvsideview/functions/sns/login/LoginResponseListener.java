package com.draratro.tvsideview.functions.sns.login;

/**
 * Told the response a login page handed over (JSListener).
 */
interface LoginResponseListener {
    void onResponse(String responseParameter);
}
