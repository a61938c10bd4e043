/*
 * Response wrapper exposing the notifications array exactly as deserialized, possibly null.
 */
package com.belvaren.candyapps.entities;

public class GetNewsEntity extends BaseResponseEntity {

    private NotificationEntity[] notifications;


    public NotificationEntity[] getNotifications() {
        return notifications;
    }

}
