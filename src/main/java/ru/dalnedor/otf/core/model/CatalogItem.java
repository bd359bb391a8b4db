/*
 * Catalog entry base type; Gson fills its image URL from JSON.
 */
package ru.dalnedor.otf.core.model;

// Элемент каталога

public class CatalogItem {

    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }
}
