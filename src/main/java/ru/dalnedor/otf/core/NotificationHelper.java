package ru.dalnedor.otf.core;

import android.app.NotificationManager;
import android.content.Context;

// Работа с уведомлениями приложения

public class NotificationHelper {

    // Убрать все уведомления приложения

    public static void clearNotifications() {
        NotificationManager manager = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
    }
}
