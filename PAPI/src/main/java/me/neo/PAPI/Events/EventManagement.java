/*
 * Listener that puts a player's saved prefix back into the plugin's in-memory title map on join,
 * and prepends that prefix to the chat format. The stored name is looked up in the prefix list, so
 * a prefix deleted meanwhile gives no entry.
 */
package me.neo.PAPI.Events;

import me.neo.PAPI.PrefAPIMain;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;

public class EventManagement implements Listener {
    private PrefAPIMain plugin;
    public EventManagement(PrefAPIMain prefAPIMain){
        plugin = prefAPIMain;
    }



    @EventHandler
    public void playerRejoin(PlayerJoinEvent e){
        Player p = e.getPlayer();
        // Only players with a stored current prefix that still exists get an entry. Its text is
        // read from the current prefix list, not the player file.
        if (plugin.player.get(p.getUniqueId().toString() + ".current") != null){
            String title = plugin.player.getString(p.getUniqueId().toString() + ".current");
            String color = Colored(title);
            if (color != null) {
                plugin.title.put(p.getUniqueId(), color);
            }
        }
    }

    private String Colored(String title) {
        title = plugin.prefix.getString("Prefixes." + title + ".colored");
        // Returns null when Prefixes.<name>.colored is gone, which keeps the join handler from
        // adding an entry.
        return title == null ? null : Color(title);
    }

    private String Color(String title) {
        return ChatColor.translateAlternateColorCodes('&', title);
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent e){
        Player p = e.getPlayer();
        try {
            if (plugin.title.containsKey(p.getUniqueId())) {
                // The chat format is a String.format pattern, so any % in the prefix is doubled to
                // stay literal. For example, 100% becomes 100%% and prints as 100%.
                e.setFormat(plugin.title.get(p.getUniqueId()).replace("%", "%%") + e.getFormat());
            }
        } catch (NullPointerException e1){

        }
    }
}
