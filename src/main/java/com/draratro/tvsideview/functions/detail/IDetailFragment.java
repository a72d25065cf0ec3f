/*
 * Contract for fragments hosted by the detail activity: each reports a group type, whose name
 * labels its back-stack entry when it is added.
 */
package com.draratro.tvsideview.functions.detail;

public interface IDetailFragment {

    public enum DetailGroupType {

        Contents,
        Social,
        CSS,
        LETS_WATCH;

        public static DetailGroupType[] allGroupTypes() {
            return new DetailGroupType[] {Contents, Social, CSS, LETS_WATCH};
        }
    }

    public DetailGroupType getDetailGroupType();
}
