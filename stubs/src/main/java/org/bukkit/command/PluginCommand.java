/* Stand-in for the Bukkit server API, which no registry here serves: only what the PAPI plug-in calls. */
package org.bukkit.command;

/** A command declared in plugin.yml; the plug-in's executor runs it. */
public class PluginCommand extends Command {
    private CommandExecutor executor;

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        return executor.onCommand(sender, this, label, args);
    }
}
