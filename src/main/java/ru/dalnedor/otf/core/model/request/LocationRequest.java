/*
 * Body for the city-by-location request; Gson writes both coordinates as JSON strings, not
 * numbers.
 */
package ru.dalnedor.otf.core.model.request;

// Запрос города по координатам

public class LocationRequest {

    private final String latitude;
    private final String longitude;

    public LocationRequest(String latitude, String longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
