// Stand-in for the Bukkit server API, which no reachable registry serves.
package org.bukkit.plugin;

import org.bukkit.Server;

public interface Plugin {

    Server getServer();
}
