package ru.dalnedor.otf.core.model.request;

// Запрос без параметров

public class EmptyRequest {
}
