/*
 * Groups the customer name, image, user and engagement ids, the amount to pay, and the payment and
 * defaulter flags for one ride. Every field is public and set by the constructor.
 */
package com.valneto.partner.models;

/**
 * Stores a part of current engagement information required for display at End Ride Mode
 */
public class EndRideCustomerInfo {
    public String name,image,userId,engagementId;
    public double toPay;
    public int isPaymentSucessfull;
    public int paymentMethod;
    public int defaulterFlag;
    /**
     * Argument order differs from field order: engagementId is fourth, before toPay, but is
     * assigned last.
     */
    public EndRideCustomerInfo(String name, String image,String userId,String engagementId, double toPay, int isPaymentSucessful, int paymentMethod, int defaulterFlag)
    {
        this.name = name;
        this.image = image;
        this.userId = userId;
        this.toPay = toPay;
        this.isPaymentSucessfull = isPaymentSucessful;
        this.paymentMethod = paymentMethod;
        this.defaulterFlag = defaulterFlag;
        this.engagementId = engagementId;
    }
}
