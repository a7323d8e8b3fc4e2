/*
 * Handles the five request commands in one executor, choosing the action by the registered command
 * name. A send runs a chain of refusals and, only if all pass, stores the request, starts the
 * sender's request cooldown and tells both players. An accept takes the mover from the request
 * type. It refuses while the mover has a teleport cooldown or a running countdown, and otherwise
 * removes the request, starts the countdown and sets the mover's teleport cooldown. Deny and
 * cancel share one path that removes the request from the receiver's or the sender's side.
 */
package com.belvilia.commands;

import com.belvilia.BelviLia;
import com.belvilia.managers.CooldownManager;
import com.belvilia.managers.RequestManager;
import com.belvilia.managers.TeleportManager;
import com.belvilia.model.TeleportRequest;
import com.belvilia.model.TeleportRequest.RequestType;
import com.belvilia.util.MessageUtil;

import java.util.UUID;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Ejecuta los comandos /tpa, /tpahere, /tpaccept, /tpdeny y /tpacancel.
 * Elige la accion segun el nombre del comando.
 */
public class TpaCommand implements CommandExecutor {

    private final BelviLia plugin;
    private final MessageUtil messageUtil;
    private final CooldownManager cooldownManager;
    private final RequestManager requestManager;
    private final TeleportManager teleportManager;

    public TpaCommand(BelviLia plugin, MessageUtil messageUtil, CooldownManager cooldownManager,
                      RequestManager requestManager, TeleportManager teleportManager) {
        this.plugin = plugin;
        this.messageUtil = messageUtil;
        this.cooldownManager = cooldownManager;
        this.requestManager = requestManager;
        this.teleportManager = teleportManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Returning true even for a non-player sender keeps Bukkit from also printing the
        // command's usage text.
        if (!(sender instanceof Player player)) {
            messageUtil.send(sender, "players-only");
            return true;
        }
        switch (command.getName()) {
            case "tpa" -> request(player, args, RequestType.TPA);
            case "tpahere" -> request(player, args, RequestType.TPAHERE);
            case "tpaccept" -> accept(player);
            // Any name other than the first three ends here, and only tpdeny counts as a deny;
            // tpacancel and anything else act as a cancel.
            default -> close(player, command.getName().equals("tpdeny"));
        }
        return true;
    }

    private void request(Player player, String[] args, RequestType type) {
        UUID id = player.getUniqueId();
        // The lookup runs only when an argument exists, so args[0] is never read from an empty
        // array.
        Player target = args.length == 0 ? null : plugin.getServer().getPlayerExact(args[0]);
        // The first failing check wins. For example, alice sending /tpa alice while on cooldown is
        // told request-self, not request-cooldown.
        if (args.length == 0) {
            messageUtil.send(player, "usage", "command", type.name().toLowerCase());
        } else if (target == null) {
            messageUtil.send(player, "player-not-found", "player", args[0]);
        } else if (target.getUniqueId().equals(id)) {
            messageUtil.send(player, "request-self");
        } else if (cooldownManager.hasRequestCooldown(id)) {
            messageUtil.send(player, "request-cooldown",
                "seconds", String.valueOf(cooldownManager.getRequestCooldownSeconds(id)));
        } else if (requestManager.hasOutgoingRequest(id)) {
            messageUtil.send(player, "request-already-sent");
        } else if (requestManager.hasIncomingRequest(target.getUniqueId())) {
            messageUtil.send(player, "target-has-request", "player", target.getName());
        } else {
            requestManager.createRequest(id, target.getUniqueId(), type);
            cooldownManager.setRequestCooldown(id, plugin.getConfig().getInt("request-cooldown"));
            messageUtil.send(player, "request-sent", "player", target.getName());
            // The key is built from the type, giving request-received-tpa or
            // request-received-tpahere, so both must exist under messages.
            messageUtil.send(target, "request-received-" + type.name().toLowerCase(),
                "player", player.getName());
        }
    }

    private void accept(Player player) {
        UUID id = player.getUniqueId();
        if (!requestManager.hasIncomingRequest(id)) {
            messageUtil.send(player, "no-pending-request");
            return;
        }
        TeleportRequest request = requestManager.getIncomingRequest(id);
        // A null result means the sender has left; the request is then dropped and nothing moves.
        Player requester = plugin.getServer().getPlayer(request.getSender());
        if (requester == null) {
            requestManager.removeIncomingRequest(id);
            messageUtil.send(player, "requester-offline");
            return;
        }
        // With TPA the requester moves to the accepter; with TPAHERE the accepter moves. For
        // example, alice /tpahere bob followed by bob /tpaccept moves bob to alice.
        boolean tpa = request.getType() == RequestType.TPA;
        Player mover = tpa ? requester : player;
        Player destination = tpa ? player : requester;
        UUID moverId = mover.getUniqueId();
        // On this refusal and the next the request is kept, so the receiver can accept again
        // later.
        if (cooldownManager.hasTeleportCooldown(moverId)) {
            messageUtil.send(player, "teleport-cooldown", "player", mover.getName(),
                "seconds", String.valueOf(cooldownManager.getTeleportCooldownSeconds(moverId)));
        } else if (teleportManager.isTeleporting(moverId)) {
            messageUtil.send(player, "already-teleporting", "player", mover.getName());
        } else {
            // The request is removed before the countdown starts, so a second /tpaccept finds
            // nothing pending.
            requestManager.removeIncomingRequest(id);
            messageUtil.send(player, "request-accepted", "player", requester.getName());
            messageUtil.send(requester, "request-accepted-other", "player", player.getName());
            teleportManager.startTeleport(mover, destination.getLocation(),
                plugin.getConfig().getInt("teleport-delay"));
            // The teleport cooldown starts when the countdown starts, not when the player arrives.
            cooldownManager.setTeleportCooldown(moverId, plugin.getConfig().getInt("teleport-cooldown"));
        }
    }

    private void close(Player player, boolean deny) {
        UUID id = player.getUniqueId();
        // A deny needs an incoming request for this player, and a cancel needs an outgoing one.
        if (deny ? !requestManager.hasIncomingRequest(id) : !requestManager.hasOutgoingRequest(id)) {
            messageUtil.send(player, "no-pending-request");
            return;
        }
        TeleportRequest request = deny
            ? requestManager.removeIncomingRequest(id) : requestManager.removeOutgoingRequest(id);
        // The other party is the sender on a deny and the target on a cancel; if that player is
        // offline, only the closing player is told.
        Player other = plugin.getServer().getPlayer(deny ? request.getSender() : request.getTarget());
        // The other party gets the same key with -other added, for example request-denied-other.
        String key = deny ? "request-denied" : "request-cancelled";
        messageUtil.send(player, key);
        if (other != null) {
            messageUtil.send(other, key + "-other", "player", player.getName());
        }
    }
}
