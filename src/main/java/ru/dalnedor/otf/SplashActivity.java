/*
 * Runs the launch screen: it shows saved splash images, animates the background, fires fifteen
 * startup requests whose results go into AppCache and the preference stores, and then picks the
 * next screen. Each request reports completion through onPendingRequestDone, which bumps a shared
 * atomic counter; when the counter reaches totalRequests, control passes to onLoadingComplete and
 * routeToNextScreen on the UI thread. The parameters request may detour through a permission
 * dialog and a single location fix. A city found that way is saved, and the whole batch restarts
 * with the counter reset. Routing first offers city and then restaurant choice when there are
 * several, using the cities and allRestaurants fields filled by loadCities, and only then opens
 * the welcome, main or auth screen.
 */
package ru.dalnedor.otf;

import android.Manifest;
import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit2.Callback;
import retrofit2.Call;
import retrofit2.Response;

import ru.dalnedor.otf.core.App;
import ru.dalnedor.otf.core.AppCache;
import ru.dalnedor.otf.core.ErrorHandler;
import ru.dalnedor.otf.core.NotificationHelper;
import ru.dalnedor.otf.core.ResponseChecker;
import ru.dalnedor.otf.core.prefs.ColorPrefs;
import ru.dalnedor.otf.core.prefs.LocalizationPrefs;
import ru.dalnedor.otf.core.prefs.SessionPrefs;
import ru.dalnedor.otf.core.prefs.UserPrefs;
import ru.dalnedor.otf.core.model.CatalogItem;
import ru.dalnedor.otf.core.model.Promotion;
import ru.dalnedor.otf.core.model.CatalogProduct;
import ru.dalnedor.otf.core.model.City;
import ru.dalnedor.otf.core.model.Restaurant;
import ru.dalnedor.otf.core.model.ConstructorItem;
import ru.dalnedor.otf.core.model.ListResponse;
import ru.dalnedor.otf.core.model.UserAddress;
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

// Класс, содержащий в себе логику начального экрана

public class SplashActivity extends AppCompatActivity {

    // Счетчик загрузочных запросов. Когда количество обработанных запросов
    // достигает общего количества, загрузка считается завершенной.

    private int totalRequests = 15;                                 // всего загрузочных запросов
    /**
     * Reset to zero by every loadAllStartupData call, so a restarted batch counts its fifteen
     * slots from scratch.
     */
    private final AtomicInteger completedRequests = new AtomicInteger();    // каунтер обработанных запросов

    // Параметры запроса местоположения

    private final int locationRequestCode = 1;
    /**
     * Ten seconds. After this the timeout posted in requestLocationCity unregisters the listener
     * and counts the parameters slot.
     */
    private final long locationTimeout = 10000;                     // сколько ждать местоположение, мс
    /**
     * The no-argument constructor binds to the looper of the thread that builds the activity. The
     * location timeout therefore runs there, and removeCallbacksAndMessages(null) in
     * onLocationChanged and onDestroy clears it.
     */
    private final Handler locationHandler = new Handler();
    /**
     * Assigned only in requestLocationCity. It stays null when location is never requested, which
     * is why onDestroy checks it before unregistering.
     */
    private LocationListener locationListener;                      // ждет одно обновление местоположения

    // Поля для хранения списков

    private List<City> cities;                                      // список городов, с вложенными ресторанами
    /**
     * Filled by loadCities from every city's restaurant list. getCityRestaurants falls back to it
     * when no city is saved or the saved id is not among the loaded cities.
     */
    private List<Restaurant> allRestaurants;                        // список ресторанов всех городов

    // Поле с цветом фона

    private int backgroundColor;                                    // начальный цвет фона

    // Переменные для хранения URL изображений экрана загрузки

    private String splashUrl;                                       // общее изображение сплэша

    /**
     * Together with bottomImageUrl, this decides the two-image layout in showSplashImages.
     * Together with splashUrl, it decides the delay before MainActivity in the open methods.
     */
    private String topImageUrl;                                     // верхнее изображение
    private String bottomImageUrl;                                  // нижнее изображение

    //
    // Переменные для элементов на экране

    private ConstraintLayout rootLayout;                            // основной лэйаут
    /**
     * Made visible only when SessionPrefs.shouldShowProgress is true, which is checked on every
     * animateBackgroundColor call.
     */
    private ProgressBar progressBar;                                // круг загрузки
    private ImageView topImage;                                     // UI элемент, отображающий верхнее изображение
    private ImageView bottomImage;                                  // UI элемент, отображающий нижнее изображение
    private ImageView splashImage;                                  // UI элемент, отображающий сам сплэш

    /**
     * Must run before animateBackgroundColor and showSplashImages, because both dereference these
     * view fields. Reading the saved URLs here lets the images from the previous launch appear
     * before loadSplashImages returns fresh ones.
     */
    private void initViews() {

        // 0. Установка основного лэйаута

        rootLayout = findViewById(R.id.layout);

        // 1. Инициализация круга загрузки

        progressBar = findViewById(R.id.progress_bar);

        // 2. Изображения экрана загрузки

        splashImage = findViewById(R.id.ivSplash);
        topImage = findViewById(R.id.ivSplashTop);
        bottomImage = findViewById(R.id.ivSplashBottom);

        // 3. Установка переменных с URL адресами из сохраненных настроек

        splashUrl = UserPrefs.getSplashUrl(this);

        topImageUrl = UserPrefs.getTopImageUrl(this);
        bottomImageUrl = UserPrefs.getBottomImageUrl(this);

        // 4. Отображение двух отдельных изображений или одного общего

        showSplashImages();
    }

    /**
     * Order matters: views are bound first, then the stored background color is captured as the
     * animation start, then the requests begin. On this first call animateBackgroundColor animates
     * from backgroundColor to the same stored value, so the only visible effect is setting that
     * color. The later call from the parameters handler is the one that can change it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        initViews();

        // The extra defaults to false, so only intents that set it clear notifications. The same
        // extras are later copied forward to the welcome or main screen.
        if (getIntent().getBooleanExtra("opened_from_notification", false)) {
            NotificationHelper.clearNotifications();
        }

        backgroundColor = ColorPrefs.getBackgroundColor(this);

        animateBackgroundColor();

        // Запрашиваем все параметры приложения

        loadAllStartupData();

        // FLAG_LAYOUT_NO_LIMITS lets the window lay out beyond the screen decorations, so the
        // background and images can extend under the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

    }

    /**
     * Only the location wait is torn down here, covering both the pending timeout and the
     * registered listener. Requests already enqueued with Retrofit are not cancelled by this
     * method.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Перестаем ждать местоположение, чтобы служба не держала ушедший экран

        locationHandler.removeCallbacksAndMessages(null);
        if (locationListener != null) {
            ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(locationListener);
        }
    }

    /**
     * Only locationRequestCode is handled. A dialog dismissed without an answer yields an empty
     * grantResults, which is treated like a denial, so the parameters slot is still counted and
     * loading can finish.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == locationRequestCode) {

            // Если разрешение дали, то пытаемся определить город по местоположению

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                requestLocationCity();
            } else {

                onPendingRequestDone();
            }
        }
    }

    /**
     * Each of the fifteen slots is meant to arrive here once per batch. With totalRequests at 15,
     * the fifteenth call makes incrementAndGet return 15 and routing starts. A sixteenth call
     * returns 16 and does nothing.
     */
    private void onPendingRequestDone() {

        // Fires only when the count equals the total exactly. runOnUiThread is needed because
        // callers include background preload threads and Glide listeners; the atomic increment
        // keeps their counts from being lost.
        if (completedRequests.incrementAndGet() == totalRequests) {     // увеличиваем счетчик; если обработаны все запросы, то
            runOnUiThread(this::onLoadingComplete);     // переходим дальше в главном потоке
        }
    }

    /**
     * Sets the shared splash flag in AppCache first, then hands over to routing.
     */
    private void onLoadingComplete() {

        // Устанавливаем признак показа сплэша

        AppCache.splashShown = true;

        routeToNextScreen();
    }

    // Выбор следующего экрана после загрузки

    private void routeToNextScreen() {

        // Cleanup runs before any routing, so whichever screen opens next reads a saved address
        // list without id-less entries. routeRestaurantChoice is evaluated only when
        // routeCityChoice opened no screen. A true result from either means an activity was
        // started and this method stops.
        pruneInvalidAddresses();

        // Выбор города, затем выбор ресторана, если их больше одного

        if (routeCityChoice() || routeRestaurantChoice()) return;

        // Because && binds tighter than ||, this is true when there is neither a full nor a guest
        // session, or a city is selected, or an address is selected. Only a user with some session
        // and neither selection reaches openAuthScreen.
        if (!SessionPrefs.hasSession(this) && !SessionPrefs.hasGuestSession(this) || UserPrefs.isCitySelected(this)
                || UserPrefs.isAddressSelected(this) || !SessionPrefs.hasSession(this) && !SessionPrefs.hasGuestSession(this)) {

            // Saved languages take precedence: a non-empty list opens the welcome screen even in
            // delivery mode with items in the cart. Both other branches start MainActivity under
            // the same delay rule.
            if (!LocalizationPrefs.getLanguages(this).isEmpty()) {

                openWelcomeScreen();
            } else if (SessionPrefs.isDeliveryMode(this) && AppCache.getCartItems().size() > 0) {

                openDeliveryMainWithDelay();
            } else {

                openMainWithDelay();
            }
            return;
        }

        openAuthScreen();
    }

    /**
     * Reads the saved city id on every call. It serves as the stream filter in getCityRestaurants.
     */
    private boolean matchesSelectedCity(City city) {

        return city.getId() == UserPrefs.getCityId(this);
    }

    //
    // Методы для выполнения запросов к серверу
    //***********************************************************************************************************************************************

    // Запросить изображения экрана загрузки

    private void loadSplashImages() {
        // Unlike most handlers, the response itself does not count this slot. preloadImages counts
        // it once Glide reports the splash image ready or failed, so loading waits for that image.
        // The URLs are saved so the next launch can show them from initViews.
        Log.d("OTF_Splash", "Получение сплэшей");

        App.getInstance().getSplash(new EmptyRequest()).enqueue(new Callback<SplashResponse>() {
            @Override
            public void onResponse(Call<SplashResponse> call, Response<SplashResponse> response) {
                Log.d("OTF_Splash", "Сплэши получены");
                // A response rejected by ResponseChecker, like an onFailure, leaves the slot
                // uncounted, so this batch cannot reach totalRequests. The same holds for every
                // load method in this class.
                if (ResponseChecker.checkResponse(SplashActivity.this, response, true)) {

                    splashUrl = response.body().getSplashUrl();

                    topImageUrl = response.body().getTopImageUrl();
                    bottomImageUrl = response.body().getBottomImageUrl();

                    //
                    // Сохраняем URL для дальнейшего использования приложением
                    //

                    UserPrefs.saveSplashUrl(splashUrl, SplashActivity.this);

                    UserPrefs.saveTopImageUrl(topImageUrl, SplashActivity.this);
                    UserPrefs.saveBottomImageUrl(bottomImageUrl, SplashActivity.this);

                    // Redraws with the new URLs at once, replacing what initViews showed from the
                    // saved ones.
                    showSplashImages();

                    // The Glide request is built off the main thread. Its listener then calls
                    // onPendingRequestDone, which moves routing back to the UI thread.
                    new Thread(() -> preloadImages()).start();
                }
            }

            private void preloadImages() {

                // Only the combined splash URL is preloaded here, not the top or bottom images. An
                // empty URL counts the slot immediately.
                if (!splashUrl.isEmpty()) {
                    Glide.with(SplashActivity.this).load(splashUrl).listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                            onPendingRequestDone();

                            // Returning false in both listener methods leaves Glide's normal
                            // handling of the result in place. Here the result is only a preload.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                            onPendingRequestDone();

                            return false;
                        }
                    }).preload();
                } else {
                    onPendingRequestDone();
                }
            }

            @Override
            public void onFailure(Call<SplashResponse> call, Throwable t) {
                // The error is passed to ErrorHandler with a screen-specific message, and the slot
                // stays uncounted.
                t.printStackTrace();
                ErrorHandler.handle(SplashActivity.this, t, "Ошибка при загрузке изображений");
            }
        });
    }

    // Запросить локализацию

    private void loadLocalization() {
        Log.d("OTF_Splash", "Получение локализации");

        App.getInstance().getLocalization(new EmptyRequest()).enqueue(new Callback<LocalizationResponse>() {
            @Override
            public void onResponse(Call<LocalizationResponse> call, Response<LocalizationResponse> response) {
                Log.d("OTF_Splash", "Локализация получена");

                if (ResponseChecker.checkResponse(SplashActivity.this, response, true)) {
                    // The saved languages decide later, in routeToNextScreen, whether the welcome
                    // screen opens.
                    LocalizationPrefs.saveLocalization(SplashActivity.this, response.body());

                    onPendingRequestDone();
                }
            }

            @Override
            public void onFailure(Call<LocalizationResponse> call, Throwable t) {
                Log.e("OTF_Splash", "Ошибка при выполнении запроса " + call.request().url() + ": " + t.getMessage());
                t.printStackTrace();
                ErrorHandler.handle(SplashActivity.this, t, "Ошибка при загрузке локализации");
            }
        });
    }

    // Запросить каталог товаров

    private void loadProductCatalog() {
        Log.d("OTF_Splash", "Получение каталога товаров");
        App.getInstance().getCatalog(new EmptyRequest()).enqueue(new Callback<ListResponse<CatalogProduct>>() {
            @Override
            public void onResponse(Call<ListResponse<CatalogProduct>> call, Response<ListResponse<CatalogProduct>> response) {
                Log.d("OTF_Splash", "Каталог товаров получен");

                if (ResponseChecker.checkResponse(SplashActivity.this, response, true)) {
                    // Stored before preloading because preloadImages reads the list back from
                    // AppCache rather than from this response.
                    AppCache.setCatalog(response.body().getItems());

                    new Thread(() -> preloadImages()).start();
                }
            }

            // Предзагрузка изображений первых пяти товаров

            private void preloadImages() {

                // preload() only starts each load, so the slot is counted right after at most five
                // requests are queued, without waiting for them. With 3 items three are queued,
                // and with 12 items five are.
                List<CatalogItem> list = AppCache.getCatalog();

                for (int i = 0; i < Math.min(list.size(), 5); i++) {
                    Glide.with(SplashActivity.this).load(list.get(i).getImageUrl()).preload();
                }

                onPendingRequestDone();
            }

            @Override
            public void onFailure(Call<ListResponse<CatalogProduct>> call, Throwable t) {
                t.printStackTrace();
                ErrorHandler.handle(SplashActivity.this, t, "Ошибка при загрузке каталога");
            }
        });
    }

    // Запросить акции

    private void loadPromotions() {
        Log.d("OTF_Splash", "Получение акций");
        App.getInstance().getPromotions(new EmptyRequest()).enqueue(new Callback<ListResponse<Promotion>>() {

            // Предзагрузка изображений акций

            private void preloadImages() {

                // Every promotion image is queued, and the slot is then counted immediately, as
                // with the catalog.
                for (Promotion promotion : AppCache.getPromotions()) {
                    Glide.with(SplashActivity.this).load(promotion.getImageUrl()).preload();
                }

                onPendingRequestDone();
            }

            @Override
            public void onResponse(Call<ListResponse<Promotion>> call, Response<ListResponse<Promotion>> response) {
                Log.d("OTF_Splash", "Акции получены");

                if (ResponseChecker.checkResponse(SplashActivity.this, response, true)) {
                    AppCache.setPromotions(response.body().getItems());

                    new Thread(() -> preloadImages()).start();
                }
            }

            @Override
            public void onFailure(Call<ListResponse<Promotion>> call, Throwable t) {
                t.printStackTrace();
                ErrorHandler.handle(SplashActivity.this, t, "Ошибка при загрузке акций");
            }
        });
    }

    // Запросить конструкторы

    private void loadConstructors() {
        Log.d("OTF_Splash", "Получение конструкторов");
        App.getInstance().getConstructors(new EmptyRequest()).enqueue(new Callback<ListResponse<ConstructorItem>>() {
            @Override
            public void onResponse(Call<ListResponse<ConstructorItem>> call, Response<ListResponse<ConstructorItem>> response) {
                Log.d("OTF_Splash", "Конструкторы получены");
                if (ResponseChecker.checkResponse(SplashActivity.this, response, true)) {
                    // The slot is counted only after the list is stored, so routing never runs
                    // before AppCache holds it. The same order is kept by the menu, promo, pickup
                    // and modifier loads.
                    AppCache.setConstructors(response.body().getItems());
                    onPendingRequestDone();
                }
            }

            @Override
            public void onFailure(Call<ListResponse<ConstructorItem>> call, Throwable t) {
                t.printStackTrace();
                ErrorHandler.handle(SplashActivity.this, t, "Ошибка при загрузке конструкторов");
            }
        });
    }

    // Запросить параметры приложения

    private void loadParameters() {
        Log.d("OTF_Splash", "Получение параметров");
        App.getInstance().getParameters(new EmptyRequest()).enqueue(new Callback<ParametersResponse>() {
            @Override
            public void onResponse(Call<ParametersResponse> call, Response<ParametersResponse> response) {
                Log.d("OTF_Splash", "Параметры получены");
                // This slot is counted on one of several paths: directly below, from
                // onRequestPermissionsResult, or inside requestLocationCity through its
                // no-permission, no-provider, timeout or no-usable-city branches. A usable city
                // restarts the whole batch instead.
                if (ResponseChecker.checkResponse(SplashActivity.this, response, true)) {

                    //
                    // 1. Сохраняем полученные параметры приложения
                    //

                    SessionPrefs.saveParameters(SplashActivity.this, response.body());

                    //
                    // 2. Анимируем фон к цвету из полученных параметров

                    animateBackgroundColor();

                    //
                    // 3. Если город не выбран и включено определение местоположения, то определяем город по координатам

                    if (UserPrefs.getCityId(SplashActivity.this) == -1 && SessionPrefs.shouldRequestLocation(SplashActivity.this)) {

                        // The dialog asks for the coarse location that is checked. Below M it
                        // goes straight to requestLocationCity, which checks coarse permission
                        // again and counts the request as done if it is not granted.
                        if (ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // The answer arrives in onRequestPermissionsResult with
                            // locationRequestCode. Until then the parameters slot stays open.
                            ActivityCompat.requestPermissions(SplashActivity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, locationRequestCode);
                        } else {

                            requestLocationCity();
                        }

                    } else {

                        // No lookup is needed because a city id is already saved or the saved
                        // parameters turn location requests off.
                        onPendingRequestDone();
                    }
                }
            }

            @Override
            public void onFailure(Call<ParametersResponse> call, Throwable t) {
                t.printStackTrace();
                ErrorHandler.handle(SplashActivity.this, t, "Ошибка при загрузке параметров");
            }
        });
    }

    // Запросить список точек самовывоза

    private void loadPickupPoints() {
        App.getInstance().getPickupPoints(new EmptyRequest()).enqueue(new Callback<PickupPointsResponse>() {
            @Override
            public void onResponse(Call<PickupPointsResponse> call, Response<PickupPointsResponse> response) {
                Log.d("OTF_Splash", "Получены точки самовывоза");

                if (ResponseChecker.checkResponse(SplashActivity.this, response, true)) {
                    // Pickup points go straight to AppCache. Unlike cities, they are not read by
                    // the routing in this class.
                    AppCache.setPickupPoints(response.body().getItems());
                    onPendingRequestDone();
                }
            }

            @Override
            public void onFailure(Call<PickupPointsResponse> call, Throwable t) {
                Log.e("OTF_Splash", "Ошибка при выполнении запроса " + call.request().url() + ": " + t.getMessage());
                t.printStackTrace();
                ErrorHandler.handle(SplashActivity.this, t, "Ошибка при загрузке точек самовывоза");
            }
        });
    }

    // Запросить пункты меню

    private void loadMenuItems() {
        Log.d("OTF_Splash", "Получение пунктов меню");
        App.getInstance().getMenuItems(new EmptyRequest()).enqueue(new Callback<MenuItemsResponse>() {
            @Override
            public void onResponse(Call<MenuItemsResponse> call, Response<MenuItemsResponse> response) {

                Log.d("OTF_Splash", "Пункты меню получены");

                if (ResponseChecker.checkResponse(SplashActivity.this, response, true)) {
                    AppCache.setMenuItems(response.body().getItems());
                    onPendingRequestDone();
                }
            }

            @Override
            public void onFailure(Call<MenuItemsResponse> call, Throwable t) {

                t.printStackTrace();
                ErrorHandler.handle(SplashActivity.this, t, "Ошибка при загрузке пунктов меню");
            }
        });
    }

    // Запросить товары с промокодами

    private void loadPromoProducts() {
        Log.d("OTF_Splash", "Получение товаров с промо-кодами");
        App.getInstance().getPromoProducts(new EmptyRequest()).enqueue(new Callback<PromoProductsResponse>() {
            @Override
            public void onResponse(Call<PromoProductsResponse> call, Response<PromoProductsResponse> response) {
                Log.d("OTF_Splash", "Товары с промо-кодами получены");

                if (ResponseChecker.checkResponse(SplashActivity.this, response, true)) {
                    AppCache.setPromoProducts(response.body().getItems());
                    onPendingRequestDone();
                }
            }

            @Override
            public void onFailure(Call<PromoProductsResponse> call, Throwable t) {
                Log.e("OTF_Splash", "Ошибка при выполнении запроса " + call.request().url() + ": " + t.getMessage());
                t.printStackTrace();
                ErrorHandler.handle(SplashActivity.this, t, "Ошибка при загрузке промокодов");
            }
        });
    }

    // Запросить все города и их рестораны

    private void loadCities() {
        Log.d("OTF_Splash", "Получение списка городов");
        App.getInstance().getCities(new EmptyRequest()).enqueue(new Callback<CitiesResponse>() {
            @Override
            public void onResponse(Call<CitiesResponse> call, Response<CitiesResponse> response) {
                Log.d("OTF_Splash", "Список городов получен");
                if (ResponseChecker.checkResponse(SplashActivity.this, response, true)) {
                    // The cities list comes straight from the response body. Null restaurant lists
                    // are skipped, so two cities with 3 and 2 restaurants and a third with none
                    // give allRestaurants 5 entries.
                    cities = response.body().getItems();
                    allRestaurants = new ArrayList<>();
                    for (City city : cities) {
                        if (city.getRestaurants() != null) {
                            allRestaurants.addAll(city.getRestaurants());
                        }
                    }

                    onPendingRequestDone();
                }
            }

            @Override
            public void onFailure(Call<CitiesResponse> call, Throwable t) {
                Log.e("OTF_Splash", "Ошибка при выполнении запроса " + call.request().url() + ": " + t.getMessage());
                t.printStackTrace();
                ErrorHandler.handle(SplashActivity.this, t, "Ошибка при загрузке списка городов");
            }
        });
    }

    // Запросить данные пользователя

    private void loadUserInfo() {
        // Requires a full session, since a guest session is not enough, and a selected address;
        // otherwise the slot counts at once. A missing user id also counts it, so the batch can
        // finish without user info.
        if (SessionPrefs.hasSession(this) && UserPrefs.isAddressSelected(this)) {
            String userId = UserPrefs.getUserId(this);
            if (userId == null) {
                onPendingRequestDone();
                return;
            }
            Log.d("OTF_Splash", "Получение информации о пользователе");
            App.getInstance().getUserInfo(new UserIdRequest(userId)).enqueue(new Callback<UserInfoResponse>() {
                @Override
                public void onResponse(Call<UserInfoResponse> call, Response<UserInfoResponse> response) {
                    Log.d("OTF_Splash", "Информация о пользователе получена");
                    // A body whose errorMessage is the server's client-not-found text clears the
                    // saved user id instead of saving profile fields.
                    if (response.body() != null && response.body().errorMessage.equals("Клиент не найден")) {
                        UserPrefs.clearUserId(SplashActivity.this);
                        // Counts this slot inline rather than through onPendingRequestDone. When
                        // it is the last slot, routeToNextScreen runs straight from this callback,
                        // without onLoadingComplete.
                        if (completedRequests.incrementAndGet() == totalRequests) {
                            routeToNextScreen();
                        }
                    } else {
                        // Every profile field is copied into UserPrefs before the slot is counted,
                        // so the next screen reads the values from this response.
                        if (ResponseChecker.checkResponse(SplashActivity.this, response, true)) {
                            UserPrefs.saveUserName(response.body().getName(), SplashActivity.this);
                            UserPrefs.saveUserPhone(response.body().getPhone(), SplashActivity.this);
                            UserPrefs.saveUserEmail(response.body().getEmail(), SplashActivity.this);
                            UserPrefs.saveUserBirthday(response.body().getBirthday(), SplashActivity.this);
                            UserPrefs.saveUserGender(response.body().getGender(), SplashActivity.this);
                            UserPrefs.saveUserLastName(response.body().getLastName(), SplashActivity.this);
                            UserPrefs.saveUserCardNumber(response.body().getCardNumber(), SplashActivity.this);
                            UserPrefs.saveUserBonusBalance(response.body().getBonusBalance(), SplashActivity.this);

                            onPendingRequestDone();
                        }
                    }
                }

                @Override
                public void onFailure(Call<UserInfoResponse> call, Throwable t) {
                    Log.e("OTF_Splash", "Ошибка при выполнении запроса " + call.request().url() + ": " + t.getMessage());
                    t.printStackTrace();
                    ErrorHandler.handle(SplashActivity.this, t, "Ошибка при загрузке информации о пользователе");
                }
            });
        } else {
            onPendingRequestDone();
        }
    }

    /**
     * Animates over 1300 ms from backgroundColor, captured once in onCreate, to the color
     * ColorPrefs holds at call time. backgroundColor is not updated, so the second call, from the
     * parameters handler, again starts at the launch color. For example, with a white launch color
     * and a dark stored color, the second call fades white to dark.
     */
    private void animateBackgroundColor() {

        int color = ColorPrefs.getBackgroundColor(this);

        if (SessionPrefs.shouldShowProgress(this)) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(true);
            // Multiplying by black makes every opaque pixel of the spinner black, whatever its
            // default color.
            progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.black), PorterDuff.Mode.MULTIPLY);
        }

        // На светлом фоне делаем светлую строку состояния (Android 6.0 и выше)

        if (!ResponseChecker.isDarkColor(color)) {

            // setSystemUiVisibility replaces all system UI flags with the light status bar flag
            // alone, which gives dark status bar icons on a light background. On a dark color
            // nothing is changed, so a flag set by an earlier call stays.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }

        // The start color is set before the animation starts, so the layout does not show another
        // color for the first frame.
        rootLayout.setBackgroundColor(backgroundColor);

        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), backgroundColor, color);

        colorAnimation.setDuration(1300);
        colorAnimation.addUpdateListener(SplashActivity.this::applyAnimatedBackground);

        colorAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        colorAnimation.start();
    }

    // Применяем текущее значение анимации цвета к фону

    private void applyAnimatedBackground(ValueAnimator animation) {
        // Called on every animation frame. ArgbEvaluator yields a boxed Integer holding an ARGB
        // value, which the cast unboxes.
        rootLayout.setBackgroundColor((int) animation.getAnimatedValue());
    }

    // Отображение двух отдельных изображений или одного общего сплэша

    private void showSplashImages() {
        // Two-image mode needs both top and bottom URLs non-empty and neither ending in ".com".
        // Otherwise the single splash is used if its URL is non-empty. For example, top "a.png"
        // with an empty bottom falls to the single splash. With an empty splash URL too, the
        // method returns and leaves view visibility as it was.
        RequestBuilder<Drawable> request;
        ImageView target;
        if (!topImageUrl.isEmpty() && !bottomImageUrl.isEmpty() && !topImageUrl.endsWith(".com") && !bottomImageUrl.endsWith(".com")) {
            splashImage.setVisibility(View.GONE);
            topImage.setVisibility(View.VISIBLE);
            bottomImage.setVisibility(View.VISIBLE);
            // The top image starts loading now, while the bottom request is only built here and
            // starts at the shared into call at the end.
            Glide.with(this).load(topImageUrl).centerCrop().into(topImage);
            request = Glide.with(this).load(bottomImageUrl).fitCenter();
            target = bottomImage;
        } else {
            if (splashUrl.isEmpty()) {
                return;
            }
            splashImage.setVisibility(View.VISIBLE);
            topImage.setVisibility(View.GONE);
            bottomImage.setVisibility(View.GONE);
            // Stops before Glide is asked to load into an activity that is already finishing.
            if (isFinishing()) {
                return;
            }
            request = Glide.with(this).load(splashUrl).centerCrop();
            target = splashImage;
        }
        request.into(target);
    }

    // Рестораны выбранного города, либо рестораны всех городов

    private List<Restaurant> getCityRestaurants() {
        // Requires cities to be loaded. When a saved city is found, its own restaurant list is
        // returned, which may be null; routeRestaurantChoice checks for that. Otherwise the result
        // is allRestaurants. Both branches give the same result, and the loop serves API levels
        // below N, where streams are unavailable.
        List<Restaurant> list = new ArrayList<>();
        if (UserPrefs.getCityId(this) != -1) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                boolean found = false;
                for (City city : cities) {
                    if (city.getId() == UserPrefs.getCityId(this)) {
                        list = city.getRestaurants();
                        found = true;
                        break;
                    }
                }
                if (found) {
                    return list;
                }
            } else {
                Optional<City> city = cities.stream().filter(this::matchesSelectedCity).findFirst();
                if (city.isPresent()) {
                    return city.get().getRestaurants();
                }
            }
        }
        return allRestaurants;
    }

    /**
     * Acts only with two or more cities. No saved city, or a saved id absent from the list, opens
     * the city screen. A matching id is saved again with the city's current name. With zero or one
     * city, nothing is saved and routing continues.
     */
    private boolean routeCityChoice() {
        if (cities != null && cities.size() > 1) {
            int currentCityId = UserPrefs.getCityId(this);
            if (currentCityId == -1) {

                //
                // Open city selection screen

                openCityScreen();
                return true;
            }

            for (City city : cities) {
                if (city.getId() == currentCityId) {
                    UserPrefs.saveCityId(city.getId(), this);
                    UserPrefs.saveCityName(city.getName(), this);
                    return false;
                }
            }

            openCityScreen();
            return true;
        }
        return false;
    }

    /**
     * More than one restaurant opens the restaurant screen unless the incoming intent sets
     * showRestaurants to false. Exactly one is saved as the choice without asking, and none leaves
     * the saved restaurant untouched. For example, 3 restaurants with showRestaurants false fall
     * through, save nothing and return false. getCityRestaurants is evaluated again for each
     * check.
     */
    private boolean routeRestaurantChoice() {
        if (getCityRestaurants() != null) {
            if (getCityRestaurants().size() > 1 && getIntent().getBooleanExtra("showRestaurants", true)) {
                openRestaurantScreen();
                return true;
            } else if (getCityRestaurants().size() == 1) {
                UserPrefs.saveRestaurantId(getCityRestaurants().get(0).getId(), this);
            }
        }
        return false;
    }

    // Запросить адреса пользователя

    private void loadUserAddresses() {

        // Unlike loadUserInfo, a guest session is enough here. Both still need a selected address
        // and a non-null user id, and count the slot at once otherwise.
        if (!(SessionPrefs.hasSession(this) || SessionPrefs.hasGuestSession(this)) || !UserPrefs.isAddressSelected(this)) {
            onPendingRequestDone();
        } else {
            String userId = UserPrefs.getUserId(this);

            if (userId == null) {
                onPendingRequestDone();
                return;
            }

            Log.d("OTF_Splash", "Получение адресов пользователя");

            App.getInstance().getUserAddresses(new UserIdRequest(userId)).enqueue(new Callback<AddressResponse>() {
                @Override
                public void onResponse(Call<AddressResponse> call, Response<AddressResponse> response) {
                    Log.d("OTF_Splash", "Адреса пользователя получены");
                    if (ResponseChecker.checkResponse(SplashActivity.this, response, true)) {
                        // The saved list is replaced by the server's list. pruneInvalidAddresses
                        // works on this saved copy when routing starts.
                        UserPrefs.saveAddresses(SplashActivity.this, response.body().getItems());
                        onPendingRequestDone();
                    }
                }

                @Override
                public void onFailure(Call<AddressResponse> call, Throwable t) {
                    Log.e("OTF_Splash", "Ошибка при выполнении запроса " + call.request().url() + ": " + t.getMessage());
                    t.printStackTrace();
                    ErrorHandler.handle(SplashActivity.this, t, "Ошибка при загрузке адресов");
                }
            });
        }

    }

    // Удаление сохраненных адресов без идентификатора

    private void pruneInvalidAddresses() {

        // Runs only when the saved parameters ask for it. Saved addresses whose id is null are
        // removed, and the rest are written back.
        if (SessionPrefs.needsAddressCleanup(this)) {
            List<UserAddress> list = UserPrefs.getAddresses(this);

            list.removeIf(s -> s.getId() == null);

            UserPrefs.saveAddresses(SplashActivity.this, list);
        }
    }

    /**
     * CLEAR_TASK together with NEW_TASK makes the started activity the only one in the task, so
     * Back cannot return to the splash. Every open method here uses the same flags.
     */
    private void openAuthScreen() {
        Intent intent = new Intent(SplashActivity.this, AuthActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void openCityScreen() {
        Intent intent = new Intent(SplashActivity.this, CityActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        // The city list is passed as a JSON string under "cities" for CityActivity to read.
        intent.putExtra("cities", new Gson().toJson(cities));
        startActivity(intent);
    }

    private void openRestaurantScreen() {
        Intent intent = new Intent(SplashActivity.this, RestaurantActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        // The same list that routeRestaurantChoice counted is passed as JSON under "restaurants".
        intent.putExtra("restaurants", new Gson().toJson(getCityRestaurants()));
        startActivity(intent);
    }

    // Переход на главный экран; при наличии изображений сплэша - с задержкой

    private void openMainWithDelay() {
        // Incoming extras, such as the notification flag, are copied forward. The delay is 3000 ms
        // unless both the splash and top URLs are empty or both end in ".com". For example, an
        // empty splash URL with top "x.png" waits 3000 ms, and both empty waits 0.
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        new Handler().postDelayed(() -> startMainIntent(intent), (!(splashUrl.isEmpty() && topImageUrl.isEmpty()) && !(splashUrl.endsWith(".com") && topImageUrl.endsWith(".com"))) ? 3000 : 0);
    }

    private void openDeliveryMainWithDelay() {
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        // Builds the same intent and delay as openMainWithDelay. Only the final start method
        // differs.
        new Handler().postDelayed(() -> startDeliveryMainIntent(intent), (!(splashUrl.isEmpty() && topImageUrl.isEmpty()) && !(splashUrl.endsWith(".com") && topImageUrl.endsWith(".com"))) ? 3000 : 0);
    }

    private void startMainIntent(Intent intent) {
        startActivity(intent);
    }

    private void startDeliveryMainIntent(Intent intent) {
        startActivity(intent);
    }

    /**
     * Started immediately, without the splash delay used for MainActivity.
     */
    private void openWelcomeScreen() {
        Intent welcomeIntent = new Intent(SplashActivity.this, WelcomeActivity.class);
        if (getIntent().getExtras() != null) {
            welcomeIntent.putExtras(getIntent().getExtras());
        }
        welcomeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(welcomeIntent);
    }

    // Запросить цветовую схему

    private void loadColorScheme() {
        Log.d("OTF_Splash", "Получение цветовой схемы");
        App.getInstance().getColorScheme(new EmptyRequest()).enqueue(new Callback<ColorSchemeResponse>() {

            @Override
            public void onResponse(Call<ColorSchemeResponse> call, Response<ColorSchemeResponse> response) {
                Log.d("OTF_Splash", "Цветовая схема получена");
                if (ResponseChecker.checkResponse(SplashActivity.this, response, true)) {
                    // Only the scheme's items are stored. This is the only request in the batch
                    // that writes ColorPrefs.
                    ColorPrefs.saveColorScheme(SplashActivity.this, response.body().getItems());
                    onPendingRequestDone();
                }
            }

            @Override
            public void onFailure(Call<ColorSchemeResponse> call, Throwable t) {
                t.printStackTrace();
                ErrorHandler.handle(SplashActivity.this, t, "Ошибка при загрузке цветовой схемы");
            }

        });
    }

    /**
     * Resets the counter, then enqueues fifteen requests, matching totalRequests. Adding or
     * removing a load call here needs the same change to totalRequests, or routing never starts or
     * starts early. Each call returns at once, and completions arrive in any order. Called from
     * onCreate, and again from requestLocationCity once a city is found.
     */
    private void loadAllStartupData() {
        completedRequests.set(0);

        loadColorScheme();
        loadSplashImages();
        loadUserInfo();
        loadUserAddresses();
        loadPromotions();
        loadProductCatalog();
        loadParameters();
        loadConstructors();
        loadMenuItems();
        loadPromoProducts();
        loadModifiers();
        loadModifierGroups();
        loadCities();
        loadPickupPoints();
        loadLocalization();
    }

    // Определение города по текущему местоположению

    private void requestLocationCity() {

        // Uses the coarse, low-power criteria. getBestProvider with enabledOnly true returns only
        // an enabled provider, and null means none qualifies, in which case the slot counts at
        // once.
        if (ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            criteria.setPowerRequirement(Criteria.POWER_LOW);
            String provider = manager.getBestProvider(criteria, true);
            if (provider == null) {
                onPendingRequestDone();
                return;
            }
            locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {

                    locationHandler.removeCallbacksAndMessages(null);       // местоположение пришло, таймаут не нужен

                    // Coordinates are sent as decimal strings from String.valueOf(double), such as
                    // "12.5" and "-3.25".
                    App.getInstance().getCityByLocation(new LocationRequest(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()))).enqueue(new Callback<CitiesResponse>() {
                        @Override
                        public void onResponse(Call<CitiesResponse> call, Response<CitiesResponse> response) {
                            if (ResponseChecker.checkResponse(SplashActivity.this, response, true)) {

                                // Only the first returned city is used, and only when it is
                                // present and not disabled. It is then saved and the batch
                                // restarts from zero, so this parameters slot is not counted.
                                // Otherwise the slot counts here.
                                if (response.body().getItems() != null && response.body().getItems().size() > 0) {
                                    City city = response.body().getItems().get(0);
                                    if (city != null && !city.isDisabled()) {
                                        UserPrefs.saveCityId(city.getId(), SplashActivity.this);
                                        UserPrefs.saveCityName(city.getName(), SplashActivity.this);
                                        loadAllStartupData();
                                        return;
                                    }
                                }

                                onPendingRequestDone();
                            }
                        }

                        @Override
                        public void onFailure(Call<CitiesResponse> call, Throwable t) {
                            Log.e("OTF_Splash", "Ошибка при выполнении запроса " + call.request().url() + ": " + t.getMessage());
                            t.printStackTrace();
                            ErrorHandler.handle(SplashActivity.this, t, "Ошибка при загрузке города");
                        }
                    });
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {

                }

                @Override
                public void onProviderEnabled(String provider) {

                }

                @Override
                public void onProviderDisabled(String provider) {

                }
            };
            // With a null looper, the single fix is delivered on the calling thread's looper. At
            // most one fix arrives per request.
            manager.requestSingleUpdate(provider, locationListener, null);
            // When no fix comes in time (indoors, for example), the wait ends and the parameters
            // slot is filled, so loading goes on without the city.
            locationHandler.postDelayed(() -> {
                // Unregistering before counting keeps a late fix from also starting a city lookup
                // after the slot is already counted.
                manager.removeUpdates(locationListener);
                onPendingRequestDone();
            }, locationTimeout);
        } else {

            // Reached when coarse permission is not granted. The slot is counted so the batch can
            // finish without a city.
            onPendingRequestDone();

        }
    }

    // Запросить группы модификаторов

    public void loadModifierGroups() {
        Log.d("OTF_Splash", "Получение групп модификаторов");

        App.getInstance().getModifierGroups(new EmptyRequest()).enqueue(new Callback<ModifierGroupsResponse>() {
            @Override
            public void onResponse(Call<ModifierGroupsResponse> call, Response<ModifierGroupsResponse> response) {
                Log.d("OTF_Splash", "Группы модификаторов получены");

                if (ResponseChecker.checkResponse(SplashActivity.this, response, true)) {
                    // Stored in AppCache before the slot is counted, like the modifiers below.
                    AppCache.setModifierGroups(response.body().getItems());
                    onPendingRequestDone();
                }

            }

            @Override
            public void onFailure(Call<ModifierGroupsResponse> call, Throwable t) {

                Log.e("OTF_Splash", "Ошибка при выполнении запроса " + call.request().url() + ": " + t.getMessage());
                t.printStackTrace();
                ErrorHandler.handle(SplashActivity.this, t, "Ошибка при загрузке групп модификаторов");
            }
        });
    }

    // Запросить модификаторы

    public void loadModifiers() {
        Log.d("OTF_Splash", "Получение модификаторов");

        App.getInstance().getModifiers(new EmptyRequest()).enqueue(new Callback<ModifiersResponse>() {

            @Override
            public void onResponse(Call<ModifiersResponse> call, Response<ModifiersResponse> response) {
                Log.d("OTF_Splash", "Модификаторы получены");

                if (ResponseChecker.checkResponse(SplashActivity.this, response, true)) {
                    // The modifiers slot is counted only after this store, and a failure leaves it
                    // open like every other load.
                    AppCache.setModifiers(response.body().getItems());
                    onPendingRequestDone();
                }
            }

            @Override
            public void onFailure(Call<ModifiersResponse> call, Throwable t) {

                Log.e("OTF_Splash", "Ошибка при выполнении запроса " + call.request().url() + ": " + t.getMessage());
                t.printStackTrace();
                ErrorHandler.handle(SplashActivity.this, t, "Ошибка при загрузке модификаторов");
            }
        });
    }

}
