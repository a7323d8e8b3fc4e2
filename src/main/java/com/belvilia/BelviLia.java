/*
 * Wires one instance of each manager into a single TpaCommand and a repeating expiry sweep, so the
 * command and the sweep act on the same request state. onEnable must build the config-backed
 * MessageUtil and set the request timeout before any command can run. onDisable cancels running
 * countdowns before it empties the request and cooldown state.
 */
package com.belvilia;

import com.belvilia.commands.TpaCommand;
import com.belvilia.managers.CooldownManager;
import com.belvilia.managers.RequestManager;
import com.belvilia.managers.TeleportManager;
import com.belvilia.util.MessageUtil;

import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Clase principal del plugin: crea los gestores, registra los comandos y limpia las peticiones
 * expiradas.
 */
public class BelviLia extends JavaPlugin {

    private MessageUtil messageUtil;
    private CooldownManager cooldownManager;
    private RequestManager requestManager;
    private TeleportManager teleportManager;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        messageUtil = new MessageUtil(getConfig());
        cooldownManager = new CooldownManager();
        requestManager = new RequestManager();
        // request-timeout is in seconds. Multiplying by 1000L makes the product a long, so 30
        // becomes 30000 ms without int overflow.
        long timeoutMillis = getConfig().getInt("request-timeout") * 1000L;
        requestManager.setTimeoutMillis(timeoutMillis);
        teleportManager = new TeleportManager(this, messageUtil);

        // With a delay and period of 20 ticks, the sweep first runs one second after enabling and
        // then once a second at the normal 20 ticks per second.
        new BukkitRunnable() {
            @Override
            public void run() {
                requestManager.cleanupExpired(timeoutMillis);
            }
        }.runTaskTimer(this, 20L, 20L);

        TpaCommand tpaCommand =
            new TpaCommand(this, messageUtil, cooldownManager, requestManager, teleportManager);
        for (String name : List.of("tpa", "tpahere", "tpaccept", "tpdeny", "tpacancel")) {
            // getCommand gives null for a name not declared in plugin.yml, so all five names must
            // be declared there.
            getCommand(name).setExecutor(tpaCommand);
        }
    }

    @Override
    public void onDisable() {
        teleportManager.cancelAll();
        requestManager.clear();
        cooldownManager.clear();
    }

    /**
     * @return Gestor de peticiones
     */
    public RequestManager getRequestManager() { return requestManager; }

    /**
     * @return Gestor de teletransportes con cuenta atras
     */
    public TeleportManager getTeleportManager() { return teleportManager; }
}
