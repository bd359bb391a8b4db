package ru.dalnedor.otf.core.model;

import java.util.List;

// Ответ сервера со списком элементов

public class ListResponse<T> extends BaseResponse {

    private List<T> items;

    public List<T> getItems() {
        return items;
    }
}
