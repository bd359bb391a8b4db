/*
 * Shows the cities handed over as a JSON extra in a plain list. On a tap it stores the chosen
 * city's id and name in UserPrefs and restarts SplashActivity in a fresh task, so loading goes on
 * with that city.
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

import ru.dalnedor.otf.core.model.City;
import ru.dalnedor.otf.core.prefs.UserPrefs;

// Экран выбора города

public class CityActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Города приходят от экрана загрузки в виде JSON
        List<City> cities = new Gson().fromJson(getIntent().getStringExtra("cities"), new TypeToken<List<City>>() {}.getType());
        // Names are added in list order, so a tapped row's position is also that city's index in
        // cities.
        List<String> names = new ArrayList<>();
        for (City city : cities) {
            names.add(city.getName());
        }

        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener((parent, view, position, id) -> {

            // Сохраняем выбранный город и возвращаемся к загрузке
            UserPrefs.saveCityId(cities.get(position).getId(), this);
            UserPrefs.saveCityName(cities.get(position).getName(), this);

            Intent intent = new Intent(this, SplashActivity.class);
            // CLEAR_TASK only takes effect together with NEW_TASK; the pair drops this list from
            // the back stack, so Back cannot return to it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });
        setContentView(listView);
    }
}
