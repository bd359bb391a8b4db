/*
 * Restaurant record with a numeric id and a name, both filled by Gson.
 */
package ru.dalnedor.otf.core.model;

// Ресторан

public class Restaurant {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
