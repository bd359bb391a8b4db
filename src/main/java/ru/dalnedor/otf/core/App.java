/*
 * Application subclass that Android creates before any activity. It keeps itself in a static field
 * and builds one Retrofit client for the Api interface. Activities reach it through getInstance()
 * and call the wrapper methods, each of which hands back a new, unsent Call from that client. Both
 * the static field and the client are filled in onCreate, so getInstance() returns null, and no
 * wrapper can be reached, before the Application has been created.
 */
package ru.dalnedor.otf.core;

import android.app.Application;

import androidx.core.content.ContextCompat;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.dalnedor.otf.core.model.CatalogProduct;
import ru.dalnedor.otf.core.model.ConstructorItem;
import ru.dalnedor.otf.core.model.ListResponse;
import ru.dalnedor.otf.core.model.Promotion;
import ru.dalnedor.otf.core.model.request.EmptyRequest;
import ru.dalnedor.otf.core.model.request.LocationRequest;
import ru.dalnedor.otf.core.model.request.UserIdRequest;
import ru.dalnedor.otf.core.model.response.AddressResponse;
import ru.dalnedor.otf.core.model.response.CitiesResponse;
import ru.dalnedor.otf.core.model.response.ColorSchemeResponse;
import ru.dalnedor.otf.core.model.response.LocalizationResponse;
import ru.dalnedor.otf.core.model.response.MenuItemsResponse;
import ru.dalnedor.otf.core.model.response.ModifierGroupsResponse;
import ru.dalnedor.otf.core.model.response.ModifiersResponse;
import ru.dalnedor.otf.core.model.response.PickupPointsResponse;
import ru.dalnedor.otf.core.model.response.PromoProductsResponse;
import ru.dalnedor.otf.core.model.response.SplashResponse;
import ru.dalnedor.otf.core.model.response.UserInfoResponse;
import ru.dalnedor.otf.parameters.data.model.ParametersResponse;
import ru.dalnedor.tribuna.R;

// Класс приложения: хранит единственный экземпляр и клиент для запросов к серверу

public class App extends Application {

    /**
     * Only assigned in onCreate; it holds the Application, which lives as long as the process.
     */
    private static App instance;

    /**
     * Instance field, so callers go through getInstance() to reach it.
     */
    private Api api;

    public static App getInstance() {
        return instance;
    }

    /**
     * Builds the client from the server_url string resource. Retrofit throws
     * IllegalArgumentException here if that URL does not end with a slash, which would stop the
     * app at start.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // Ответы сервера приходят в главном потоке
        api = new Retrofit.Builder()
                .baseUrl(getString(R.string.server_url))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(ContextCompat.getMainExecutor(this))
                .build()
                .create(Api.class);
    }

    /**
     * Each wrapper only forwards to the Retrofit proxy; the request object becomes the JSON body,
     * and Retrofit rejects a null body when the call is executed.
     */
    public Call<SplashResponse> getSplash(EmptyRequest request) {
        return api.getSplash(request);
    }

    public Call<LocalizationResponse> getLocalization(EmptyRequest request) {
        return api.getLocalization(request);
    }

    public Call<ListResponse<CatalogProduct>> getCatalog(EmptyRequest request) {
        return api.getCatalog(request);
    }

    public Call<ListResponse<Promotion>> getPromotions(EmptyRequest request) {
        return api.getPromotions(request);
    }

    public Call<ListResponse<ConstructorItem>> getConstructors(EmptyRequest request) {
        return api.getConstructors(request);
    }

    public Call<ParametersResponse> getParameters(EmptyRequest request) {
        return api.getParameters(request);
    }

    public Call<PickupPointsResponse> getPickupPoints(EmptyRequest request) {
        return api.getPickupPoints(request);
    }

    public Call<MenuItemsResponse> getMenuItems(EmptyRequest request) {
        return api.getMenuItems(request);
    }

    public Call<PromoProductsResponse> getPromoProducts(EmptyRequest request) {
        return api.getPromoProducts(request);
    }

    public Call<CitiesResponse> getCities(EmptyRequest request) {
        return api.getCities(request);
    }

    public Call<UserInfoResponse> getUserInfo(UserIdRequest request) {
        return api.getUserInfo(request);
    }

    public Call<AddressResponse> getUserAddresses(UserIdRequest request) {
        return api.getUserAddresses(request);
    }

    public Call<ColorSchemeResponse> getColorScheme(EmptyRequest request) {
        return api.getColorScheme(request);
    }

    /**
     * Uses LocationRequest, so the coordinates travel as strings in the body.
     */
    public Call<CitiesResponse> getCityByLocation(LocationRequest request) {
        return api.getCityByLocation(request);
    }

    public Call<ModifierGroupsResponse> getModifierGroups(EmptyRequest request) {
        return api.getModifierGroups(request);
    }

    public Call<ModifiersResponse> getModifiers(EmptyRequest request) {
        return api.getModifiers(request);
    }
}
