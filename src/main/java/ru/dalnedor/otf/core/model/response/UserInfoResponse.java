/*
 * One user's profile as the server sends it. Every field, birthday and bonus balance included, is
 * kept as a string, so nothing is parsed or checked here. The getters return the raw values, and a
 * field absent from the JSON is null.
 */
package ru.dalnedor.otf.core.model.response;

import ru.dalnedor.otf.core.model.BaseResponse;

// Данные пользователя

public class UserInfoResponse extends BaseResponse {

    private String name;
    private String lastName;
    private String phone;
    private String email;
    private String birthday;
    private String gender;
    private String cardNumber;
    private String bonusBalance;

    public String getName() {
        return name;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getGender() {
        return gender;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getBonusBalance() {
        return bonusBalance;
    }
}
