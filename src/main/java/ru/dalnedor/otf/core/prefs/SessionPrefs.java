/*
 * Reads session flags from the session preferences file and writes the two server parameters
 * there. Every getter defaults to false, so a fresh install reports no session, no guest session,
 * no delivery mode, no address cleanup, and no location request or progress indicator.
 */
package ru.dalnedor.otf.core.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import ru.dalnedor.otf.parameters.data.model.ParametersResponse;

// Сохраненное состояние сессии и параметры приложения

public class SessionPrefs {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("session", Context.MODE_PRIVATE);
    }

    public static boolean hasSession(Context context) {
        return prefs(context).getBoolean("has_session", false);
    }

    public static boolean hasGuestSession(Context context) {
        return prefs(context).getBoolean("has_guest_session", false);
    }

    public static boolean isDeliveryMode(Context context) {
        return prefs(context).getBoolean("delivery_mode", false);
    }

    public static boolean needsAddressCleanup(Context context) {
        return prefs(context).getBoolean("needs_address_cleanup", false);
    }

    /**
     * Writes both flags in one editor so they land together; apply updates memory at once and
     * writes to disk later.
     */
    public static void saveParameters(Context context, ParametersResponse parameters) {
        prefs(context).edit()
                .putBoolean("request_location", parameters.isRequestLocation())
                .putBoolean("show_progress", parameters.isShowProgress())
                .apply();
    }

    public static boolean shouldRequestLocation(Context context) {
        return prefs(context).getBoolean("request_location", false);
    }

    public static boolean shouldShowProgress(Context context) {
        return prefs(context).getBoolean("show_progress", false);
    }
}
