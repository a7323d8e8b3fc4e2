// Stand-in for the Bukkit server API, which no reachable registry serves.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {

    public BukkitTask runTaskTimer(Plugin plugin, long delay, long period) {
        return plugin.getServer().runTaskTimer(this, delay, period);
    }
}
