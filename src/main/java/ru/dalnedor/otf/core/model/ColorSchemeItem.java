package ru.dalnedor.otf.core.model;

// Цвет цветовой схемы: название элемента и цвет в виде #RRGGBB

public class ColorSchemeItem {

    private String name;
    private String color;

    public String getName() {
        return name;
    }

    public String getColor() {
        return color;
    }
}
