/*
 * Stores the available languages as one JSON string in the localization preferences file and
 * parses it back with Gson.
 */
package ru.dalnedor.otf.core.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.core.model.response.LocalizationResponse;

// Сохраненная локализация: список доступных языков

public class LocalizationPrefs {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("localization", Context.MODE_PRIVATE);
    }

    public static void saveLocalization(Context context, LocalizationResponse localization) {
        prefs(context).edit().putString("languages", new Gson().toJson(localization.getLanguages())).apply();
    }

    public static List<String> getLanguages(Context context) {
        // If nothing was saved, the stored string is null, which Gson parses to null. A null list
        // saved earlier was written as the text null, which also parses to null. Both cases return
        // an empty list.
        List<String> list = new Gson().fromJson(prefs(context).getString("languages", null), new TypeToken<ArrayList<String>>() {}.getType());
        return list != null ? list : new ArrayList<>();
    }
}
