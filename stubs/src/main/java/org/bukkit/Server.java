// Stand-in for the Bukkit server API, which no reachable registry serves: the host and its console.
package org.bukkit;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public class Server {

    private final PrintStream out;
    private final Map<String, World> worlds = new HashMap<>();
    private final Map<String, Player> players = new HashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    // Each scheduled task and its next tick and period.
    private final Map<Runnable, long[]> tasks = new LinkedHashMap<>();
    private JavaPlugin plugin;
    private String pluginName;
    private long currentTick;

    private final CommandSender console = new CommandSender() {
        public String getName() { return "CONSOLE"; }
        public void sendMessage(String message) { out.println("[CONSOLE] " + message); }
    };

    public Server(PrintStream out) {
        this.out = out;
    }

    public JavaPlugin loadPlugin() throws ReflectiveOperationException {
        Map<String, Object> description = new Yaml().load(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this);
        Map<?, ?> declared = (Map<?, ?>) description.getOrDefault("commands", Map.of());
        declared.keySet().forEach(name -> commands.put((String) name, new PluginCommand((String) name)));
        pluginName = description.get("name") + " v" + description.get("version");
        out.println("Enabling " + pluginName);
        plugin.onEnable();
        return plugin;
    }

    /**
     * This only calls onDisable, so scheduled tasks stay and later ticks still run them, unlike
     * Bukkit, which cancels a plugin's tasks when disabling it.
     */
    public synchronized void stop() {
        out.println("Disabling " + pluginName);
        plugin.onDisable();
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    public World getWorld(String name) {
        return worlds.computeIfAbsent(name, World::new);
    }

    public Player getPlayer(UUID id) {
        return players.values().stream().filter(player -> player.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    /**
     * A case-sensitive map lookup, unlike Bukkit, where getPlayerExact ignores case.
     */
    public Player getPlayerExact(String name) {
        return players.get(name);
    }

    /**
     * Timers are keyed by the runnable, so scheduling the same BukkitRunnable again silently
     * replaces its timer, whereas Bukkit throws IllegalStateException for one that is already
     * scheduled.
     */
    public BukkitTask runTaskTimer(Runnable runnable, long delay, long period) {
        tasks.put(runnable, new long[] {currentTick + Math.max(1, delay), period});
        return () -> tasks.remove(runnable);
    }

    public synchronized void tick() {
        currentTick++;
        for (Map.Entry<Runnable, long[]> task : new ArrayList<>(tasks.entrySet())) {
            if (tasks.containsKey(task.getKey()) && task.getValue()[0] <= currentTick) {
                task.getValue()[0] += task.getValue()[1];
                task.getKey().run();
            }
        }
    }

    public synchronized void runConsoleLine(String line) {
        String[] words = line.trim().split("\\s+");
        if (words[0].equals("join") || words[0].equals("move")) {
            Location location = new Location(getWorld(words[2]), Double.parseDouble(words[3]),
                Double.parseDouble(words[4]), Double.parseDouble(words[5]));
            if (words[0].equals("move")) {
                players.get(words[1]).setLocation(location);
            } else {
                players.put(words[1], new Player(words[1], location, out));
                out.println(words[1] + " joined at " + location);
            }
        } else if (words[0].equals("quit")) {
            players.remove(words[1]).setOnline(false);
            out.println(words[1] + " left");
        } else {
            CommandSender sender = words[0].startsWith("/") ? console : players.get(words[0]);
            int first = sender == console ? 0 : 1;
            PluginCommand command = commands.get(words[first].substring(1));
            if (command == null || !words[first].startsWith("/")) {
                sender.sendMessage("Unknown command: " + words[first]);
            } else {
                command.getExecutor().onCommand(sender, command, command.getName(),
                    Arrays.copyOfRange(words, first + 1, words.length));
            }
        }
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(System.out);
        server.loadPlugin();
        ScheduledExecutorService ticker = Executors.newSingleThreadScheduledExecutor();
        ticker.scheduleAtFixedRate(server::tick, 50, 50, TimeUnit.MILLISECONDS);
        Scanner in = new Scanner(System.in);
        for (String line; in.hasNextLine() && !(line = in.nextLine()).trim().equals("stop"); ) {
            try {
                if (!line.isBlank()) server.runConsoleLine(line);
            } catch (RuntimeException e) {
                System.out.println("Cannot run '" + line + "': " + e);
            }
        }
        ticker.shutdownNow();
        server.stop();
    }
}
