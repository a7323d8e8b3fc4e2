package com.belvilia.util;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

/**
 * Envia los mensajes de la seccion messages de config.yml.
 * Sustituye los marcadores {nombre} por los valores dados.
 */
public class MessageUtil {

    private final FileConfiguration config;

    public MessageUtil(FileConfiguration config) {
        this.config = config;
    }

    /**
     * Envia un mensaje al chat de un jugador o de la consola.
     *
     * @param sender       Destinatario
     * @param key          Clave del mensaje en la seccion messages
     * @param placeholders Pares nombre, valor de los marcadores
     */
    public void send(CommandSender sender, String key, String... placeholders) {
        sender.sendMessage(format(key, placeholders));
    }

    /**
     * Muestra un mensaje en la barra de accion de un jugador.
     *
     * @param player       Jugador destinatario
     * @param key          Clave del mensaje en la seccion messages
     * @param placeholders Pares nombre, valor de los marcadores
     */
    public void sendActionBar(Player player, String key, String... placeholders) {
        player.sendActionBar(format(key, placeholders));
    }

    private String format(String key, String... placeholders) {
        String text = config.getString("messages." + key);
        for (int i = 0; i + 1 < placeholders.length; i += 2) {
            text = text.replace("{" + placeholders[i] + "}", placeholders[i + 1]);
        }
        return text;
    }
}
