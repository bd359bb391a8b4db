package ru.dalnedor.otf.core.model.response;

import ru.dalnedor.otf.core.model.ListResponse;
import ru.dalnedor.otf.core.model.MenuItem;

// Пункты меню

public class MenuItemsResponse extends ListResponse<MenuItem> {
}
