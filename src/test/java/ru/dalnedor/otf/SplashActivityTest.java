/*
 * Robolectric tests that drive SplashActivity through StartApp against a StubServer on port 8089,
 * which serves a per-test copy of stubs/data.json. Each test seeds preferences or AppCache and may
 * edit the stub data through serve. It then launches the splash screen, waits with nextScreen for
 * the intent that screen opens, and checks that intent and what was stored. Tests that never call
 * serve have no server, so every request fails. tearDown stops the server and resets static state.
 */
package ru.dalnedor.otf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;

import ru.dalnedor.otf.core.AppCache;
import ru.dalnedor.otf.core.model.CatalogProduct;
import ru.dalnedor.otf.core.prefs.ColorPrefs;
import ru.dalnedor.otf.core.prefs.LocalizationPrefs;
import ru.dalnedor.otf.core.prefs.SessionPrefs;
import ru.dalnedor.otf.core.prefs.UserPrefs;
import ru.dalnedor.tribuna.R;
import stub.StubServer;

// Задачи экрана загрузки против сервера из stubs/ с данными, которые тест берет из stubs/data.json и меняет

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
        // AppCache is static, so cart items and the splash flag would otherwise carry over into
        // the next test.
        AppCache.getCartItems().clear();
        AppCache.splashShown = false;
        // Drops Glide's singleton so image loading keeps no state between tests.
        Glide.tearDown();
    }

    /**
     * Loads the shared stub data, lets the test edit it and serves the edited copy, so
     * stubs/data.json itself stays unchanged.
     */
    private void serve(Consumer<JsonObject> change) throws Exception {
        JsonObject data = JsonParser.parseString(Files.readString(Path.of("stubs/data.json"))).getAsJsonObject();
        change.accept(data);
        File file = File.createTempFile("data", ".json");
        file.deleteOnExit();
        Files.writeString(file.toPath(), data.toString());
        // The port matches the image URLs the tests save, so those images come from the same stub.
        server = new StubServer(8089, file);
    }

    /**
     * Editors on the same named files the prefs classes use; callers commit, so the values are
     * written before launch.
     */
    private SharedPreferences.Editor prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
    }

    // Пользователь с сессией и выбранным адресом
    private void returningUser() {
        // These raw keys must match the ones SessionPrefs and UserPrefs read, or the seeding has
        // no effect.
        prefs("session").putBoolean("has_session", true).commit();
        prefs("user").putString("user_id", "1001").putBoolean("address_selected", true).commit();
    }

    private Intent launcher() {
        // The app's launcher intent; launch casts the result to SplashActivity, so this intent
        // must resolve to it.
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    private SplashActivity launch() throws Exception {
        return launch(launcher());
    }

    private SplashActivity launch(Intent intent) throws Exception {
        // Any intent passed here must start SplashActivity, or the cast throws.
        return (SplashActivity) StartApp.start(intent);
    }

    private static Intent nextScreen() throws Exception {
        // Returns null when no screen opens within the limit; the failure tests pass 2000 instead
        // and expect exactly that.
        return StartApp.waitForNextScreen(20000);
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        // Checked first, so a timeout fails with a message rather than a NullPointerException.
        assertNotNull("no screen opened", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    // 1. Сплэш, цвет фона и параметры, сохраненные прошлым запуском, видны до ответов сервера

    @Test
    public void splashShowsWhatAnEarlierLaunchSaved() throws Exception {
        // With no serve call there is no server, so everything shown must come from what is
        // already saved.
        UserPrefs.saveSplashUrl("http://127.0.0.1:8089/images/splash.png", app);
        prefs("colors").putInt("background", Color.parseColor("#FFF3E0")).commit();
        prefs("session").putBoolean("show_progress", true).commit();

        SplashActivity activity = launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivSplash).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ivSplashTop).getVisibility());
        // The background takes the saved color, which is light, so the next line expects the light
        // status bar flag.
        assertEquals(Color.parseColor("#FFF3E0"), ((ColorDrawable) activity.findViewById(R.id.layout).getBackground()).getColor());
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_bar).getVisibility());
    }

    // Два изображения только когда оба URL заданы и не оканчиваются на ".com"

    @Test
    public void splashSplitOnlyWithTwoUsableImages() throws Exception {
        UserPrefs.saveSplashUrl("http://127.0.0.1:8089/images/splash.png", app);
        UserPrefs.saveTopImageUrl("http://127.0.0.1:8089/images/top.png", app);
        UserPrefs.saveBottomImageUrl("http://127.0.0.1:8089/images/bottom.png", app);
        SplashActivity split = launch();
        assertEquals(View.GONE, split.findViewById(R.id.ivSplash).getVisibility());
        assertEquals(View.VISIBLE, split.findViewById(R.id.ivSplashTop).getVisibility());
        assertEquals(View.VISIBLE, split.findViewById(R.id.ivSplashBottom).getVisibility());

        // Only the bottom URL changes; the saved splash and top URLs stay, yet one unusable URL is
        // enough to fall back to the single image.
        UserPrefs.saveBottomImageUrl("https://example.com", app);
        SplashActivity single = launch();
        assertEquals(View.VISIBLE, single.findViewById(R.id.ivSplash).getVisibility());
        assertEquals(View.GONE, single.findViewById(R.id.ivSplashBottom).getVisibility());
    }

    // 2. Все 15 загрузок сохраняют свои данные, после чего загрузка завершается

    @Test
    public void startupDataIsLoadedAndStored() throws Exception {
        // The stub data is unchanged, so the expected counts and values below come straight from
        // stubs/data.json.
        serve(data -> { });
        returningUser();

        launch();
        // There is a session and a selected address but no saved city, so the city list is
        // expected.
        assertOpens(CityActivity.class, nextScreen());
        assertTrue(AppCache.splashShown);
        assertEquals(Color.parseColor("#FFF3E0"), ColorPrefs.getBackgroundColor(app));
        assertEquals("http://127.0.0.1:8089/images/splash.png", UserPrefs.getSplashUrl(app));
        assertEquals(2, LocalizationPrefs.getLanguages(app).size());
        assertEquals(3, AppCache.getCatalog().size());
        assertEquals(1, AppCache.getPromotions().size());
        assertTrue(SessionPrefs.shouldShowProgress(app));
        assertEquals("Иван", app.getSharedPreferences("user", Context.MODE_PRIVATE).getString("user_name", null));
        assertEquals("501", UserPrefs.getAddresses(app).get(0).getId());
    }

    // 3. Город по местоположению: разрешение из диалога, ближайший город сохраняется, загрузка заново

    // Запуск с включенным определением местоположения; разрешение из диалога дано
    private LocationManager launchWithLocationGranted() throws Exception {
        serve(data -> data.getAsJsonObject("parameters").addProperty("requestLocation", true));
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        SplashActivity activity = launch();
        // The request depends on the served parameters, so it can only appear after network
        // answers; the helper polls for it.
        ShadowActivity.PermissionsRequest request = waitForPermissionRequest(activity);
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, request.requestedPermissions[0]);

        // The permission is granted in the shadow first, so later checks see it. The result is
        // then delivered by hand, because Robolectric does not call onRequestPermissionsResult
        // itself.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        return manager;
    }

    @Test
    public void cityFoundByLocationIsSavedAndLoadingRestarts() throws Exception {
        LocationManager manager = launchWithLocationGranted();
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(43.2);
        location.setLongitude(131.9);
        // The stub is expected to resolve these coordinates to city 2.
        shadowOf(manager).simulateLocation(location);

        // Владивосток с одним рестораном: выбор города и ресторана не нужен
        assertOpens(WelcomeActivity.class, nextScreen());
        assertEquals(2, UserPrefs.getCityId(app));
    }

    @Test
    public void refusedLocationLetsLoadingGoOn() throws Exception {
        serve(data -> data.getAsJsonObject("parameters").addProperty("requestLocation", true));
        SplashActivity activity = launch();
        ShadowActivity.PermissionsRequest request = waitForPermissionRequest(activity);
        // Permission is denied and no city is saved, so loading must still end at the city list.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});

        assertOpens(CityActivity.class, nextScreen());
    }

    @Test
    public void locationThatNeverComesLetsLoadingGoOn() throws Exception {
        // No location is ever simulated, so nextScreen's limit must outlast however long
        // SplashActivity waits for one.
        launchWithLocationGranted();

        // Местоположение так и не пришло (например, в помещении)
        assertOpens(CityActivity.class, nextScreen());
    }

    private static ShadowActivity.PermissionsRequest waitForPermissionRequest(SplashActivity activity) throws Exception {
        // Runs up to 500 rounds. Each round runs the queued main-thread tasks, where Retrofit
        // delivers its callbacks, then sleeps 20 ms for the network threads: about 10 s of
        // sleeping in all.
        for (int i = 0; i < 500 && shadowOf(activity).getLastRequestedPermission() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Consumes the recorded start of the permission dialog from the shadow's queue.
        shadowOf(activity).getNextStartedActivity();                 // диалог разрешения
        return shadowOf(activity).getLastRequestedPermission();
    }

    // 4. Выбор экрана после загрузки

    @Test
    public void savedCityWithOneRestaurantOpensWelcomeWhenLanguagesAreListed() throws Exception {
        serve(data -> { });
        UserPrefs.saveCityId(2, app);
        launch();
        assertOpens(WelcomeActivity.class, nextScreen());
        // City 2 has a single restaurant, so its id 21 is stored without asking.
        assertEquals(21, app.getSharedPreferences("user", Context.MODE_PRIVATE).getInt("restaurant_id", 0));
    }

    @Test
    public void mainOpensAfterSplashDelayWithExtras() throws Exception {
        // An empty language list is what sends this case to MainActivity instead of
        // WelcomeActivity.
        serve(data -> data.getAsJsonObject("localization").add("languages", new JsonArray()));
        UserPrefs.saveCityId(2, app);
        launch(launcher().putExtra("order_id", "77"));

        Intent main = nextScreen();
        assertOpens(MainActivity.class, main);
        // The extra given to the splash screen must be passed through to MainActivity.
        assertEquals("77", main.getStringExtra("order_id"));
    }

    @Test
    public void deliveryWithCartOpensMain() throws Exception {
        serve(data -> data.getAsJsonObject("localization").add("languages", new JsonArray()));
        UserPrefs.saveCityId(2, app);
        prefs("session").putBoolean("delivery_mode", true).commit();
        AppCache.getCartItems().add(new CatalogProduct());
        launch();
        assertOpens(MainActivity.class, nextScreen());
    }

    @Test
    public void sessionWithoutCityOrAddressOpensAuth() throws Exception {
        serve(data -> data.getAsJsonArray("cities").remove(0));
        prefs("session").putBoolean("has_session", true).commit();
        launch();
        assertOpens(AuthActivity.class, nextScreen());
    }

    // Рестораны сохраненного города; если его больше нет - рестораны всех городов

    @Test
    public void restaurantsOfSavedCityOrOfAllCitiesWhenItIsGone() throws Exception {
        // Removes index 1, which pickedCityIsSavedAndSplashGoesOn shows to be city 2; the saved id
        // 99 matches none of the remaining cities.
        serve(data -> data.getAsJsonArray("cities").remove(1));
        UserPrefs.saveCityId(99, app);
        launch();
        Intent intent = nextScreen();
        assertOpens(RestaurantActivity.class, intent);
        // Restaurant 12 belongs to city 1, as pickedRestaurantIsSavedAndNotAskedAgain shows, so
        // finding it proves the fallback list covers cities other than the saved one.
        assertTrue(intent.getStringExtra("restaurants").contains("\"id\":12"));
    }

    // 5. Неизвестный клиент: id пользователя стирается, переход все равно происходит

    @Test
    public void unknownClientClearsUserIdAndStillRoutes() throws Exception {
        // With the first user entry gone, the test expects the id 1001 seeded by returningUser to
        // be unknown.
        serve(data -> data.getAsJsonArray("users").remove(0));
        returningUser();
        launch();
        assertOpens(CityActivity.class, nextScreen());
        assertNull(UserPrefs.getUserId(app));
    }

    // 6. Адреса без идентификатора удаляются перед переходом

    @Test
    public void addressesWithoutIdAreRemovedBeforeRouting() throws Exception {
        serve(data -> { });
        // The second entry is {}, which Gson reads as an address with a null id.
        prefs("user").putString("addresses", "[{\"id\":\"1\"},{}]").commit();
        prefs("session").putBoolean("needs_address_cleanup", true).commit();
        launch();
        assertOpens(CityActivity.class, nextScreen());
        assertEquals(1, UserPrefs.getAddresses(app).size());
        assertEquals("1", UserPrefs.getAddresses(app).get(0).getId());
    }

    // 7. Открытие из уведомления убирает уведомления приложения

    @Test
    public void openedFromNotificationClearsNotifications() throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(1, new Notification.Builder(app, "orders").setContentTitle("Заказ готов").build());
        launch(launcher().putExtra("opened_from_notification", true));
        assertEquals(0, shadowOf(manager).size());
    }

    // 8. Ошибка запроса показывается пользователю и не засчитывается

    @Test
    public void failedRequestsShowTheirMessageAndAreNotCounted() throws Exception {
        // No server runs, so every request fails; the shorter wait expects no screen at all.
        launch();
        assertNull(StartApp.waitForNextScreen(2000));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Ошибка при загрузке"));
    }

    @Test
    public void rejectedAnswerShowsItsMessageAndIsNotCounted() throws Exception {
        // Dropping the cities entry makes the stub answer 404, which ResponseChecker turns into
        // its server-error text with that code.
        serve(data -> data.remove("cities"));
        launch();
        assertNull(StartApp.waitForNextScreen(2000));
        assertTrue(ShadowToast.showedToast("Ошибка сервера: 404"));
    }

    // 9, 10. Выбор города и ресторана сохраняется, и экран загрузки продолжает с ним

    @Test
    public void pickedCityIsSavedAndSplashGoesOn() throws Exception {
        serve(data -> { });
        launch();
        // Row 1 of the two cities is city 2, whose id and name must both be stored.
        Intent splash = pick(nextScreen(), CityActivity.class, 1);
        assertEquals(2, UserPrefs.getCityId(app));
        assertEquals("Владивосток", app.getSharedPreferences("user", Context.MODE_PRIVATE).getString("city_name", null));
        assertOpens(SplashActivity.class, splash);
        // Exact match: the returned intent may carry no flags besides these two.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, splash.getFlags());

        // Relaunching with that intent stands in for the restart; city 2 has one restaurant, so
        // WelcomeActivity follows.
        launch(splash);
        assertOpens(WelcomeActivity.class, nextScreen());
    }

    @Test
    public void pickedRestaurantIsSavedAndNotAskedAgain() throws Exception {
        serve(data -> { });
        // City 1 has two restaurants, so the restaurant list opens and row 1 is restaurant 12.
        UserPrefs.saveCityId(1, app);
        launch();
        Intent splash = pick(nextScreen(), RestaurantActivity.class, 1);
        assertEquals(12, app.getSharedPreferences("user", Context.MODE_PRIVATE).getInt("restaurant_id", 0));
        // The default here is true, so this passes only if the extra is present and false.
        assertFalse(splash.getBooleanExtra("showRestaurants", true));

        launch(splash);
        assertOpens(WelcomeActivity.class, nextScreen());
    }

    // Открывает экран списка, выбирает строку и возвращает то, что открыл экран
    private static Intent pick(Intent intent, Class<?> screen, int position) throws Exception {
        assertOpens(screen, intent);
        // Both list screens call setContentView with a bare ListView, so it is the only child of
        // the content frame.
        ListView list = (ListView) ((ViewGroup) StartApp.start(intent).findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, list.getAdapter().getCount());
        // A null view is enough, because the click listeners use only the position.
        list.performItemClick(null, position, position);
        return nextScreen();
    }
}
