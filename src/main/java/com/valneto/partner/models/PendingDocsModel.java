package com.valneto.partner.models;

/**
 * One document type still to be uploaded in pre-registration, as listed by the server.
 */
public class PendingDocsModel {
    String doc_id;
    String doc_name;
    String doc_type;

    public String getDoc_id() {
        return doc_id;
    }

    public void setDoc_id(String doc_id) {
        this.doc_id = doc_id;
    }

    public String getDoc_name() {
        return doc_name;
    }

    public void setDoc_name(String doc_name) {
        this.doc_name = doc_name;
    }

    public void setDoc_type(String doc_type) {
        this.doc_type = doc_type;
    }
}
