/*
 * Feed levels numbered from EMERGENCY at 0 to VERY_LOW at 5, so the number rises as the named
 * severity falls.
 */
package com.garvira.beanbag.app.Core.Business;

public enum NotificationFeedLevel {
    EMERGENCY(0),
    VERY_HIGH(1),
    HIGH(2),
    Medium(3),
    LOW(4),
    VERY_LOW(5);

    private final int notificationFeedLevel;

    NotificationFeedLevel(int id) {
        notificationFeedLevel = id;
    }

    public Integer getValue() {
        return notificationFeedLevel;
    }
}
