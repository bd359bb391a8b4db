package ru.dalnedor.otf.core.model.response;

import ru.dalnedor.otf.core.model.ListResponse;
import ru.dalnedor.otf.core.model.Modifier;

// Модификаторы

public class ModifiersResponse extends ListResponse<Modifier> {
}
