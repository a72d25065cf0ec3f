/*
 * Groups two enums for notification logging. NotificationType carries ids "10" and "11", and
 * ActionType carries "0" and "1". Each getAll returns a new array in declaration order.
 */
package com.draratro.tvsideview.common.activitylog;

/**
  * Notificationアクション関連のEnum
 */
public class NotificationAction {

    public enum NotificationType {

        update("10"),
        popular("11");

        /**
         * Package-visible and not final, so code in the same package can reassign it on the shared
         * constant.
         */
        String type;

        private NotificationType(String type) {
            this.type = type;
        }

        public static NotificationType[] getAll() {
            return  new NotificationType[]{
                    update,
                    popular
            };
        }
    }

    public enum ActionType {

        send("0"),
        click("1");

        String type;

        private ActionType(String type) {
            this.type = type;
        }

        public static ActionType[] getAll() {
            return  new ActionType[]{
                    send,
                    click
            };
        }
    }
}
