package com.braronex.api;

import org.jetbrains.annotations.NotNull;

/**
 * Receives staff notifications dispatched through {@link BraroNexApi#dispatchNotification(Notification)}.
 */
@FunctionalInterface
public interface NotificationProvider {

    /**
     * Handles one notification.
     *
     * @param notification the notification.
     */
    void onNotification(@NotNull Notification notification);

    /**
     * A staff notification.
     *
     * @param type     a short machine-readable type, e.g. {@code report}.
     * @param title    the MiniMessage title.
     * @param body     the MiniMessage body.
     * @param severity how urgent it is.
     */
    record Notification(@NotNull String type, @NotNull String title, @NotNull String body,
                        @NotNull Severity severity) {

        /** Notification urgency. */
        public enum Severity { INFO, WARNING, CRITICAL }
    }
}
