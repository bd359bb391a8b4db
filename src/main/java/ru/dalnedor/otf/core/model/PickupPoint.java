package ru.dalnedor.otf.core.model;

// Точка самовывоза

public class PickupPoint {
}
