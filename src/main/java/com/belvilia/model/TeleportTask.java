package com.belvilia.model;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Representa una tarea de teletransporte con cuenta atras.
 * Se cancela si el jugador se mueve durante la cuenta.
 */
public class TeleportTask {

    private final UUID playerId;
    private final Location targetLocation;
    private final int totalDelay;
    private final long startTime;
    /**
     * Captured once at construction. Movement is always measured from here, not from the previous
     * check.
     */
    private Location startLocation;

    /**
     * Crea una nueva tarea de teletransporte.
     *
     * @param player           Jugador a teletransportar
     * @param targetLocation   Ubicacion destino
     * @param totalDelay       Segundos totales de cuenta atras
     */
    public TeleportTask(Player player, Location targetLocation, int totalDelay) {
        this.playerId = player.getUniqueId();
        this.targetLocation = targetLocation;
        this.totalDelay = totalDelay;
        this.startTime = System.currentTimeMillis();
        this.startLocation = player.getLocation();
    }

    /**
     * @return UUID del jugador a teletransportar
     */
    public UUID getPlayerId() { return playerId; }

    /**
     * @return La ubicacion destino
     */
    public Location getTargetLocation() { return targetLocation; }

    /**
     * @return Segundos totales de retraso
     */
    public int getTotalDelay() { return totalDelay; }

    /**
     * @return Timestamp de inicio en milisegundos
     */
    public long getStartTime() { return startTime; }

    /**
     * @return La ubicacion inicial del jugador (para deteccion de movimiento)
     */
    public Location getStartLocation() { return startLocation; }

    /**
     * @return Segundos restantes hasta el teletransporte
     */
    public int getRemainingSeconds() {
        long elapsed = System.currentTimeMillis() - startTime;
        // Elapsed seconds are truncated. With totalDelay 5 and 2,500 ms elapsed, the result is 5 -
        // 2 = 3.
        int remaining = totalDelay - (int) (elapsed / 1000);
        return Math.max(0, remaining);
    }

    /**
     * Verifica si el jugador se ha movido desde que inicio la cuenta atras.
     * Compara con tolerancia de 1 bloque para evitar falsos positivos.
     *
     * @param player Jugador a verificar
     * @return true si se movio
     */
    public boolean hasMoved(Player player) {
        Location current = player.getLocation();
        
        // A location without a world cannot be compared, so it is treated as not moved.
        if (startLocation.getWorld() == null || current.getWorld() == null) {
            return false;
        }
        
        // Changing world always counts as moved. Otherwise the squared distance over all three
        // axes must exceed 1.0. For example, 0.8 on x plus 0.8 on z gives 1.28, which counts as
        // moved. Turning the head alone never does.
        return !startLocation.getWorld().equals(current.getWorld()) ||
               startLocation.distanceSquared(current) > 1.0;
    }
}
