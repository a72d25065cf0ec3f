/*
 * Callback that receives the group summaries once they have been fetched.
 */
package app.callback2;

import app.service.model.ServiceSummary;

import app.callbacks.Callback2;

public interface GroupArrayListener extends Callback2 {
    void onGroupsReceived(ServiceSummary [] groups);
}
