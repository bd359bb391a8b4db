/*
 * Retrofit interface for the sixteen POST endpoints: each method names a path relative to the base
 * URL set in App, and the Gson converter serializes the request object as the JSON body. Calling a
 * method only builds a Call; nothing is sent until it is executed or enqueued, and each Call can
 * run once. Answers are parsed into the declared return type, and generic parameters such as
 * ListResponse<CatalogProduct> are taken from the method signature, so Gson knows the item class.
 */
package ru.dalnedor.otf.core;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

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

// Запросы к серверу: каждый отправляет тело запроса в JSON методом POST

public interface Api {

    /**
     * Paths have no leading slash, so Retrofit appends them to the base URL's path instead of
     * replacing that path.
     */
    @POST("splash")
    Call<SplashResponse> getSplash(@Body EmptyRequest request);

    @POST("localization")
    Call<LocalizationResponse> getLocalization(@Body EmptyRequest request);

    @POST("catalog")
    Call<ListResponse<CatalogProduct>> getCatalog(@Body EmptyRequest request);

    @POST("promotions")
    Call<ListResponse<Promotion>> getPromotions(@Body EmptyRequest request);

    @POST("constructors")
    Call<ListResponse<ConstructorItem>> getConstructors(@Body EmptyRequest request);

    /**
     * The answer type comes from the separate parameters package but still extends BaseResponse.
     */
    @POST("parameters")
    Call<ParametersResponse> getParameters(@Body EmptyRequest request);

    @POST("pickupPoints")
    Call<PickupPointsResponse> getPickupPoints(@Body EmptyRequest request);

    @POST("menuItems")
    Call<MenuItemsResponse> getMenuItems(@Body EmptyRequest request);

    @POST("promoProducts")
    Call<PromoProductsResponse> getPromoProducts(@Body EmptyRequest request);

    @POST("cities")
    Call<CitiesResponse> getCities(@Body EmptyRequest request);

    @POST("userInfo")
    Call<UserInfoResponse> getUserInfo(@Body UserIdRequest request);

    @POST("userAddresses")
    Call<AddressResponse> getUserAddresses(@Body UserIdRequest request);

    @POST("colorScheme")
    Call<ColorSchemeResponse> getColorScheme(@Body EmptyRequest request);

    /**
     * Takes coordinates instead of an empty body, yet answers in the same CitiesResponse shape as
     * getCities.
     */
    @POST("cityByLocation")
    Call<CitiesResponse> getCityByLocation(@Body LocationRequest request);

    @POST("modifierGroups")
    Call<ModifierGroupsResponse> getModifierGroups(@Body EmptyRequest request);

    @POST("modifiers")
    Call<ModifiersResponse> getModifiers(@Body EmptyRequest request);
}
