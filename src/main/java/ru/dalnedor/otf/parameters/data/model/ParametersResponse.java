/*
 * Server parameters that SessionPrefs.saveParameters copies into the session preferences; a flag
 * absent from the JSON reads as false.
 */
package ru.dalnedor.otf.parameters.data.model;

import ru.dalnedor.otf.core.model.BaseResponse;

// Параметры приложения

public class ParametersResponse extends BaseResponse {

    private boolean requestLocation;                                // определять город по местоположению
    private boolean showProgress;                                   // показывать круг загрузки

    public boolean isRequestLocation() {
        return requestLocation;
    }

    public boolean isShowProgress() {
        return showProgress;
    }
}
