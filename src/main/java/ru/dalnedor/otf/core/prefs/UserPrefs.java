/*
 * Keeps user-related values in the user preferences file: splash image URLs, chosen city and
 * restaurant, user id, address list and profile fields. Strings go through the private save
 * helper, while ints and the list use their own editors. Every write uses apply, so the value can
 * be read at once while the disk write happens later. Each call opens its own edit, so saving a
 * city id and a city name makes two separate writes.
 */
package ru.dalnedor.otf.core.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.core.model.UserAddress;

// Сохраненные данные пользователя: город, ресторан, адреса, профиль, изображения сплэша

public class UserPrefs {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    private static void save(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    // Изображения экрана загрузки

    public static String getSplashUrl(Context context) {
        // A URL that was never set reads as an empty string rather than null.
        return prefs(context).getString("splash_url", "");
    }

    public static String getTopImageUrl(Context context) {
        return prefs(context).getString("top_image_url", "");
    }

    public static String getBottomImageUrl(Context context) {
        return prefs(context).getString("bottom_image_url", "");
    }

    /**
     * The public savers take the value first and the context last, the reverse of save;
     * saveAddresses is the exception.
     */
    public static void saveSplashUrl(String url, Context context) {
        save(context, "splash_url", url);
    }

    public static void saveTopImageUrl(String url, Context context) {
        save(context, "top_image_url", url);
    }

    public static void saveBottomImageUrl(String url, Context context) {
        save(context, "bottom_image_url", url);
    }

    // Город и ресторан

    public static int getCityId(Context context) {
        // -1 marks that no city is chosen, and isCitySelected relies on it, so a city whose id is
        // -1 would read as unselected.
        return prefs(context).getInt("city_id", -1);
    }

    public static void saveCityId(int id, Context context) {
        prefs(context).edit().putInt("city_id", id).apply();
    }

    public static void saveCityName(String name, Context context) {
        save(context, "city_name", name);
    }

    public static boolean isCitySelected(Context context) {
        return getCityId(context) != -1;
    }

    public static void saveRestaurantId(int id, Context context) {
        prefs(context).edit().putInt("restaurant_id", id).apply();
    }

    // Пользователь и его адреса

    public static String getUserId(Context context) {
        // Defaults to null; clearUserId removes the key, so this returns null again afterwards.
        return prefs(context).getString("user_id", null);
    }

    public static void clearUserId(Context context) {
        prefs(context).edit().remove("user_id").apply();
    }

    public static boolean isAddressSelected(Context context) {
        return prefs(context).getBoolean("address_selected", false);
    }

    public static void saveAddresses(Context context, List<UserAddress> addresses) {
        // The whole list is serialized to one JSON string, replacing any earlier list.
        save(context, "addresses", new Gson().toJson(addresses));
    }

    public static List<UserAddress> getAddresses(Context context) {
        // A missing key gives an empty list; an entry stored as {} becomes a UserAddress whose id
        // is null.
        List<UserAddress> list = new Gson().fromJson(prefs(context).getString("addresses", null), new TypeToken<ArrayList<UserAddress>>() {}.getType());
        return list != null ? list : new ArrayList<>();
    }

    public static void saveUserName(String value, Context context) {
        save(context, "user_name", value);
    }

    public static void saveUserLastName(String value, Context context) {
        save(context, "user_last_name", value);
    }

    public static void saveUserPhone(String value, Context context) {
        save(context, "user_phone", value);
    }

    public static void saveUserEmail(String value, Context context) {
        save(context, "user_email", value);
    }

    public static void saveUserBirthday(String value, Context context) {
        save(context, "user_birthday", value);
    }

    public static void saveUserGender(String value, Context context) {
        save(context, "user_gender", value);
    }

    public static void saveUserCardNumber(String value, Context context) {
        save(context, "user_card_number", value);
    }

    public static void saveUserBonusBalance(String value, Context context) {
        save(context, "user_bonus_balance", value);
    }
}
