/* Stand-in for the Bukkit server API, which no registry here serves: only what the PAPI plug-in calls. */
package org.bukkit.entity;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.command.CommandSender;

public class Player implements CommandSender {
    private final String name;
    private final UUID uniqueId;
    private final PrintStream out;
    private boolean op;

    /** The UUID comes from the name, so a player keeps it from run to run. */
    public Player(String name, PrintStream out) {
        this.name = name;
        this.uniqueId = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
        this.out = out;
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    /** An operator has every permission; other players have none. */
    public void setOp(boolean op) {
        this.op = op;
    }

    @Override
    public boolean hasPermission(String permission) {
        return op;
    }

    @Override
    public void sendMessage(String message) {
        out.println("[to " + name + "] " + message);
    }
}
