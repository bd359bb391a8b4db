package ru.dalnedor.otf.core.model;

// Общая часть всех ответов сервера: пустое сообщение об ошибке означает успех

public class BaseResponse {

    public String errorMessage = "";
}
