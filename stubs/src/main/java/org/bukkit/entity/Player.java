// Stand-in for the Bukkit server API, which no reachable registry serves.
package org.bukkit.entity;

import java.io.PrintStream;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {

    private final String name;
    private final UUID uniqueId;
    private final PrintStream out;
    private Location location;
    private boolean online = true;

    public Player(String name, Location location, PrintStream out) {
        this.name = name;
        this.uniqueId = UUID.nameUUIDFromBytes(name.getBytes());
        this.location = location;
        this.out = out;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public String getName() {
        return name;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    /**
     * This always moves the player and returns true, unlike Bukkit, where teleport returns false
     * when it fails or its teleport event is cancelled.
     */
    public boolean teleport(Location target) {
        location = target;
        out.println(name + " is now at " + target);
        return true;
    }

    @Override
    public void sendMessage(String message) {
        out.println("[" + name + "] " + message);
    }

    public void sendActionBar(String message) {
        out.println("[" + name + " action bar] " + message);
    }
}
