package com.valneto.partner.models;

/**
 * One alert of the driver as /alerts_list gives it. Flags: 0 new scheduled ride, 1 scheduled ride
 * changed, 2 favourite, 3 admin message. Schedule alerts (0 and 1) carry their ride's pickup time,
 * other alerts an empty one.
 */
public class Alerts {
    long id;
    int flag;
    String subject;
    String message;
    String createdAt;
    String pickupTime;

    public Alerts(long id, int flag, String subject, String message, String createdAt, String pickupTime) {
        this.id = id;
        this.flag = flag;
        this.subject = subject;
        this.message = message;
        this.createdAt = createdAt;
        this.pickupTime = pickupTime;
    }

    public long getId() {
        return id;
    }

    public int getFlag() {
        return flag;
    }

    public String getSubject() {
        return subject;
    }

    public String getMessage() {
        return message;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getPickupTime() {
        return pickupTime;
    }
}
