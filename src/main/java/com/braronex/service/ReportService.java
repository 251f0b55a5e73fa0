/*
 * Records player reports and moves them through their states in storage. submit stores a new
 * PENDING report asynchronously and, only when the insert succeeds, dispatches a staff
 * notification through sync. claim and close save an updated copy built by the Report itself and
 * then run the caller's follow-up through sync. The lookup methods return lists through
 * supplyThenSync callbacks.
 */
package com.braronex.service;

import com.braronex.BraroNexPlugin;
import com.braronex.api.NotificationProvider;
import com.braronex.model.Report;
import com.braronex.model.ReportStatus;
import com.braronex.storage.ReportDao;

import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

public final class ReportService {

    private final BraroNexPlugin plugin;
    private final ReportDao dao;

    public ReportService(@NotNull BraroNexPlugin plugin, @NotNull ReportDao dao) {
        this.plugin = plugin;
        this.dao = dao;
    }

    /** Persystuje zgłoszenie PENDING i wysyła powiadomienie. */
    public void submit(@NotNull UUID reporter, @NotNull String reporterName,
                        @NotNull UUID target, @NotNull String targetName,
                        @NotNull String reason) {
        Report report = new Report(0L, reporter, reporterName, target, targetName,
                reason, System.currentTimeMillis(), ReportStatus.PENDING, null, null, 0L);
        plugin.tasks().async(() -> {
            try {
                dao.insert(report);
            } catch (Exception ex) {
                plugin.getLogger().warning("Failed to persist report: " + ex.getMessage());
                // Returning here skips the notification, so staff are alerted only for reports
                // that were saved.
                return;
            }
            plugin.tasks().sync(() -> plugin.notificationService().dispatch(
                    "report", "<gold>New report",
                    "<gray>" + reporterName + " reported <white>" + targetName,
                    NotificationProvider.Notification.Severity.WARNING));
        });
    }

    public void claim(@NotNull Report report, @NotNull UUID staffId, @NotNull String staffName,
                      @NotNull Runnable then) {
        // The passed report is not changed; the claimed copy is what gets written.
        persist(report.asClaimed(staffId, staffName), then);
    }

    public void close(@NotNull Report report, @NotNull Runnable then) {
        persist(report.asClosed(), then);
    }

    /**
     * The follow-up runs through sync even when the update throws, so callers cannot tell success
     * from failure by whether then runs.
     */
    private void persist(@NotNull Report report, @NotNull Runnable then) {
        plugin.tasks().async(() -> {
            try {
                dao.update(report);
            } catch (Exception ex) {
                plugin.getLogger().warning("Failed to update report: " + ex.getMessage());
            }
            plugin.tasks().sync(then);
        });
    }

    /**
     * A failed lookup yields an empty list, so callers never receive null. historyFor does the
     * same.
     */
    public void byStatus(@NotNull ReportStatus status, @NotNull Consumer<List<Report>> callback) {
        plugin.tasks().supplyThenSync(() -> {
            try {
                return dao.findByStatus(status);
            } catch (Exception ex) {
                plugin.debug("Report lookup failed: " + ex.getMessage());
                return List.of();
            }
        }, callback);
    }

    public void historyFor(@NotNull UUID target, @NotNull Consumer<List<Report>> callback) {
        plugin.tasks().supplyThenSync(() -> {
            try {
                return dao.findByTarget(target);
            } catch (Exception ex) {
                plugin.debug("Report history lookup failed: " + ex.getMessage());
                return List.of();
            }
        }, callback);
    }
}
