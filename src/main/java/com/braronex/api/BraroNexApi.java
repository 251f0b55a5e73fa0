package com.braronex.api;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * The add-on API: extra dashboard buttons, inspector tabs and notification providers.
 */
public final class BraroNexApi {

    /**
     * Copy-on-write lists let add-ons register while a dispatch or a copy is iterating, without a
     * ConcurrentModificationException.
     */
    private final List<DashboardButton> dashboardButtons = new CopyOnWriteArrayList<>();
    private final List<InspectorTab> inspectorTabs = new CopyOnWriteArrayList<>();
    private final List<NotificationProvider> notificationProviders = new CopyOnWriteArrayList<>();

    /** Adds a button to the dashboard. */
    public void registerDashboardButton(@NotNull DashboardButton button) {
        dashboardButtons.add(button);
    }

    /** Adds a tab to the player inspector's bottom row. */
    public void registerInspectorTab(@NotNull InspectorTab tab) {
        inspectorTabs.add(tab);
    }

    /** Adds a receiver of every dispatched notification. */
    public void registerNotificationProvider(@NotNull NotificationProvider provider) {
        notificationProviders.add(provider);
    }

    public @NotNull List<DashboardButton> dashboardButtons() {
        // Returns an unmodifiable copy, so callers cannot change the registry through it.
        return List.copyOf(dashboardButtons);
    }

    public @NotNull List<InspectorTab> inspectorTabs() {
        return List.copyOf(inspectorTabs);
    }

    /** Hands a notification to every registered provider. */
    public void dispatchNotification(@NotNull NotificationProvider.Notification notification) {
        // An exception thrown by one provider propagates out, and the providers after it are not
        // called.
        for (NotificationProvider provider : notificationProviders) {
            provider.onNotification(notification);
        }
    }
}
