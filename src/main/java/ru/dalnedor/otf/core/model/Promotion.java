/*
 * Promotion record whose only field, an image URL, Gson fills.
 */
package ru.dalnedor.otf.core.model;

// Акция

public class Promotion {

    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }
}
