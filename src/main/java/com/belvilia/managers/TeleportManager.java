package com.belvilia.managers;

import com.belvilia.BelviLia;
import com.belvilia.model.TeleportTask;
import com.belvilia.util.MessageUtil;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

/**
 * Gestiona las tareas de teletransporte con cuenta atras.
 * Monitoriza el movimiento del jugador para cancelar teletransportes.
 */
public class TeleportManager {

    private final BelviLia plugin;
    private final MessageUtil messageUtil;
    private final Map<UUID, TeleportTask> activeTeleports = new ConcurrentHashMap<>();
    private final Map<UUID, BukkitTask> activeTasks = new ConcurrentHashMap<>();

    public TeleportManager(BelviLia plugin, MessageUtil messageUtil) {
        this.plugin = plugin;
        this.messageUtil = messageUtil;
    }

    /**
     * Verifica si un jugador tiene un teletransporte activo (en cuenta atras).
     *
     * @param playerId UUID del jugador
     * @return true si esta en proceso de teletransporte
     */
    public boolean isTeleporting(UUID playerId) {
        return activeTeleports.containsKey(playerId);
    }

    /**
     * Inicia un teletransporte con cuenta atras.
     *
     * @param player   Jugador a teletransportar
     * @param target   Ubicacion destino
     * @param delay    Segundos de retraso
     */
    public void startTeleport(Player player, Location target, int delay) {
        UUID playerId = player.getUniqueId();
        
        // A delay of zero or less teleports at once, with no timer, no movement check and no
        // activeTeleports entry.
        if (delay <= 0) {
            player.teleport(target);
            return;
        }

        TeleportTask task = new TeleportTask(player, target, delay);
        // The task is registered before scheduling so isTeleporting is already true on the first
        // run.
        activeTeleports.put(playerId, task);

        // Runs every 20 ticks (about one second), starting immediately. With delay 3, the bar
        // shows 3, 2, 1 and the teleport happens on the fourth run.
        BukkitTask bukkitTask = new BukkitRunnable() {
            int secondsLeft = delay;

            @Override
            public void run() {
                // The offline and movement checks come before the completion check, so moving
                // during the final second still cancels.
                if (!player.isOnline()) {
                    cancelTeleport(playerId);
                    return;
                }

                if (task.hasMoved(player)) {
                    cancelTeleport(playerId);
                    messageUtil.send(player, "teleport-cancelled-movement");
                    return;
                }

                if (secondsLeft <= 0) {
                    completeTeleport(playerId);
                    return;
                }

                messageUtil.sendActionBar(player, "teleport-countdown",
                    "seconds", String.valueOf(secondsLeft));

                secondsLeft--;
            }
        }.runTaskTimer(plugin, 0L, 20L);

        // cancelTeleport and completeTeleport stop the repeating timer through this entry.
        activeTasks.put(playerId, bukkitTask);
    }

    /**
     * Cancela un teletransporte activo.
     *
     * @param playerId UUID del jugador
     */
    public void cancelTeleport(UUID playerId) {
        activeTeleports.remove(playerId);
        BukkitTask task = activeTasks.remove(playerId);
        if (task != null) {
            task.cancel();
        }
    }

    /**
     * Completa el teletransporte (teletransporta al jugador).
     *
     * @param playerId UUID del jugador
     */
    private void completeTeleport(UUID playerId) {
        // Both entries are removed and the timer cancelled before teleporting, so this run cannot
        // fire a second time.
        TeleportTask task = activeTeleports.remove(playerId);
        BukkitTask bukkitTask = activeTasks.remove(playerId);
        
        if (bukkitTask != null) {
            bukkitTask.cancel();
        }

        if (task == null) return;

        // The player is re-fetched by UUID and checked online again before teleporting.
        Player player = plugin.getServer().getPlayer(playerId);
        if (player == null || !player.isOnline()) return;

        player.teleport(task.getTargetLocation());
    }

    /**
     * Cancela todos los teletransportes activos.
     */
    public void cancelAll() {
        // Every timer is cancelled before the maps are cleared, since clearing alone would leave
        // them running.
        for (BukkitTask task : activeTasks.values()) {
            task.cancel();
        }
        activeTeleports.clear();
        activeTasks.clear();
    }
}
