/*
 * Collects value sets and key names for promotion logging. Result, ActionType and Placement each
 * carry a non-null lowercase string in a public final field. Their getAll methods return new
 * arrays in declaration order. Six key-name strings and an "unknown" fallback string sit alongside
 * them.
 */
package com.draratro.tvsideview.common.activitylog;

import androidx.annotation.NonNull;

/**
 * Promotion Action Log 用の定数群
 */
public final class Promotion {
    /** 未定義/未取得であることを表す文字列 */
    public static final String unknownValue = "unknown";

    /**
     * プロモーション結果を表すEnum
     */
    public enum Result {
        /**
         * Values are lowercase snake case, so ProcessCanceled carries "process_canceled".
         */
        Success("success"),

        ProcessCanceled("process_canceled"),

        SelectionCanceled("selection_canceled"),

        ConfirmationCanceled("confirmation_canceled"),

        NoTargetDevices("no_target_devices"),

        UnknownError("unknown_error");

        private Result(@NonNull String value) {
            this.value = value;
        }

        /**
         * Public and final, unlike the package-visible ids in the other enums, so code outside the
         * package can read the string directly.
         */
        @NonNull
        public final String value;

        /**
         * Returns all six results in declaration order, as a new array on each call.
         */
        public static Result[] getAll() {
            return  new Result[] {
                    Success,
                    ProcessCanceled,
                    SelectionCanceled,
                    ConfirmationCanceled,
                    NoTargetDevices,
                    UnknownError
            };
        }
    }

    /**
     * プロモーションに対してユーザがおこなったアクションを表すEnum
     */
    public enum ActionType {
        Impress("impress"),

        Choose("choose"),

        Launch("launch"),

        Link("link"),

        Close("close");

        private ActionType(@NonNull String value) {
            this.value = value;
        }

        @NonNull
        public final String value;

        /**
         * Returns all five action types in declaration order, as a new array on each call.
         */
        public static ActionType[] getAll() {
            return  new ActionType[] {
                    Impress,
                    Choose,
                    Launch,
                    Link,
                    Close
            };
        }
    }

    /**
     * プロモーションのUIの種別を表すEnum
     */
    public enum Placement {
        Banner("banner"),

        Dialog("dialog");

        private Placement(@NonNull String value) {
            this.value = value;
        }

        @NonNull
        public final String value;

        public static Placement[] getAll() {
            return  new Placement[] {
                    Banner,
                    Dialog
            };
        }
    }

    /**
     * Each key string is the camelCase form of its constant's name, for example placementKey is
     * "placement".
     */
    public static final String promotionIdKey = "promotionId";

    public static final String actionTypeKey = "actionType";

    public static final String placementKey = "placement";

    public static final String resultKey = "result";

    public static final String deviceTypeNameKey = "deviceTypeName";

    public static final String modelNameKey = "modelName";
}
