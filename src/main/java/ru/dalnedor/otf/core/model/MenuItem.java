package ru.dalnedor.otf.core.model;

// Пункт меню

public class MenuItem {
}
