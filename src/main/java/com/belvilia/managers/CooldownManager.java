package com.belvilia.managers;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Gestiona los cooldowns de comandos para evitar spam.
 * Soporta cooldown para peticiones (/tpa) y teletransportes.
 */
public class CooldownManager {

    /**
     * Values are absolute expiry times in epoch milliseconds, not durations. Entries are removed
     * only by clear(), so an expired entry simply reads as inactive.
     */
    private final Map<UUID, Long> requestCooldowns = new ConcurrentHashMap<>();
    private final Map<UUID, Long> teleportCooldowns = new ConcurrentHashMap<>();

    /**
     * Verifica si un jugador tiene cooldown de peticiones activo.
     *
     * @param playerId UUID del jugador
     * @return true si tiene cooldown activo
     */
    public boolean hasRequestCooldown(UUID playerId) {
        Long cooldown = requestCooldowns.get(playerId);
        // Uses a strict less-than, so at the exact expiry millisecond the cooldown already counts
        // as over.
        return cooldown != null && System.currentTimeMillis() < cooldown;
    }

    /**
     * Obtiene los segundos restantes del cooldown de peticiones.
     *
     * @param playerId UUID del jugador
     * @return Segundos restantes, o 0 si no hay cooldown
     */
    public int getRequestCooldownSeconds(UUID playerId) {
        Long cooldown = requestCooldowns.get(playerId);
        if (cooldown == null) return 0;
        // Integer division truncates, so 2,999 ms left reports 2 seconds. A past expiry gives a
        // negative value, which the next line clamps to 0.
        int remaining = (int) ((cooldown - System.currentTimeMillis()) / 1000);
        return Math.max(0, remaining);
    }

    /**
     * Establece el cooldown de peticiones para un jugador.
     *
     * @param playerId UUID del jugador
     * @param seconds  Duración en segundos
     */
    public void setRequestCooldown(UUID playerId, int seconds) {
        // The 1000L literal makes the product a long, so large second counts do not overflow int.
        // For example, 5 seconds stores now + 5,000 ms. Calling this again replaces the earlier
        // expiry.
        requestCooldowns.put(playerId, System.currentTimeMillis() + (seconds * 1000L));
    }

    /**
     * Verifica si un jugador tiene cooldown de teletransporte activo.
     *
     * @param playerId UUID del jugador
     * @return true si tiene cooldown activo
     */
    public boolean hasTeleportCooldown(UUID playerId) {
        Long cooldown = teleportCooldowns.get(playerId);
        return cooldown != null && System.currentTimeMillis() < cooldown;
    }

    /**
     * Obtiene los segundos restantes del cooldown de teletransporte.
     *
     * @param playerId UUID del jugador
     * @return Segundos restantes, o 0 si no hay cooldown
     */
    public int getTeleportCooldownSeconds(UUID playerId) {
        Long cooldown = teleportCooldowns.get(playerId);
        if (cooldown == null) return 0;
        int remaining = (int) ((cooldown - System.currentTimeMillis()) / 1000);
        return Math.max(0, remaining);
    }

    /**
     * Establece el cooldown de teletransporte para un jugador.
     *
     * @param playerId UUID del jugador
     * @param seconds  Duración en segundos
     */
    public void setTeleportCooldown(UUID playerId, int seconds) {
        // Follows the same rule as setRequestCooldown but uses a separate map, so the two
        // cooldowns never affect each other.
        teleportCooldowns.put(playerId, System.currentTimeMillis() + (seconds * 1000L));
    }

    /**
     * Borra todos los datos en memoria.
     */
    public void clear() {
        requestCooldowns.clear();
        teleportCooldowns.clear();
    }
}
