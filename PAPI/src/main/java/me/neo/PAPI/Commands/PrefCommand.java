/*
 * Handles the prefix command. The first argument picks a subcommand, which checks permission and
 * argument count, then reads or edits the prefix list and player data held by the plugin, saving
 * the file after each change and replying through configurable messages. Prefix text lives under
 * Prefixes.<name>.colored, ownership under <uuid>.list, and the active choice under
 * <uuid>.current, plus the plugin's in-memory title map that chat reads. The subcommands rebuild
 * and available are passed on to the plugin; any other unknown word shows the sender's prefix
 * count and current prefix.
 */
package me.neo.PAPI.Commands;

import java.util.ArrayList;
import java.util.List;

import me.neo.PAPI.API.PrefAPI;
import me.neo.PAPI.PrefAPIMain;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class PrefCommand implements CommandExecutor {
    /**
     * Owns the configurations, the title map and the message helper that every subcommand goes
     * through.
     */
    private PrefAPIMain plugin;
    public PrefCommand(PrefAPIMain prefAPIMain){
        plugin = prefAPIMain;
    }



    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // With no arguments, everyone gets the Help lines, and holders of prefix.admin also get
        // the HelpAdmin lines.
        if (args.length == 0) {
            help(sender);
            if (sender.hasPermission("prefix.admin")) {
                helpAdmin(sender);
            }
            return true;
        }
        switch (args[0]) {
            case "add":
                if (!sender.hasPermission("prefix.add")) {
                    plugin.sendConfigMessage(sender, "noperm");
                    return true;
                }
                // Needs a name and a text. For example, "add vip &aVIP" stores &aVIP under
                // Prefixes.vip.colored and replaces any earlier text for that name; words after
                // the text are ignored.
                if (args.length <= 2) {
                    helpAdmin(sender);
                    return true;
                }
                // Unlike create, the text is stored exactly as typed, without the addSpace
                // trailing space.
                plugin.prefix.set("Prefixes." + args[1] + ".colored", args[2]);
                plugin.savePrefix();
                plugin.sendConfigMessage(sender, "created", args[1], args[2]);
                return true;
            case "delete":
                if (!sender.hasPermission("prefix.remove")) {
                    plugin.sendConfigMessage(sender, "noperm");
                    return true;
                }
                if (args.length <= 1) {
                    helpAdmin(sender);
                    return true;
                }
                // Looks up the whole Prefixes.<name> section, so a name counts as existing even if
                // it has no colored value.
                if (plugin.prefix.get("Prefixes." + args[1]) == null) {
                    plugin.sendConfigMessage(sender, "noexist", args[1]);
                    return true;
                }
                // Setting the section to null drops it. Player lists that still name it are left
                // alone, and a later set reports that name as deleted.
                plugin.prefix.set("Prefixes." + args[1], null);
                plugin.savePrefix();
                plugin.sendConfigMessage(sender, "removed", args[1]);
                return true;
            case "create":
                if (!sender.hasPermission("prefix.add")) {
                    plugin.sendConfigMessage(sender, "noperm");
                    return true;
                }
                if (args.length <= 2) {
                    helpAdmin(sender);
                    return true;
                }
                // With Settings.addSpace on, a trailing space separates the prefix from the chat
                // name. The created message still shows the text without that space.
                if (plugin.addSpace) {
                    plugin.prefix.set("Prefixes." + args[1] + ".colored", args[2] + " ");
                } else {
                    plugin.prefix.set("Prefixes." + args[1] + ".colored", args[2]);
                }
                plugin.savePrefix();
                plugin.sendConfigMessage(sender, "created", args[1], args[2]);
                return true;
            case "remove":
                if (!sender.hasPermission("prefix.remove")) {
                    plugin.sendConfigMessage(sender, "noperm");
                    return true;
                }
                if (args.length <= 1) {
                    helpAdmin(sender);
                    return true;
                }
                if (plugin.prefix.get("Prefixes." + args[1]) == null) {
                    plugin.sendConfigMessage(sender, "noexist", args[1]);
                    return true;
                }
                plugin.prefix.set("Prefixes." + args[1], null);
                plugin.savePrefix();
                plugin.sendConfigMessage(sender, "removed", args[1]);
                return true;
            case "list": {
                if (!(sender instanceof  Player)){
                    plugin.sendConfigMessage(sender, "console");
                    return true;
                }
                Player p = (Player) sender;
                List<String> preflist = PrefAPI.getPrefix(p);
                // String.valueOf renders the list in bracket form, e.g. [vip, mod]; a player with
                // nothing stored gets [].
                plugin.sendConfigMessage(p, "prefixowned", String.valueOf(preflist));
                if (p.hasPermission("prefix.available")) {
                    plugin.sendConfigMessage(p, "available", String.valueOf(PrefAPI.getAvailable()));
                }
                return true;
            }
            case "set":
                try {
                    if (!(sender instanceof Player)) {
                        plugin.sendConfigMessage(sender, "console");
                        return true;
                    }
                    Player p = (Player) sender;
                    if (args.length <= 1) {
                        help(sender);
                        return true;
                    }
                    // A player who was never given a prefix has no list at all and gets notitles.
                    if (plugin.player.get(p.getUniqueId().toString() + ".list") == null) {
                        plugin.sendConfigMessage(p, "notitles", args[1]);
                        return true;
                    }
                    List<String> list = plugin.player.getStringList(p.getUniqueId().toString() + ".list");
                    int length = list.size();
                    int check = 0;
                    // check counts the entries that did not match; when it reaches the list size,
                    // every entry has missed. With [vip, mod] and "set admin", check goes 1 then
                    // 2, equals length 2, and errortitle is sent. A stored but empty list runs no
                    // loop and sends nothing.
                    for (String pr : list) {
                        if (pr.equals(args[1])) {
                            // An owned name whose definition was removed gets "deleted", and
                            // .current is left unchanged.
                            if (plugin.prefix.getString("Prefixes." + pr + ".colored") == null) {
                                plugin.sendConfigMessage(p, "deleted", pr);
                                return true;
                            }
                            // The choice is saved so the join handler can restore it. The map
                            // entry, holding the &-translated text, makes chat use it at once.
                            plugin.player.set(p.getUniqueId().toString() + ".current", pr);
                            plugin.savePlayers();
                            String pref = plugin.prefix.getString("Prefixes." + pr + ".colored");
                            System.out.println("prefix is " + pref);
                            plugin.title.put(p.getUniqueId(), Color(pref));
                            plugin.sendConfigMessage(p, "set", plugin.title.get(p.getUniqueId()));
                            return true;
                        } else {
                            // every owned prefix checked without a match
                            if (length == ++check) {
                                plugin.sendConfigMessage(p, "errortitle", args[1]);
                                return true;
                            }
                        }
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                return true;
            case "unset": {
                if (!(sender instanceof Player)) {
                    plugin.sendConfigMessage(sender, "console");
                    return true;
                }
                Player p = (Player) sender;
                try {
                    // Only the in-memory entry goes; .current stays in the player file, so the
                    // prefix comes back on the next join.
                    plugin.title.remove(p.getUniqueId());
                    plugin.sendConfigMessage(p, "unset");
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                return true;
            }
            case "give": {
                if (!sender.hasPermission("prefix.give")) {
                    plugin.sendConfigMessage(sender, "noperm");
                    return true;
                }
                if (args.length <= 2) {
                    helpAdmin(sender);
                    return true;
                }
                // Only online players can be looked up here, so offline players cannot be given a
                // prefix.
                Player target = plugin.getServer().getPlayer(args[1]);
                if (target == null) {
                    plugin.sendConfigMessage(sender, "notonline", args[1]);
                    return true;
                }
                if (plugin.prefix.getString("Prefixes." + args[2]) == null) {
                    plugin.sendConfigMessage(sender, "noexist", args[2]);
                    return true;
                }
                // A player with no list gets an empty one here, so the first gift creates the
                // list. A name already owned is refused rather than added twice.
                List<String> aList = plugin.player.getStringList(target.getUniqueId().toString() + ".list");
                for (String prefcheck : aList){
                    if (prefcheck.equals(args[2])){
                        plugin.sendConfigMessage(sender, "alreadyowns", args[2], target.getName());
                        return true;
                    }
                }
                // The list is saved before both the sender and the target are told.
                aList.add(args[2]);
                plugin.player.set(target.getUniqueId().toString() + ".list", aList);
                plugin.savePlayers();
                plugin.sendConfigMessage(sender, "added", args[2], target.getName());
                plugin.sendConfigMessage(target, "earned", args[2]);
                return true;
            }
            // Only the plugin's own onCommand handles these two.
            case "rebuild":
            case "available":
                return plugin.onCommand(sender, command, label, args);
            default:
                // Any other first argument, such as a typo, shows the player's owned count and
                // current prefix name.
                if (!(sender instanceof Player)) {
                    plugin.sendConfigMessage(sender, "console");
                    return true;
                }
                Player p = (Player) sender;
                int amount;
                List<String> prefixes = new ArrayList<>();
                // With no stored list the count is zero; otherwise it is the size of the copied
                // list.
                if (plugin.player.getString(p.getUniqueId().toString() + ".list") == null) {
                    amount = 0;
                } else {
                    for (String pref : plugin.player.getStringList(p.getUniqueId().toString() + ".list")) {
                        prefixes.add(pref);
                    }
                    amount = prefixes.size();
                }
                String current;
                if (plugin.player.getString(p.getUniqueId().toString() + ".current") == null) {
                    current = "None";
                } else {
                    current = plugin.player.getString(p.getUniqueId().toString() + ".current");
                }
                plugin.sendConfigMessage(p, "prefixamount", String.valueOf(amount), current);
                return true;
        }
    }

    /**
     * Sends each HelpAdmin line from the plugin config with & colour codes translated; a missing
     * key sends nothing.
     */
    private void helpAdmin(CommandSender sender) {
        for (String h : plugin.getConfig().getStringList("HelpAdmin")){
            sender.sendMessage(Color(h));
        }
    }

    private void help(CommandSender sender){
        for (String h : plugin.getConfig().getStringList("Help")){
            sender.sendMessage(Color(h));
        }
    }

    /**
     * Turns & colour codes into Minecraft colour codes, e.g. &a into the green code.
     */
    private String Color(String h) {
        return ChatColor.translateAlternateColorCodes('&', h);

    }
}
