/*
 * Server answer listing the available languages as strings; the list is null when the JSON lacks
 * it.
 */
package ru.dalnedor.otf.core.model.response;

import java.util.List;

import ru.dalnedor.otf.core.model.BaseResponse;

// Локализация: доступные языки

public class LocalizationResponse extends BaseResponse {

    private List<String> languages;

    public List<String> getLanguages() {
        return languages;
    }
}
