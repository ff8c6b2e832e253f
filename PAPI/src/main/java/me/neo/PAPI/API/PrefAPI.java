/*
 * Static read access to the plugin's prefix data: the names a player owns, and every defined
 * prefix name. The plugin instance is read once when this class loads, so it must first be used
 * after onEnable has set that instance.
 */
package me.neo.PAPI.API;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.neo.PAPI.PrefAPIMain;

import org.bukkit.entity.Player;

public class PrefAPI {
    private static PrefAPIMain plugin = PrefAPIMain.getInstance();

    public static List<String> getPrefix(Player p){
        return plugin.player.getStringList(p.getUniqueId().toString() + ".list");
    }

    public static Set<String> getAvailable(){
        if (plugin.prefix.getConfigurationSection("Prefixes") == null) {
            return new HashSet<>();
        }
        return plugin.prefix.getConfigurationSection("Prefixes").getKeys(false);
    }

}
