/*
 * Holds one fixed notification ID constant.
 */
package app.content2;

public class NotificationIds {

    public static final int NOTIFICATION_ID = 10001;
}
