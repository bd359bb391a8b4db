package ru.dalnedor.otf.core.model.response;

import ru.dalnedor.otf.core.model.ListResponse;
import ru.dalnedor.otf.core.model.PickupPoint;

// Точки самовывоза

public class PickupPointsResponse extends ListResponse<PickupPoint> {
}
