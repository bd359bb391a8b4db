package ru.dalnedor.otf.core;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.graphics.ColorUtils;

import retrofit2.Response;

import ru.dalnedor.otf.core.model.BaseResponse;

// Проверка ответов сервера

public class ResponseChecker {

    // Ответ принят, если запрос успешен и сервер не вернул сообщение об ошибке

    public static boolean checkResponse(Context context, Response<? extends BaseResponse> response, boolean showError) {
        String message;
        if (!response.isSuccessful() || response.body() == null) {
            message = "Ошибка сервера: " + response.code();
        } else if (!TextUtils.isEmpty(response.body().errorMessage)) {
            message = response.body().errorMessage;
        } else {
            return true;
        }
        if (showError) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
        return false;
    }

    // Темный цвет - с яркостью меньше половины

    public static boolean isDarkColor(int color) {
        return ColorUtils.calculateLuminance(color) < 0.5;
    }
}
