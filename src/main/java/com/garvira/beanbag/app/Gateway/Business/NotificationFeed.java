/*
 * Plain data holder for one notification feed entry, with public, mutable fields.
 */
package com.garvira.beanbag.app.Gateway.Business;

public class NotificationFeed {
    public int id;
    public String title;
    public int type;
    public long time;
    public String description;
    public String action;
    public int level;
    public String imgUrl;
    public String imgTitle;
    public int gatewayId;

    public NotificationFeed() {

    }

    /**
     * Leaves imgUrl, imgTitle and gatewayId at their defaults of null, null and 0.
     */
    public NotificationFeed(int id, String title, int type, long time, String description, String action, int level) {
        this.id = id;
        this.title = title;
        this.type = type;
        this.time = time;
        this.description = description;
        this.action = action;
        this.level = level;
    }
}
