// Stand-in for the Bukkit server API, which no reachable registry serves.
package org.bukkit.scheduler;

public interface BukkitTask {

    void cancel();
}
