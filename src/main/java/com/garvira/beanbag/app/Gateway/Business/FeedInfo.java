package com.garvira.beanbag.app.Gateway.Business;

/**
 * One device's contribution to a notification feed entry: the device, when its characteristic
 * last changed, the override type (location based feeds) and the temperature direction
 * (-1 below, 1 above the schedule's target).
 */
public class FeedInfo {
    private int bbDeviceId;
    private long time;
    private int type;
    private int tempDiff;

    public FeedInfo() {

    }

    public int getBbDeviceId() {
        return bbDeviceId;
    }

    public void setBbDeviceId(int bbDeviceId) {
        this.bbDeviceId = bbDeviceId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTempDiff() {
        return tempDiff;
    }

    public void setTempDiff(int tempDiff) {
        this.tempDiff = tempDiff;
    }
}
