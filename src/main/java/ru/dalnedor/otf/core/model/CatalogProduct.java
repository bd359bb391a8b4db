package ru.dalnedor.otf.core.model;

// Товар каталога

public class CatalogProduct extends CatalogItem {
}
