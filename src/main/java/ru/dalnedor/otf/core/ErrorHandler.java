/*
 * Reports a request failure by logging it with its stack trace and showing the same message in a
 * long toast.
 */
package ru.dalnedor.otf.core;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

// Показ ошибок запросов пользователю

public class ErrorHandler {

    public static void handle(Activity activity, Throwable throwable, String message) {
        Log.e("OTF_Error", message, throwable);
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }
}
