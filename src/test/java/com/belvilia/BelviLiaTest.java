package com.belvilia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class BelviLiaTest {

    @Test
    void stoppingTheServerCancelsACountdown() throws Exception {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        Server server = new Server(new PrintStream(output, true, StandardCharsets.UTF_8));
        BelviLia plugin = (BelviLia) server.loadPlugin();
        Location start = new Location(server.getWorld("world"), 0, 64, 0);
        server.runConsoleLine("join alice world 0 64 0");
        Player alice = server.getPlayerExact("alice");

        plugin.getTeleportManager().startTeleport(alice, new Location(server.getWorld("world"), 100, 64, 0), 3);
        server.tick();
        server.stop();
        for (int i = 0; i < 100; i++) server.tick();

        assertEquals(0, alice.getLocation().distanceSquared(start));
        String text = output.toString(StandardCharsets.UTF_8);
        assertTrue(text.contains("Enabling BelviLia v1.0.0"), text);
        assertTrue(text.contains("[alice action bar] Teletransporte en 3"), text);
        assertTrue(text.contains("Disabling BelviLia v1.0.0"), text);
    }
}
