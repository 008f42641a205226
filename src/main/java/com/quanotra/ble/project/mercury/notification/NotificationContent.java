package com.quanotra.ble.project.mercury.notification;

import java.util.Date;

/**
 * A phone notification to forward to the device.
 */
public class NotificationContent {
    public int uid;
    public Date date;
    public CategoryId category;
    public String appId;
    public String title;
    public String message;
}
