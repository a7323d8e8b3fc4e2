// Stand-in for the Bukkit server API, which no reachable registry serves: the host and its console.
package org.bukkit;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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
    private final List<Task> tasks = new ArrayList<>();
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

    public void stop() {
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

    public Player getPlayerExact(String name) {
        return players.get(name.toLowerCase());
    }

    public BukkitTask runTaskTimer(Runnable runnable, long delay, long period) {
        Task task = new Task(runnable, currentTick + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    public void tick() {
        currentTick++;
        for (Task task : new ArrayList<>(tasks)) {
            if (!task.cancelled && task.nextRun <= currentTick) {
                task.nextRun += task.period;
                task.runnable.run();
            }
        }
        tasks.removeIf(task -> task.cancelled);
    }

    public void runConsoleLine(String line) {
        String[] words = line.trim().split("\\s+");
        CommandSender sender = words[0].startsWith("/") ? console : getPlayerExact(words[0]);
        if (words[0].equals("join") || words[0].equals("move")) {
            Location location = new Location(getWorld(words[2]), Double.parseDouble(words[3]),
                Double.parseDouble(words[4]), Double.parseDouble(words[5]));
            if (words[0].equals("move")) {
                getPlayerExact(words[1]).setLocation(location);
                return;
            }
            players.put(words[1].toLowerCase(), new Player(words[1], location, out));
            out.println(words[1] + " joined at " + location);
        } else if (words[0].equals("quit")) {
            players.remove(words[1].toLowerCase()).setOnline(false);
            out.println(words[1] + " left");
        } else {
            String[] command = Arrays.copyOfRange(words, sender == console ? 0 : 1, words.length);
            String label = command[0].substring(1);
            PluginCommand pluginCommand = commands.get(label.toLowerCase());
            if (pluginCommand == null || !command[0].startsWith("/")) {
                sender.sendMessage("Unknown command: " + command[0]);
            } else {
                pluginCommand.getExecutor().onCommand(sender, pluginCommand, label, Arrays.copyOfRange(command, 1, command.length));
            }
        }
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(System.out);
        server.loadPlugin();
        ScheduledExecutorService ticker = Executors.newSingleThreadScheduledExecutor();
        ticker.scheduleAtFixedRate(() -> {
            synchronized (server) {
                server.tick();
            }
        }, 50, 50, TimeUnit.MILLISECONDS);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            synchronized (server) {
                try {
                    if (!line.isBlank()) server.runConsoleLine(line);
                } catch (RuntimeException e) {
                    System.out.println("Cannot run '" + line + "': " + e);
                }
            }
        }
        ticker.shutdownNow();
        synchronized (server) {
            server.stop();
        }
    }

    private static class Task implements BukkitTask {

        private final Runnable runnable;
        private final long period;
        private long nextRun;
        private boolean cancelled;

        Task(Runnable runnable, long nextRun, long period) {
            this.runnable = runnable;
            this.nextRun = nextRun;
            this.period = period;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }
}
