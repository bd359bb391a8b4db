package ru.dalnedor.otf.core.model;

// Модификатор

public class Modifier {
}
