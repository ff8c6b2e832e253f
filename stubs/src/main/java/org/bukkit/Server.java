/* Stand-in for the Bukkit server API, which no registry here serves: only what the PAPI plug-in calls. */
package org.bukkit;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

public class Server {
    /** Online players by name. */
    protected final Map<String, Player> online = new HashMap<>();
    private final PluginManager pluginManager;

    public Server(PrintStream out) {
        pluginManager = new PluginManager(out);
    }

    /** The online player of that name, or null. */
    public Player getPlayer(String name) {
        return online.get(name);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }
}
