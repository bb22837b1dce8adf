package com.valneto.partner.models;

import java.util.Date;

/**
 * One scheduled ride as the schedule tab lists it. date is the pickup time as text, currentDate
 * the same instant as a Date, used to pick the rides of one day.
 */
public class ScheduleData {
    int scheduleId;
    String date;
    String dropLocation, pickupLocation;
    int carType, status;
    Date currentDate;
    String userName;

    public ScheduleData(int scheduleId, String date, String dropLocation, String pickupLocation, int carType, int status, Date currentDate, String userName) {
        this.scheduleId = scheduleId;
        this.date = date;
        this.dropLocation = dropLocation;
        this.pickupLocation = pickupLocation;
        this.carType = carType;
        this.status = status;
        this.currentDate = currentDate;
        this.userName = userName;
    }

    public int getScheduleId() {
        return scheduleId;
    }

    public String getDate() {
        return date;
    }

    public String getDropLocation() {
        return dropLocation;
    }

    public String getPickupLocation() {
        return pickupLocation;
    }

    public int getCarType() {
        return carType;
    }

    public int getStatus() {
        return status;
    }

    public Date getCurrentDate() {
        return currentDate;
    }

    public String getUserName() {
        return userName;
    }
}
