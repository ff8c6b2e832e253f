/* Stand-in for the Bukkit server API, which no registry here serves: only what the PAPI plug-in calls. */
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** The chat line is rendered as String.format(format, player name, message); setFormat refuses a format that can't be. */
public class AsyncPlayerChatEvent extends PlayerEvent {
    private final String message;
    private String format = "<%1$s> %2$s";

    public AsyncPlayerChatEvent(Player player, String message) {
        super(player);
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        String.format(format, getPlayer().getName(), message);
        this.format = format;
    }
}
