package ru.dalnedor.otf.core.model;

// Группа модификаторов

public class ModifierGroup {
}
