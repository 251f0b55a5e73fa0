/*
 * Builds a one-screen control panel for a single player. Each redraw looks the target up by UUID
 * and paints a border. It then shows either an offline notice or an info head, action buttons,
 * toggles, punishment prompts and addon tabs. Each button passes through action or toggleAction,
 * which leave it out when the viewer lacks its permission, so denied buttons leave gaps instead of
 * shifting the others. Click handlers act on the Player found at that redraw, call a plugin
 * service, message the staff member, write a staff log line and usually call refresh so the icons
 * show the new state.
 */
package com.braronex.gui.menu;

import com.braronex.BraroNexPlugin;
import com.braronex.gui.Button;
import com.braronex.gui.ClickContext;
import com.braronex.gui.Menu;
import com.braronex.model.LogCategory;
import com.braronex.model.PunishmentType;
import com.braronex.util.ItemBuilder;
import com.braronex.util.Text;
import com.braronex.util.TimeUtil;

import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A single screen to manage one online player.
 *
 * <p>Actions are gated by their own permissions, so a moderator with only a few of them sees
 * exactly those. The screen refreshes periodically.</p>
 */
public final class PlayerInspectorMenu extends Menu {

    /**
     * Only the UUID is kept; the Player is fetched again in every title and redraw call, so the
     * screen shows an offline state whenever getPlayer returns null and picks the player up again
     * once it returns one.
     */
    private final UUID targetId;

    public PlayerInspectorMenu(@NotNull BraroNexPlugin plugin, @NotNull UUID targetId) {
        super(plugin, 6);
        this.targetId = targetId;
    }

    @Override
    protected @NotNull Component title() {
        Player target = plugin.getServer().getPlayer(targetId);
        return Text.mm("<dark_gray>Inspector: <white>" + (target == null ? "Offline" : target.getName()));
    }

    @Override
    protected int refreshIntervalTicks() {
        // At the normal 20 ticks per second this redraws every 1.5 seconds, keeping health, hunger
        // and toggle states roughly current without any click.
        return 30;
    }

    @Override
    protected void redraw(@NotNull Player viewer) {
        // The border is drawn before the online check, so the offline layout keeps the same frame.
        border(Material.GRAY_STAINED_GLASS_PANE);
        final Player target = plugin.getServer().getPlayer(targetId);

        // Slots run nine per row, so 22 is the centre and 49 the middle of the bottom row; the
        // offline case places only those two, and the return keeps every action handler off a
        // missing player.
        if (target == null) {
            set(22, Button.display(ItemBuilder.of(Material.BARRIER).name("<red>Player is offline").build()));
            set(49, backButton());
            return;
        }

        set(4, Button.display(infoIcon(target)));

        // Row 2 — core actions
        action(viewer, 19, "braronex.player.teleport", Material.ENDER_PEARL, "<aqua>Teleport", ctx -> {
            // Moves the staff member, not the target, to the target's location at click time;
            // there is no refresh because nothing shown changes.
            ctx.player().teleport(target.getLocation());
            plugin.messageService().send(ctx.player(), "player.teleported", "target", target.getName());
            log(ctx.player(), target, "teleported to");
        });
        action(viewer, 20, "braronex.player.heal", Material.GOLDEN_APPLE, "<green>Heal", ctx -> {
            // When MAX_HEALTH is absent the heal uses 20 as the full value; setFireTicks(0) also
            // puts out any fire.
            var attr = target.getAttribute(org.bukkit.attribute.Attribute.MAX_HEALTH);
            target.setHealth(attr == null ? 20 : attr.getValue());
            target.setFireTicks(0);
            plugin.messageService().send(ctx.player(), "player.healed", "target", target.getName());
            log(ctx.player(), target, "healed");
            // refresh redraws the screen so the health line on the info head shows the new value.
            refresh();
        });
        action(viewer, 21, "braronex.player.feed", Material.COOKED_BEEF, "<gold>Feed", ctx -> {
            // 20 is the vanilla food cap; saturation is set to the same number.
            target.setFoodLevel(20);
            target.setSaturation(20f);
            plugin.messageService().send(ctx.player(), "player.fed", "target", target.getName());
            log(ctx.player(), target, "fed");
            refresh();
        });
        action(viewer, 22, "braronex.player.clearinventory", Material.LAVA_BUCKET, "<red>Clear Inventory", ctx -> {
            // The snapshot is taken before clear() so it records the contents being removed; with
            // no snapshot service the clear still goes ahead without a record.
            if (plugin.snapshotService() != null) {
                plugin.snapshotService().capture(target, ctx.player(), "clear-inventory");
            }
            target.getInventory().clear();
            plugin.messageService().send(ctx.player(), "player.inventory-cleared", "target", target.getName());
            log(ctx.player(), target, "cleared inventory of");
        });
        // The boolean chooses the ender chest view, false here and true for slot 24; both views
        // are built from targetId, not the captured Player.
        action(viewer, 23, "braronex.player.inventory", Material.CHEST, "<yellow>View Inventory",
                ctx -> new InventoryViewMenu(plugin, targetId, false).open(ctx.player()));
        action(viewer, 24, "braronex.player.enderchest", Material.ENDER_CHEST, "<light_purple>View Ender Chest",
                ctx -> new InventoryViewMenu(plugin, targetId, true).open(ctx.player()));

        // Row 3 — toggles
        toggleAction(viewer, 28, "braronex.player.freeze", plugin.freezeService().isFrozen(targetId),
                Material.PACKED_ICE, "Freeze", ctx -> {
                    // toggle returns the new state, which then picks the staff message, the notice
                    // to the target and the log verb.
                    boolean now = plugin.freezeService().toggle(target);
                    plugin.messageService().send(ctx.player(), now ? "player.frozen" : "player.unfrozen",
                            "target", target.getName());
                    plugin.messageService().send(target, now ? "freeze.notify-frozen" : "freeze.notify-unfrozen");
                    log(ctx.player(), target, now ? "froze" : "unfroze");
                    // refresh rebuilds the toggle so its ON/OFF label and glow follow the new
                    // state.
                    refresh();
                });
        toggleAction(viewer, 29, "braronex.player.god", plugin.stateService().isGod(targetId), Material.TOTEM_OF_UNDYING,
                "God Mode", ctx -> {
                    // The staff message reflects the new state, while the log verb is the same for
                    // either direction.
                    boolean now = plugin.stateService().toggleGod(target);
                    plugin.messageService().send(ctx.player(), now ? "player.god-on" : "player.god-off", "target", target.getName());
                    log(ctx.player(), target, "toggled god for");
                    refresh();
                });
        toggleAction(viewer, 30, "braronex.player.vanish", plugin.stateService().isVanished(targetId), Material.GRAY_DYE,
                "Vanish", ctx -> {
                    boolean now = plugin.stateService().toggleVanish(target);
                    plugin.messageService().send(ctx.player(), now ? "player.vanish-on" : "player.vanish-off", "target", target.getName());
                    log(ctx.player(), target, "toggled vanish for");
                    refresh();
                });
        // The prompt's first callback receives the typed text and relays it to the target under a
        // Staff prefix; the second callback reopens this inspector for the staff member.
        action(viewer, 31, "braronex.player.message", Material.PAPER, "<white>Send Message", ctx ->
                new TextPromptMenu(plugin, "Message to " + target.getName(), msg -> {
                    target.sendMessage(Text.mm("<gray>[<aqua>Staff</aqua>] <white>" + msg));
                    plugin.messageService().send(ctx.player(), "player.message-sent", "target", target.getName());
                    log(ctx.player(), target, "messaged");
                }, () -> open(ctx.player())).open(ctx.player()));
        action(viewer, 32, "braronex.player.notes", Material.WRITABLE_BOOK, "<gold>Staff Notes",
                ctx -> new StaffNotesMenu(plugin, targetId, target.getName()).open(ctx.player()));

        // Row 4 — punishments
        action(viewer, 37, "braronex.player.kick", Material.IRON_DOOR, "<red>Kick",
                ctx -> promptPunish(ctx.player(), target, PunishmentType.KICK, false));
        // The trailing boolean is passed to promptPunish as askDuration: false for kick and warn,
        // true for mute and ban.
        action(viewer, 38, "braronex.player.warn", Material.YELLOW_BANNER, "<yellow>Warn",
                ctx -> promptPunish(ctx.player(), target, PunishmentType.WARN, false));
        action(viewer, 39, "braronex.player.mute", Material.BOOK, "<gold>Mute",
                ctx -> promptPunish(ctx.player(), target, PunishmentType.MUTE, true));
        action(viewer, 40, "braronex.player.ban", Material.BARRIER, "<dark_red>Ban",
                ctx -> promptPunish(ctx.player(), target, PunishmentType.BAN, true));

        // Checked on every redraw, so the alt button appears or disappears as the service's
        // enabled state changes.
        if (plugin.altDetectionService().isEnabled()) {
            action(viewer, 41, "braronex.player.alts", Material.PLAYER_HEAD, "<gold>Detect Alt Accounts", ctx -> {
                // Results arrive through the callback, where the chat output is sent; the log line
                // below runs as soon as findAlts returns, whatever is found.
                plugin.altDetectionService().findAlts(targetId, alts -> {
                    if (alts.isEmpty()) {
                        plugin.messageService().raw(ctx.player(), "<gray>No alt accounts found sharing <white>"
                                + target.getName() + "</white>'s IP.");
                        return;
                    }
                    plugin.messageService().raw(ctx.player(), "<gold>Accounts sharing <white>"
                            + target.getName() + "</white>'s IP:");
                    // Each alt gets one line with its name and the time since its last login as
                    // formatted by TimeUtil.formatSince.
                    for (var alt : alts) {
                        plugin.messageService().raw(ctx.player(), "<dark_gray> • <yellow>" + alt.name()
                                + " <dark_gray>(last seen " + TimeUtil.formatSince(alt.lastLogin()) + ")");
                    }
                });
                log(ctx.player(), target, "checked alt accounts of");
            });
        }
        // Left out entirely when there is no snapshot service, matching the null check in the
        // clear-inventory handler.
        if (plugin.snapshotService() != null) {
            action(viewer, 42, "braronex.player.snapshots", Material.CHEST_MINECART, "<aqua>Inventory Snapshots",
                    ctx -> new SnapshotHistoryMenu(plugin, targetId, target.getName()).open(ctx.player()));
        }
        // The UUID is wrapped in a MiniMessage copy_to_clipboard click tag, so clicking it in chat
        // copies the raw UUID.
        action(viewer, 43, "braronex.player.inspect", Material.NAME_TAG, "<gray>Copy UUID", ctx ->
                plugin.messageService().raw(ctx.player(), "<gray>UUID: <click:copy_to_clipboard:" + targetId + "><white>"
                        + targetId + "</click> <dark_gray>(click to copy)"));

        // Addon-contributed tabs land in the bottom row
        int tabSlot = 45;
        // Tabs fill slots 45 to 48 in the order inspectorTabs returns them, and a denied tab uses
        // no slot: with tabs A, B (denied), C, D, E, F the result is A at 45, C at 46, D at 47, E
        // at 48, and F is never reached.
        for (var tab : plugin.api().inspectorTabs()) {
            if (tabSlot > 48) break;
            // A tab with an empty permission string is shown to every viewer.
            if (!tab.permission().isEmpty() && !viewer.hasPermission(tab.permission())) continue;
            set(tabSlot++, tab.build(viewer, targetId));
        }

        set(49, backButton());
    }

    // ---------------------------------------------------------------- punishments

    private void promptPunish(@NotNull Player staff, @NotNull Player target, @NotNull PunishmentType type, boolean askDuration) {
        // The rank guard runs before any prompt opens; when it returns false, nothing opens.
        if (!plugin.rankGuardService().checkAndNotify(staff, target)) return;

        // Kick and warn only ask for a reason and are issued with duration -1.
        if (type == PunishmentType.KICK || type == PunishmentType.WARN) {
            new TextPromptMenu(plugin, type.name() + " reason for " + target.getName(), reason -> {
                plugin.punishmentService().punish(type, target.getUniqueId(), target.getName(),
                        staff.getUniqueId(), staff.getName(), reason, -1);
                plugin.messageService().send(staff, "punishment.issued", "type", type.name(), "target", target.getName());
            }, () -> open(staff)).open(staff);
            // Returning here keeps kick and warn out of the duration prompt below.
            return;
        }

        // Ask duration first (bans/mutes), then reason.
        new TextPromptMenu(plugin, "Duration (e.g. 2h, 3d, perm)", durationRaw -> {
            // A duration that does not parse ends the chain: the staff member is told the accepted
            // forms and sent back to the inspector with no reason prompt.
            if (askDuration && TimeUtil.tryParseMillis(durationRaw) == null) {
                plugin.messageService().raw(staff, "<red>Unknown duration; use e.g. 2h, 3d or perm.");
                open(staff);
                return;
            }
            // The duration is parsed once here and captured by the reason callback, so the value
            // issued is the one typed before the reason.
            long duration = askDuration ? parseDuration(durationRaw) : -1;
            new TextPromptMenu(plugin, type.name() + " reason for " + target.getName(), reason -> {
                plugin.punishmentService().punish(type, target.getUniqueId(), target.getName(),
                        staff.getUniqueId(), staff.getName(), reason, duration);
                plugin.messageService().send(staff, "punishment.issued", "type", type.name(), "target", target.getName());
            }, () -> open(staff)).open(staff);
        }, () -> open(staff)).open(staff);
    }

    /**
     * Maps a null result from tryParseMillis to -1, the same value kick and warn pass to punish.
     */
    private long parseDuration(@Nullable String raw) {
        Long value = TimeUtil.tryParseMillis(raw);
        return value == null ? -1 : value;
    }

    // ---------------------------------------------------------------- icons

    private ItemBuilder infoBuilder(@NotNull Player target) {
        return ItemBuilder.of(Material.PLAYER_HEAD).skullOwner(target.getUniqueId(), target.getName());
    }

    /**
     * Rebuilt on every redraw, so the 30-tick refresh keeps these stats current.
     */
    private ItemStack infoIcon(@NotNull Player target) {
        Location loc = target.getLocation();
        java.util.List<String> lore = new java.util.ArrayList<>();
        lore.add("<gray>UUID: <dark_gray>" + target.getUniqueId());
        lore.add("<gray>Ping: <white>" + target.getPing() + "ms");
        // Current health is rounded by fmt and shown against MAX_HEALTH, or 20 when that attribute
        // is absent; 19.6 of 20 reads 20/20.
        lore.add("<gray>Health: <red>" + fmt(target.getHealth()) + "<dark_gray>/"
                + fmt(target.getAttribute(org.bukkit.attribute.Attribute.MAX_HEALTH) == null ? 20
                : target.getAttribute(org.bukkit.attribute.Attribute.MAX_HEALTH).getValue()));
        lore.add("<gray>Hunger: <gold>" + target.getFoodLevel() + " <dark_gray>(sat " + fmt(target.getSaturation()) + ")");
        // getExp is the progress into the current level as a fraction, so 0.456 becomes 46%.
        lore.add("<gray>XP: <green>" + target.getLevel() + " <dark_gray>(" + Math.round(target.getExp() * 100) + "%)");
        // capitalise keeps the first letter and lower-cases the rest, so SURVIVAL becomes
        // Survival.
        lore.add("<gray>Gamemode: <white>" + capitalise(target.getGameMode().name()));
        lore.add("<gray>World: <white>" + target.getWorld().getName());
        lore.add("<gray>Location: <white>" + loc.getBlockX() + ", " + loc.getBlockY() + ", " + loc.getBlockZ());
        lore.add("<gray>Facing: <white>" + Math.round(loc.getYaw()) + " / " + Math.round(loc.getPitch()));

        // Group and prefix come from the LuckPerms hook; each line is added only when a value
        // comes back, and the prefix only when it is also non-empty.
        String prefix = plugin.hookManager().luckPerms().prefix(targetId);
        String group = plugin.hookManager().luckPerms().primaryGroup(targetId);
        if (group != null) lore.add("<gray>Group: <white>" + group);
        if (prefix != null && !prefix.isEmpty()) lore.add("<gray>Prefix: <reset>" + prefix);

        // The balance shows only when the economy service exists and reports itself enabled; the
        // Vault hook supplies both the amount and its formatting.
        if (plugin.economyService() != null && plugin.economyService().isEnabled()) {
            lore.add("<gray>Balance: <yellow>" + plugin.hookManager().vault().format(plugin.hookManager().vault().balance(target)));
        }
        // The IP line is opt-in through player.show-ip, which defaults to false, and is skipped
        // when getAddress returns null.
        if (plugin.configManager().main().getBoolean("player.show-ip", false) && target.getAddress() != null) {
            lore.add("<gray>IP: <dark_gray>" + target.getAddress().getAddress().getHostAddress());
        }

        // Active state flags
        StringBuilder states = new StringBuilder();
        if (plugin.freezeService().isFrozen(targetId)) states.append(" <aqua>[Frozen]");
        if (plugin.stateService().isGod(targetId)) states.append(" <yellow>[God]");
        if (plugin.stateService().isVanished(targetId)) states.append(" <gray>[Vanished]");
        // The States line and the blank line above it appear only when at least one flag was
        // appended.
        if (!states.isEmpty()) {
            lore.add("");
            lore.add("<white>States:" + states);
        }

        return infoBuilder(target).name("<aqua>" + target.getName()).lore(lore).glow(true).build();
    }

    // ---------------------------------------------------------------- helpers

    private Button backButton() {
        // Back leads to the player list in both the online and the offline layout.
        return Button.of(ItemBuilder.of(Material.ARROW).name("<red>Back to Players").build(),
                ctx -> new PlayerListMenu(plugin).open(ctx.player()));
    }

    private void action(@NotNull Player viewer, int slot, @NotNull String permission, @NotNull Material material,
                        @NotNull String label, @NotNull java.util.function.Consumer<ClickContext> onClick) {
        // Without the permission no button is placed, and the slot is left as it was.
        if (!viewer.hasPermission(permission)) return;
        set(slot, Button.of(ItemBuilder.of(material).name(label).lore("<dark_gray>Click to use").build(), onClick));
    }

    private void toggleAction(@NotNull Player viewer, int slot, @NotNull String permission, boolean on,
                              @NotNull Material material, @NotNull String label, @NotNull java.util.function.Consumer<ClickContext> onClick) {
        if (!viewer.hasPermission(permission)) return;
        // The state shows twice: as a green ON or red OFF tag in the name, and as glow when on.
        String state = on ? "<green>ON" : "<red>OFF";
        set(slot, Button.of(ItemBuilder.of(material)
                .name("<white>" + label + " <dark_gray>[" + state + "<dark_gray>]")
                .lore("<dark_gray>Click to toggle").glow(on).build(), onClick));
    }

    private void log(@NotNull Player staff, @NotNull Player target, @NotNull String verb) {
        if (plugin.logService() != null) {
            // The entry reads staff name, verb and target name, so a freeze logs "<staff> froze
            // <target>"; nothing is logged when the log service is null.
            plugin.logService().log(LogCategory.STAFF, staff, target.getUniqueId(), staff.getName() + " " + verb + " "
                    + target.getName());
        }
    }

    private static String fmt(double value) {
        // Math.round rounds half up to a whole number, so 19.5 prints 20 and 0.4 prints 0.
        return String.valueOf(Math.round(value));
    }

    private static String capitalise(@NotNull String input) {
        // Needs a non-empty input, because charAt(0) throws on an empty string.
        return input.charAt(0) + input.substring(1).toLowerCase();
    }
}
