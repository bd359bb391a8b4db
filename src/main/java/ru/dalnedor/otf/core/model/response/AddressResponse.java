package ru.dalnedor.otf.core.model.response;

import ru.dalnedor.otf.core.model.ListResponse;
import ru.dalnedor.otf.core.model.UserAddress;

// Адреса пользователя

public class AddressResponse extends ListResponse<UserAddress> {
}
