/*
 * Process-wide static store for the data fetched at start and for the cart. Values live only in
 * memory and vanish with the process. Setters replace whole lists, and getters hand out the same
 * objects with no copying or locking, so a change made through a returned list is seen by every
 * caller.
 */
package ru.dalnedor.otf.core;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.core.model.CatalogItem;
import ru.dalnedor.otf.core.model.CatalogProduct;
import ru.dalnedor.otf.core.model.ConstructorItem;
import ru.dalnedor.otf.core.model.MenuItem;
import ru.dalnedor.otf.core.model.Modifier;
import ru.dalnedor.otf.core.model.ModifierGroup;
import ru.dalnedor.otf.core.model.PickupPoint;
import ru.dalnedor.otf.core.model.PromoProduct;
import ru.dalnedor.otf.core.model.Promotion;

// Данные, загруженные при старте, в памяти приложения

public class AppCache {

    /**
     * Public and mutable; SplashActivityTest resets it to false after each test, because static
     * state outlives a single activity.
     */
    public static boolean splashShown = false;                      // сплэш уже показан

    private static List<CatalogItem> catalog = new ArrayList<>();
    private static List<Promotion> promotions = new ArrayList<>();
    private static List<ConstructorItem> constructors = new ArrayList<>();
    private static List<MenuItem> menuItems = new ArrayList<>();
    private static List<PromoProduct> promoProducts = new ArrayList<>();
    private static List<Modifier> modifiers = new ArrayList<>();
    private static List<ModifierGroup> modifierGroups = new ArrayList<>();
    private static List<PickupPoint> pickupPoints = new ArrayList<>();
    /**
     * Final, so the cart is always this one list; fill and empty it through getCartItems() rather
     * than replacing it.
     */
    private static final List<CatalogProduct> cartItems = new ArrayList<>();    // товары в корзине

    public static List<CatalogItem> getCatalog() {
        return catalog;
    }

    /**
     * Copies into a new list because a List<? extends CatalogItem> cannot be stored as a
     * List<CatalogItem>; a null argument throws from the ArrayList constructor.
     */
    public static void setCatalog(List<? extends CatalogItem> items) {
        catalog = new ArrayList<>(items);
    }

    public static List<Promotion> getPromotions() {
        return promotions;
    }

    /**
     * Keeps the caller's own list, unlike setCatalog, so later edits to it show up here, and a
     * null is stored as is.
     */
    public static void setPromotions(List<Promotion> items) {
        promotions = items;
    }

    public static void setConstructors(List<ConstructorItem> items) {
        constructors = items;
    }

    public static void setMenuItems(List<MenuItem> items) {
        menuItems = items;
    }

    public static void setPromoProducts(List<PromoProduct> items) {
        promoProducts = items;
    }

    public static void setModifiers(List<Modifier> items) {
        modifiers = items;
    }

    public static void setModifierGroups(List<ModifierGroup> items) {
        modifierGroups = items;
    }

    public static void setPickupPoints(List<PickupPoint> items) {
        pickupPoints = items;
    }

    public static List<CatalogProduct> getCartItems() {
        return cartItems;
    }
}
