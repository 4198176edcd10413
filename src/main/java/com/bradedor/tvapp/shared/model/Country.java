/*
 * Data holder for one country from the countries answer. Gson fills the fields, and the getters
 * only read them.
 */
package com.bradedor.tvapp.shared.model;

public class Country {

    private String name;
    private int categoryId;
    private String logoImage;

    public String getName() {
        return name;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getLogoImage() {
        return logoImage;
    }
}
