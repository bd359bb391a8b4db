/*
 * Splash image URLs parsed by Gson. A URL missing from the JSON comes back null, whereas UserPrefs
 * returns an empty string for one never saved.
 */
package ru.dalnedor.otf.core.model.response;

import ru.dalnedor.otf.core.model.BaseResponse;

// Изображения экрана загрузки: общее, либо верхнее и нижнее

public class SplashResponse extends BaseResponse {

    private String splashUrl;
    private String topImageUrl;
    private String bottomImageUrl;

    public String getSplashUrl() {
        return splashUrl;
    }

    public String getTopImageUrl() {
        return topImageUrl;
    }

    public String getBottomImageUrl() {
        return bottomImageUrl;
    }
}
