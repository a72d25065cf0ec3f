/*
 * Collects the outcome of a notification or viewing query. It holds a status code that starts as
 * OK, optional text, availability and watched flags, a viewing status, and an ordered list of
 * named NotifyStatus entries. Callers add entries with addStatus and look them up by name.
 * applyHttpException turns a failed HTTP response into a status code, and SdpUrlBuilder writes its
 * results here through setStatusCode.
 */
package com.draratro.tvsideview.common.unr;

import com.draratro.tvsideview.common.ircc.StatusCode;
import com.draratro.tvsideview.common.unr.cers.NotifyStatus;
import com.draratro.tvsideview.common.unr.cers.ViewingStatus;
import com.draratro.txp.http.HttpException;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class NotificationStatus implements Cloneable {

    public static final String TAG = "d";

    public List<NotifyStatus> statuses = new ArrayList<NotifyStatus>();
    public StatusCode statusCode = StatusCode.OK;
    public String statusText;
    public boolean available;
    public boolean watched;
    public ViewingStatus viewingStatus;

    /**
     * Null arguments are ignored, so entries added this way are never null when the lookups call
     * getStatusName on them.
     */
    public void addStatus(NotifyStatus status) {
        if (status == null) {
            return;
        }
        statuses.add(status);
    }

    @Override
    public NotificationStatus clone() {
        try {
            return (NotificationStatus)super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    public StatusCode getStatusCode() {
        return statusCode;
    }

    public String getStatusText() {
        return statusText;
    }

    /**
     * Linear scan that returns the first entry whose name equals statusName, or null; when names
     * repeat, later entries with that name are never returned.
     */
    public NotifyStatus findStatus(NotifyStatus.StatusName statusName) {
        for (NotifyStatus status : statuses) {
            if (status.getStatusName().equals(statusName)) {
                return status;
            }
        }
        return null;
    }

    public List<NotifyStatus> getStatuses() {
        return statuses;
    }

    /**
     * The same first-match scan as findStatus, but it returns the entry's value; it returns null
     * when no entry has that name.
     */
    public String getStatusValue(NotifyStatus.StatusName statusName) {
        for (NotifyStatus status : statuses) {
            if (status.getStatusName().equals(statusName)) {
                return status.getValue();
            }
        }
        return null;
    }

    public ViewingStatus getViewingStatus() {
        return viewingStatus;
    }

    public boolean isAvailable() {
        return available;
    }

    public boolean isWatched() {
        return watched;
    }

    public void setStatusCode(StatusCode statusCode) {
        this.statusCode = statusCode;
    }

    // Maps the HTTP failure response onto a status code
    public void applyHttpException(HttpException httpException) {
        Objects.toString(httpException.getResponse());
        // RequestTimeout and InternalServerError both become ServerError, and NetworkError and
        // SocketTimeoutError both become NetworkError. Any response not listed becomes
        // ApplicationException, and an OK response resets the code to OK.
        switch (httpException.getResponse()) {
            case OK:
                setStatusCode(StatusCode.OK);
                break;
            case Forbidden:
                setStatusCode(StatusCode.Forbidden);
                break;
            case NotAcceptable:
                setStatusCode(StatusCode.NotAcceptable);
                break;
            case RequestTimeout:
            case InternalServerError:
                setStatusCode(StatusCode.ServerError);
                break;
            case ServiceUnavailable:
                setStatusCode(StatusCode.UnavailableError);
                break;
            case NetworkError:
            case SocketTimeoutError:
                setStatusCode(StatusCode.NetworkError);
                break;
            case Unauthorized:
                setStatusCode(StatusCode.Unauthorized);
                break;
            default:
                setStatusCode(StatusCode.ApplicationException);
                break;
        }
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public void setWatched(boolean watched) {
        this.watched = watched;
    }

    public void setViewingStatus(ViewingStatus viewingStatus) {
        this.viewingStatus = viewingStatus;
    }
}
