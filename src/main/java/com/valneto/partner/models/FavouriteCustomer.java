package com.valneto.partner.models;

/**
 * A customer the driver has as a favourite: name and image URL.
 */
public class FavouriteCustomer {
    String name;
    String image;

    public FavouriteCustomer(String name, String image) {
        this.name = name;
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
}
