/*
 * Holds one document record: its name, expiry date, URL, and the dates it was added and verified,
 * all as plain strings with no parsing, plus a verification flag. The constructor fills most
 * fields once, and the getters and setters expose them individually. The attention note is never
 * set by the constructor, so it stays null until its setter runs.
 */
package com.valneto.partner.models;

public class Documents {
    String documentName;
    String expiryDate;
    String documentUrl;
    /**
     * Not assigned by the constructor, so getAttentionRequired returns null until
     * setAttentionRequired is called.
     */
    String attentionRequired;
    String dateAdded;
    String dateVerified;
    boolean isValid;
    /**
     * Boxed Integer: the constructor stores an int, but the setter accepts null, so getIsVerified
     * can return null, and unboxing that into an int would throw.
     */
    Integer isVerified;

    /**
     * Parameter order differs from field order: dateAdded comes before the int verified flag, and
     * dateVerified comes last.
     */
    public Documents(String documentName, String expiryDate, String documentUrl, String dateAdded, int verified, String dateVerified){
        this.documentName = documentName;
        this.expiryDate = expiryDate;
        this.documentUrl = documentUrl;
        this.dateAdded = dateAdded;
        this.dateVerified= dateVerified;
        this.isVerified = verified;
    }
    public String getDocumentName() {
        return documentName;
    }

    public void setDocumentName(String documentName) {
        this.documentName = documentName;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getDocumentUrl() {
        return documentUrl;
    }

    public void setDocumentUrl(String documentUrl) {
        this.documentUrl = documentUrl;
    }

    public String getAttentionRequired() {
        return attentionRequired;
    }

    public void setAttentionRequired(String attentionRequired) {
        this.attentionRequired = attentionRequired;
    }

    public String getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(String dateAdded) {
        this.dateAdded = dateAdded;
    }

    public String getDateVerified() {
        return dateVerified;
    }

    public void setDateVerified(String dateVerified) {
        this.dateVerified = dateVerified;
    }

    public Integer getIsVerified() {
        return isVerified;
    }

    public void setIsVerified(Integer isVerified) {
        this.isVerified = isVerified;
    }
}
