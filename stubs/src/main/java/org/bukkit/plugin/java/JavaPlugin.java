// Stand-in for the Bukkit server API, which no reachable registry serves.
package org.bukkit.plugin.java;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {

    private Server server;
    private FileConfiguration config;

    public final void init(Server server) {
        this.server = server;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    @Override
    public Server getServer() {
        return server;
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            config = new FileConfiguration(getClass().getClassLoader().getResourceAsStream("config.yml"));
        }
        return config;
    }

    public void saveDefaultConfig() {
        // No plug-in folder here: getConfig reads the bundled config.yml.
    }

    public PluginCommand getCommand(String name) {
        return server.getPluginCommand(name);
    }
}
