package ru.dalnedor.otf.core.model;

// Конструктор

public class ConstructorItem {
}
