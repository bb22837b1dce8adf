/*
 * Holds one completed trip as shown to the driver: start, pickup and drop-off times, both
 * addresses, car type, session id, and a breakdown of fare, taxes, fees, toll, tip, discount and
 * earnings. A single long constructor sets every field, and plain getters and setters expose them.
 * Nothing is computed here, so totals and parts are stored exactly as the caller passes them. The
 * engagement id accessors read and write session_id, and the ride time and distance accessors use
 * camel-case names over underscore fields.
 */
package com.valneto.partner.models;

public class Trips {
    /**
     * Times are kept as strings exactly as given; nothing here parses, formats or orders them.
     */
    String startTime;
    String dropoffTime;
    String pickupTime;
    /**
     * ride_time and ride_distance are also strings, so any units or formatting come from the
     * caller.
     */
    String carType, destinationAddress, pickUpAddress,ride_time,ride_distance;
    /**
     * The fare parts are independent doubles. The class never sums them or checks that actualFare
     * matches distanceFare plus timeFare plus tax, fees and toll, so nothing here keeps them
     * consistent.
     */
    double actualFare, distanceFare, timeFare, salesTax,  driverServiceFee, tollAmount, tipPaid, paytoDriver, blackCarFund;
    /**
     * Exposed as the engagement id through getEngagementId and setEngagementId; there is no getter
     * named after session_id.
     */
    int session_id;
    /**
     * These are the last two constructor parameters and have their own accessors at the top of the
     * class.
     */
    double discount,driver_earnings;

    public double getDriver_earnings() {
        return driver_earnings;
    }

    public void setDriver_earnings(double driver_earnings) {
        this.driver_earnings = driver_earnings;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    /**
     * The parameters are positional, and their order does not follow field order: fare goes to
     * actualFare, destAddress to destinationAddress, origin to pickUpAddress and car_type to
     * carType. Because many neighbouring parameters share the type double or String, swapping two
     * of them still compiles and silently stores wrong values. For example, tipPaid and tollAmount
     * are adjacent doubles.
     */
    public Trips(String startTime,String dropoffTime,double fare,String destAddress,String origin,double blackCarFund, double salesTax,
                 String car_type, int session_id,String pickupTime,
                 double paytoDriver,double distanceFare,double timeFare,double tipPaid,double tollAmount, double driverServiceFee,String ride_time,String ride_distance,double driver_earnings,double discount)
    {
        this.startTime=startTime;
        this.dropoffTime = dropoffTime;
        this.actualFare=fare;
        this.destinationAddress = destAddress;
        this.pickUpAddress=origin;
        this.blackCarFund=blackCarFund;
        this.salesTax=salesTax;
        this.carType=car_type;
        this.session_id = session_id;
        this.pickupTime = pickupTime;
        this.paytoDriver = paytoDriver;
        this.distanceFare = distanceFare;
        this.timeFare = timeFare;
        this.tipPaid = tipPaid;
        this.tollAmount = tollAmount;
        this.driverServiceFee = driverServiceFee;
        this.ride_time = ride_time;
        this.ride_distance =ride_distance;
        this.driver_earnings=driver_earnings;
        this.discount=discount;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getDropoffTime() {
        return dropoffTime;
    }

    public void setDropoffTime(String dropoffTime) {
        this.dropoffTime = dropoffTime;
    }


    public double getSalesTax() {
        return salesTax;
    }

    public void setSalesTax(double salesTax) {
        this.salesTax = salesTax;
    }
    public String getDestinationAddress() {
        return destinationAddress;
    }

    public void setDestinationAddress(String destinationAddress) {
        this.destinationAddress = destinationAddress;
    }
    public String getPickUpAddress() {
        return pickUpAddress;
    }

    public void setPickUpAddress(String pickUpAddress) {
        this.pickUpAddress = pickUpAddress;
    }
    public double getBlackCarFund() {
        return blackCarFund;
    }

    public void setBlackCarFund(double blackCarFund) {
        this.blackCarFund = blackCarFund;
    }
    public String getPickupTime() {
        return pickupTime;
    }

    public void setPickupTime(String pickupTime) {
        this.pickupTime = pickupTime;
    }
    public double getActualFare() {
        return actualFare;
    }

    public void setActualFare(double actualFare) {
        this.actualFare = actualFare;
    }
    public String getCarType() {
        return carType;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }
    /**
     * Returns session_id, the same value the constructor received as session_id.
     */
    public int getEngagementId() {
        return session_id;
    }

    public void setEngagementId(int session_id) {
        this.session_id = session_id;
    }
    public double getPaytoDriver() {
        return paytoDriver;
    }

    public void setPaytoDriver(double paytoDriver) {
        this.paytoDriver = paytoDriver;
    }
    public double getDistanceFare() {
        return distanceFare;
    }

    public void setDistanceFare(double distanceFare) {
        this.distanceFare = distanceFare;
    }
    public double getTimeFare() {
        return timeFare;
    }

    public void setTimeFare(double timeFare) {
        this.timeFare = timeFare;
    }
    public double getTipPaid() {
        return tipPaid;
    }

    public void setTipPaid(double tipPaid) {
        this.tipPaid = tipPaid;
    }
    public double getTollAmount() {
        return tollAmount;
    }

    public void setTollAmount(double tollAmount) {
        this.tollAmount = tollAmount;
    }
    public double getDriverServiceFee() {
        return driverServiceFee;
    }

    public void setDriverServiceFee(double driverServiceFee) {
        this.driverServiceFee = driverServiceFee;
    }
    /**
     * Reads ride_time; the method names use camel case while the field uses an underscore.
     */
    public String getRideTime() {
        return ride_time;
    }

    public void setRideTime(String rideTime) {
        ride_time = rideTime;
    }
    public String getRideDistance() {
        return ride_distance;
    }

    /**
     * Writes ride_distance directly, with no unit conversion or validation.
     */
    public void setRideDistance(String rideDistance) {
        ride_distance = rideDistance;
    }
}
