package ru.dalnedor.otf.core.model.response;

import ru.dalnedor.otf.core.model.ListResponse;
import ru.dalnedor.otf.core.model.ColorSchemeItem;

// Цветовая схема

public class ColorSchemeResponse extends ListResponse<ColorSchemeItem> {
}
