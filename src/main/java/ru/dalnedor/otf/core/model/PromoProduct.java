package ru.dalnedor.otf.core.model;

// Товар с промокодом

public class PromoProduct {
}
