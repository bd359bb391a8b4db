package ru.dalnedor.otf.core.model.response;

import ru.dalnedor.otf.core.model.ListResponse;
import ru.dalnedor.otf.core.model.City;

// Города

public class CitiesResponse extends ListResponse<City> {
}
