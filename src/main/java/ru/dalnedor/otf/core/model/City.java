/*
 * City record filled by Gson. Fields absent from the JSON keep Java defaults, so id reads 0,
 * disabled reads false, and name and restaurants are null.
 */
package ru.dalnedor.otf.core.model;

import java.util.List;

// Город с его ресторанами

public class City {

    private int id;
    private String name;
    private List<Restaurant> restaurants;
    private boolean disabled;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Restaurant> getRestaurants() {
        return restaurants;
    }

    public boolean isDisabled() {
        return disabled;
    }
}
