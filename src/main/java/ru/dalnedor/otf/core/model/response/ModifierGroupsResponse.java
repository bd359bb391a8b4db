package ru.dalnedor.otf.core.model.response;

import ru.dalnedor.otf.core.model.ListResponse;
import ru.dalnedor.otf.core.model.ModifierGroup;

// Группы модификаторов

public class ModifierGroupsResponse extends ListResponse<ModifierGroup> {
}
