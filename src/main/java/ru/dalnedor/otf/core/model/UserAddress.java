package ru.dalnedor.otf.core.model;

// Адрес пользователя; у адреса, не сохраненного на сервере, нет идентификатора

public class UserAddress {

    private String id;

    public String getId() {
        return id;
    }
}
