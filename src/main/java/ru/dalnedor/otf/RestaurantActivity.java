/*
 * Lists the restaurants passed as a JSON extra. On a tap it stores the chosen restaurant's id and
 * restarts SplashActivity in a new, cleared task, with an extra marking that a restaurant has been
 * picked.
 */
package ru.dalnedor.otf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.core.model.Restaurant;
import ru.dalnedor.otf.core.prefs.UserPrefs;

// Экран выбора ресторана

public class RestaurantActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        List<Restaurant> restaurants = new Gson().fromJson(getIntent().getStringExtra("restaurants"), new TypeToken<List<Restaurant>>() {}.getType());
        // Built in list order, so a tapped row's position indexes restaurants directly.
        List<String> names = new ArrayList<>();
        for (Restaurant restaurant : restaurants) {
            names.add(restaurant.getName());
        }

        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        // Only the restaurant id is saved here; the city stays whatever UserPrefs already holds.
        listView.setOnItemClickListener((parent, view, position, id) -> {

            // Сохраняем выбранный ресторан; экран загрузки больше не спрашивает ресторан
            UserPrefs.saveRestaurantId(restaurants.get(position).getId(), this);

            Intent intent = new Intent(this, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            // SplashActivityTest reads this extra with a default of true, so it must be written
            // explicitly as false.
            intent.putExtra("showRestaurants", false);
            startActivity(intent);
        });
        setContentView(listView);
    }
}
