/*
 * Groups two callback contracts, one delivering a program detail and one a list of name-status
 * results, each with an integer error status.
 */
package com.draratro.tvsideview.common.scalar;

import app.model.ProgramDetail;
import model.NameStatus;

import java.util.List;

public class ScalarCallbacks {

    public interface DetailCallback {
        void onDetail(ProgramDetail program);
        void onError(int errorStatus);
    }

    public interface ListCallback {
        void onList(List<NameStatus> results);
        void onError(int errorStatus);
    }

}
