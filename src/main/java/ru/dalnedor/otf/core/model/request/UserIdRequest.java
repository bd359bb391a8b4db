/*
 * Body carrying one user id; Gson omits the field when it is null.
 */
package ru.dalnedor.otf.core.model.request;

// Запрос по идентификатору пользователя

public class UserIdRequest {

    private final String userId;

    public UserIdRequest(String userId) {
        this.userId = userId;
    }
}
