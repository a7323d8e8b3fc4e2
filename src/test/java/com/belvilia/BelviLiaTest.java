/*
 * Runs the plugin end to end on the in-process Server: each test loads it, has alice, bob and
 * carol join, and types console lines as players. Tests then check the printed chat and action-bar
 * text and final positions. run() clears the captured output first, so each check sees only what
 * its own lines printed. With no lines, run() advances 61 ticks, which covers three runs of a
 * 20-tick timer started just before (ticks 20, 40 and 60). Request expiry and cooldowns are
 * measured in wall-clock milliseconds, so those tests sleep instead of ticking.
 */
package com.belvilia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvilia.managers.CooldownManager;
import com.belvilia.model.TeleportRequest.RequestType;
import com.belvilia.model.TeleportTask;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BelviLiaTest {

    /**
     * These random UUIDs are not the server players' UUIDs; only tests that never touch joined
     * players use them.
     */
    private final UUID alice = UUID.randomUUID();
    private final UUID bob = UUID.randomUUID();
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    /**
     * Every line the server, players and console print lands in this buffer, with chat prefixed by
     * the receiver's name in brackets.
     */
    private final Server server = new Server(new PrintStream(output, true, StandardCharsets.UTF_8));
    private BelviLia plugin;

    @BeforeEach
    void start() throws Exception {
        plugin = (BelviLia) server.loadPlugin();
        run("join alice world 0 64 0", "join bob world 100 64 0", "join carol world 0 64 100");
    }

    /** Runs console lines, or ticks when none are given, and returns what they printed. */
    private String run(String... lines) {
        output.reset();
        for (String line : lines) server.runConsoleLine(line);
        if (lines.length == 0) {
            for (int i = 0; i < 61; i++) server.tick();
        }
        return output.toString(StandardCharsets.UTF_8);
    }

    private void assertSays(String line, String... expected) {
        String said = run(line);
        for (String text : expected) assertTrue(said.contains(text), said);
    }

    private Player player(String name) {
        return server.getPlayerExact(name);
    }

    private String at(String name) {
        return player(name).getLocation().toString();
    }

    @Test
    void stoppingTheServerCancelsACountdown() {
        // onDisable must cancel the countdown. The 61 ticks of run() afterwards are long enough
        // that an uncancelled countdown would have moved alice.
        plugin.getTeleportManager().startTeleport(player("alice"), player("bob").getLocation(), 3);
        server.tick();
        server.stop();
        run();
        assertEquals("world 0.0 64.0 0.0", at("alice"));
    }

    @Test
    void tpaAcceptedMovesTheRequesterAfterTheCountdown() {
        assertSays("alice /tpa bob", "[bob] alice quiere teletransportarse a ti");
        assertSays("bob /tpaccept", "[alice] bob ha aceptado tu peticion.");
        String countdown = run();
        assertTrue(countdown.contains("[alice action bar] Teletransporte en 1"), countdown);
        assertEquals("world 100.0 64.0 0.0", at("alice"));
        assertEquals("world 100.0 64.0 0.0", at("bob"));
    }

    @Test
    void tpahereAcceptedMovesTheAccepter() {
        run("alice /tpahere bob", "bob /tpaccept");
        run();
        assertEquals("world 0.0 64.0 0.0", at("bob"));
        assertEquals("world 0.0 64.0 0.0", at("alice"));
    }

    @Test
    void movingDuringTheCountdownCancelsIt() {
        run("alice /tpa bob", "bob /tpaccept");
        server.tick();
        // The move comes after one tick, while the countdown is running, so it must cancel the
        // teleport and leave alice where she walked.
        run("move alice world 1 64 1");
        assertTrue(run().contains("[alice] Teletransporte cancelado"));
        assertEquals("world 1.0 64.0 1.0", at("alice"));
    }

    @Test
    void denyAndCancelRemoveTheRequestAndTellBoth() {
        run("alice /tpa bob");
        assertSays("bob /tpdeny", "[bob] Has rechazado", "[alice] bob ha rechazado");
        assertSays("bob /tpaccept", "[bob] No tienes peticiones pendientes.");
        run("carol /tpahere bob");
        assertSays("carol /tpacancel", "[carol] Has cancelado", "[bob] carol ha cancelado");
        assertSays("bob /tpaccept", "[bob] No tienes peticiones pendientes.");
    }

    @Test
    void anExpiredRequestNoLongerCountsAndTheSweepDropsIt() throws Exception {
        run("alice /tpa bob");
        // Sleeping just over 30 seconds ages the request by wall-clock time, since its age is
        // taken from System.currentTimeMillis.
        Thread.sleep(30_050);
        assertSays("bob /tpaccept", "[bob] No tienes peticiones pendientes.");
        UUID id = player("alice").getUniqueId();
        // Expiry alone does not delete the entry: alice's outgoing request stays stored until the
        // sweep runs.
        assertNotNull(plugin.getRequestManager().getOutgoingRequest(id));
        run("carol /tpa bob");
        // The ticks run the sweep, which drops alice's expired request and keeps carol's fresh
        // one.
        run();
        assertNull(plugin.getRequestManager().getOutgoingRequest(id));
        assertSays("bob /tpaccept", "[bob] Has aceptado la peticion de carol.");
    }

    @Test
    void tpaRefusals() throws Exception {
        assertSays("alice /tpa", "[alice] Uso: /tpa <jugador>");
        assertSays("alice /tpa nobody", "[alice] nobody no esta conectado.");
        assertSays("alice /tpa alice", "[alice] No puedes enviarte");
        // A line that starts with a slash is typed by the console, which is not a player.
        assertSays("/tpa bob", "[CONSOLE] Solo los jugadores");
        run("alice /tpa bob");
        assertSays("carol /tpahere bob", "[carol] bob ya tiene una peticion pendiente.");
        assertSays("alice /tpa carol", "[alice] Espera ");
        // Assumes the request cooldown is at most five seconds. Once it has passed, alice's
        // still-pending request to bob is what refuses her.
        Thread.sleep(5_000);
        assertSays("alice /tpa carol", "[alice] Ya tienes una peticion pendiente.");
    }

    @Test
    void acceptRefusedWhileTheMoverHasACooldownOrIsTeleporting() {
        // Alice's accepted /tpa gave her a teleport cooldown, so when carol's /tpahere makes alice
        // the mover, alice's accept is refused and the request stays.
        run("alice /tpa bob", "bob /tpaccept", "carol /tpahere alice");
        assertSays("alice /tpaccept", "[alice] alice debe esperar ");
        assertTrue(plugin.getRequestManager().hasIncomingRequest(player("alice").getUniqueId()));
        // Starting bob's countdown directly makes him busy without a cooldown, which reaches the
        // already-teleporting branch.
        plugin.getTeleportManager().startTeleport(player("bob"), player("carol").getLocation(), 3);
        run("bob /tpa carol");
        assertSays("carol /tpaccept", "[carol] bob ya se esta teletransportando.");
    }

    @Test
    void requestAndTeleportCooldownsStayApart() {
        CooldownManager cooldowns = new CooldownManager();
        cooldowns.setRequestCooldown(alice, 5);
        cooldowns.setTeleportCooldown(bob, 5);
        assertFalse(cooldowns.hasTeleportCooldown(alice) || cooldowns.hasRequestCooldown(bob));
        assertTrue(cooldowns.hasRequestCooldown(alice) && cooldowns.hasTeleportCooldown(bob));
    }

    @Test
    void removingEitherSideOfARequestRemovesBoth() {
        var requests = plugin.getRequestManager();
        requests.createRequest(alice, bob, RequestType.TPA);
        requests.removeOutgoingRequest(alice);
        assertNull(requests.getIncomingRequest(bob));
        requests.createRequest(alice, bob, RequestType.TPA);
        requests.removeIncomingRequest(bob);
        assertNull(requests.getOutgoingRequest(alice));
    }

    @Test
    void movedMeansMoreThanABlockOrAnotherWorld() {
        Player alice = player("alice");
        // The two moves sit about 0.99 blocks (squared distance 0.98) and 1.13 blocks (1.28) from
        // the start, pinning a one-block limit between them.
        TeleportTask task = new TeleportTask(alice, null, 3);
        run("move alice world 0.7 64 0.7");
        assertFalse(task.hasMoved(alice));
        run("move alice world 0.8 64 0.8");
        assertTrue(task.hasMoved(alice));
        run("move alice nether 0 64 0");
        assertTrue(task.hasMoved(alice));
    }
}
