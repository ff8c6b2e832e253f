/*
 * Stand-in for a Minecraft server, which is not rebuilt here: it loads one plug-in jar as a
 * server does and plays typed lines to it.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Lines: "join NAME", "quit NAME", "op NAME", "NAME /prefix ARGS...", "/prefix ARGS..." (the
 * console), "NAME TEXT..." (chat), "stop".
 */
public class StandInServer extends Server {
    private final PrintStream out;
    private final Map<String, Player> players = new HashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final CommandSender console;

    /** Reads plugin.yml, creates the main class with its data folder under root, and enables it. */
    public StandInServer(File pluginJar, File root, PrintStream out) throws Exception {
        super(out);
        this.out = out;
        console = new CommandSender() {
            @Override
            public void sendMessage(String message) {
                out.println("[to console] " + message);
            }

            @Override
            public boolean hasPermission(String name) {
                return true;
            }
        };
        URLClassLoader loader = new URLClassLoader(new URL[] {pluginJar.toURI().toURL()}, getClass().getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        for (Object command : ((Map<?, ?>) description.getOrDefault("commands", Map.of())).keySet()) {
            commands.put(String.valueOf(command), new PluginCommand());
        }
        String name = String.valueOf(description.get("name"));
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(String.valueOf(description.get("main")))
                .getDeclaredConstructor().newInstance();
        plugin.init(this, new File(root, "plugins/" + name), commands);
        plugin.onEnable();
        out.println("[server] Enabled " + name + " " + description.get("version"));
    }

    /** Plays one typed line; false on "stop". */
    public boolean run(String line) {
        String[] words = line.trim().split("\\s+");
        if (words.length == 2 && words[0].equals("join")) {
            Player player = players.computeIfAbsent(words[1], name -> new Player(name, out));
            online.put(player.getName(), player);
            out.println("[server] " + player.getName() + " joined");
            getPluginManager().callEvent(new PlayerJoinEvent(player));
        } else if (words.length == 2 && words[0].equals("quit")) {
            Player player = online.remove(words[1]);
            out.println("[server] " + words[1] + (player == null ? " is not online" : " left"));
            if (player != null) {
                getPluginManager().callEvent(new PlayerQuitEvent(player));
            }
        } else if (words.length == 2 && words[0].equals("op")) {
            // Operator status is held only in this in-memory map for the run and is never written
            // to disk, unlike a Minecraft server, which keeps its operators in ops.json.
            players.computeIfAbsent(words[1], name -> new Player(name, out)).setOp(true);
            out.println("[server] " + words[1] + " is an operator");
        } else if (words[0].equals("stop")) {
            return false;
        } else if (words[0].startsWith("/")) {
            dispatch(console, words, 0);
        } else if (words.length > 1 && online.containsKey(words[0])) {
            Player player = online.get(words[0]);
            if (words[1].startsWith("/")) {
                dispatch(player, words, 1);
            } else {
                AsyncPlayerChatEvent chat = new AsyncPlayerChatEvent(player, line.trim().substring(words[0].length()).trim());
                // The chat event runs here on the thread that reads input, before the line is
                // printed, unlike Bukkit, which fires AsyncPlayerChatEvent for a player's chat off
                // the main server thread.
                getPluginManager().callEvent(chat);
                out.println("[chat] " + String.format(chat.getFormat(), player.getName(), chat.getMessage()));
            }
        } else if (!words[0].isEmpty()) {
            out.println("[server] " + words[0] + " is not online");
        }
        return true;
    }

    private void dispatch(CommandSender sender, String[] words, int at) {
        String label = words[at].substring(1);
        PluginCommand command = commands.get(label);
        if (command == null) {
            sender.sendMessage("Unknown command: /" + label);
            return;
        }
        try {
            command.execute(sender, label, Arrays.copyOfRange(words, at + 1, words.length));
        } catch (RuntimeException e) {
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            out.println("[server] /" + label + " threw " + e);
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: java -jar stubs/target/stubs.jar <plug-in jar>");
            System.exit(2);
        }
        StandInServer server = new StandInServer(new File(args[0]), new File("."), System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && server.run(line); line = in.readLine()) {
            System.out.flush();
        }
    }
}
