/*
 * Keeps the server's colors in the colors preferences file as ints keyed by element name, and
 * reads the background color back.
 */
package ru.dalnedor.otf.core.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import java.util.List;

import ru.dalnedor.otf.core.model.ColorSchemeItem;

// Сохраненная цветовая схема: цвет по названию элемента

public class ColorPrefs {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("colors", Context.MODE_PRIVATE);
    }

    public static void saveColorScheme(Context context, List<ColorSchemeItem> items) {
        SharedPreferences.Editor editor = prefs(context).edit();
        for (ColorSchemeItem item : items) {
            // parseColor throws IllegalArgumentException on an unknown color string; apply then
            // never runs, so nothing from the batch is saved. When a name repeats, the last color
            // wins.
            editor.putInt(item.getName(), Color.parseColor(item.getColor()));
        }
        editor.apply();
    }

    // До загрузки схемы фон белый

    public static int getBackgroundColor(Context context) {
        return prefs(context).getInt("background", Color.WHITE);
    }
}
