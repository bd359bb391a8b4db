package ru.dalnedor.otf.core.model.response;

import ru.dalnedor.otf.core.model.ListResponse;
import ru.dalnedor.otf.core.model.PromoProduct;

// Товары с промокодами

public class PromoProductsResponse extends ListResponse<PromoProduct> {
}
