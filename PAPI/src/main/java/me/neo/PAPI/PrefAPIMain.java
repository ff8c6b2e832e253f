/*
 * Plugin entry point. On enable it loads config.yml, playerdata.yml and prefixlist.yml, sets
 * PrefCommand as executor of the prefix command, and registers itself as listener. It holds the
 * state the other classes reach through it: the two YAML configurations, settings read from
 * config.yml, and the title map of active prefix text. Its own onCommand serves the subcommands
 * that PrefCommand forwards. Its listeners fill the title map on join, clear it on quit and
 * prepend it to chat. sendConfigMessage builds every reply from a Message.<key> pattern.
 */
package me.neo.PAPI;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.neo.PAPI.Commands.PrefCommand;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class PrefAPIMain extends JavaPlugin implements Listener {
    /**
     * Holds the already colour-translated prefix text per player UUID. It is filled by "set" and
     * on join, and cleared by "unset". Only online players have an entry: it is emptied on quit,
     * and read on every chat message, which runs off the main thread.
     */
    public Map<UUID, String> title = new ConcurrentHashMap<>();
    /**
     * Static together with player, so the static savePlayers and AddPrefix can use them without an
     * instance.
     */
    private static File playerFile;
    /**
     * Player data keyed by UUID string: <uuid>.list holds the owned prefix names and
     * <uuid>.current the chosen one.
     */
    public static FileConfiguration player;
    private File prefixFile;
    /**
     * Prefix definitions: Prefixes.<name>.colored holds the text with & colour codes.
     */
    public FileConfiguration prefix;
    /**
     * Text from Settings.prefix, put in front of every config message.
     */
    private String plugprefix;
    /**
     * From Settings.addSpace; only the create subcommand reads it.
     */
    public boolean addSpace;
    /**
     * Set in onEnable, so getInstance returns null before then.
     */
    private static PrefAPIMain instance;
    private List<String> available;

    public static PrefAPIMain getInstance() {
        return instance;
    }


    @Override
    public void onEnable() {
        getConfig().options().copyDefaults();
        // Writes the bundled config.yml only if none exists yet.
        saveDefaultConfig();
        // Must be set before PrefAPI is first used, since that class reads the instance once when
        // it loads.
        instance = this;
        playerFile = new File(getDataFolder(), "playerdata.yml");
        // Loading a missing file gives an empty configuration; saving right after creates the
        // file, e.g. on first start.
        player = YamlConfiguration.loadConfiguration(playerFile);
        savePlayers();

        prefixFile = new File(getDataFolder(), "prefixlist.yml");
        prefix = YamlConfiguration.loadConfiguration(prefixFile);
        savePrefix();

        // Settings are read only here, so later changes to config.yml take effect on the next
        // enable.
        loadSettings();
        // getCommand returns null if prefix is not declared in plugin.yml.
        getCommand("prefix").setExecutor(new PrefCommand(this));
        getServer().getPluginManager().registerEvents(this, this);


    }

    private void loadSettings() {

        plugprefix = getConfig().getString("Settings.prefix");
        addSpace = getConfig().getBoolean("Settings.addSpace");
    }

    public static void savePlayers() {
        try {
            // Writes the whole player configuration. On failure the stack trace is printed and the
            // in-memory data stays as it is.
            player.save(playerFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void savePrefix() {
        try {
            prefix.save(prefixFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void sendConfigMessage(CommandSender sender, String text, String... args){
        // MessageFormat fills {0}, {1} from args. With the pattern "Created {0} as {1}" and args
        // vip and &aVIP, this gives "Created vip as &aVIP". Every key used must exist under
        // Message, and a single quote in a pattern starts quoted text, so a literal apostrophe is
        // written twice.
        MessageFormat format = new MessageFormat(getConfig().getString("Message." + text));
        String msg = format.format(args);
        // The plugin prefix is joined with a space before translation, so & codes work in both
        // parts.
        // A literal backslash-n in the config becomes a line break after colour codes are
        // translated.
        sender.sendMessage(Color(plugprefix + " " + msg).replace("\\n","\n"));
    }

    private String Color(String msg){
        // Turns & colour codes into Minecraft colour codes.
        return ChatColor.translateAlternateColorCodes('&', msg);
    }

    /**
     * PrefCommand is the executor; it hands only "rebuild" and "available" on to this method.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String [] args) {

        // Console senders get fixed text rather than a config message.
        if (!(sender instanceof Player)){
            sender.sendMessage("This version currently does not support console usages");
            return true;
        }
        Player p = (Player) sender;

        // Same count and current-name reply as PrefCommand's default branch.
        if (args.length == 0){
            int amount;
            List<String> prefixes = new ArrayList<>();
            if (player.getString(p.getUniqueId().toString()+".list")==null){
                amount = 0; // Check if the player has owned a title. If not, return amount of prefix is 0.
            } else {
                for (String pref : player.getStringList(p.getUniqueId().toString() + ".list")) {
                    prefixes.add(pref);
                } // If yes, for each until the final title.
                amount = prefixes.size(); // Return the total amount of titles
            }

            String current;
            if (player.getString(p.getUniqueId().toString()+".current")==null) {
                current = "None"; // If no title is currently active, return None
            } else {
                current = player.getString(p.getUniqueId().toString() + ".current"); // Else return current active title
            }

            sendConfigMessage(p, "prefixamount", String.valueOf(amount), current);
                // Feed the above information into the message located at the config
            return true;
        }

                    // Command Arguments will now be implemented in the following lines of code (args[0] check)

        if(args[0].equals("set")){
            if (args.length <= 1){
                help(p);
                return true;
            }
            //Try and set the prefix. If there are no prefixes, return nothing

            if (player.get(p.getUniqueId().toString()+".list") == null){
                return true;
            } else {
                List<String> list = player.getStringList(p.getUniqueId().toString() + ".list");
                int length = list.size();
                int check=0;
                for (String pr : list) {
                    if (!pr.equals(args[1])){
                        if (length == ++check ){
                            sendConfigMessage(p, "errortitle", args[1]);
                            return true;
                        }
                        continue;
                    } // Skip non-matching titles; once the list is exhausted, send the error message
                    // A match whose definition is gone sends "deleted" and keeps .current; either
                    // way, break ends the loop after the match.
                    if (prefix.getString("Prefixes."+pr+".colored")==null){
                        sendConfigMessage(p, "deleted", pr);
                    }
                    else {
                        player.set(p.getUniqueId().toString() + ".current", pr);
                        savePlayers();
                        // The map holds the translated text, so chat needs no further conversion.
                        String pref = ChatColor.translateAlternateColorCodes('&', prefix.getString("Prefixes." + pr + ".colored"));
                        title.put(p.getUniqueId(), pref);
                        sendConfigMessage(p, "set", title.get(p.getUniqueId()));
                    }
                    break;
                }
                return true;
            }


        }
        // Both words store the text as typed; addSpace is not applied on this path.
        if (args[0].equals("add") || args[0].equals("create")){
            if (!p.hasPermission("prefix.add")){
                sendConfigMessage(p, "noperm");
                return true;
            }
            else {
                if (args.length <= 2){
                    helpAdmin(p);
                    return true;
                }
                // Check permission and prompt them with no permission message
                // reply with help message if player did not reach the number of accepted parameter

                prefix.set("Prefixes."+args[1]+".colored", args[2]);
                savePrefix();
                    // Set the string at that the point within each title
                sendConfigMessage(p, "created", args[1], args[2]);
                    // Prompt with created message
                return true;
            }
        }

        if (args[0].equals("delete") || args[0].equals("remove")){
            if (!p.hasPermission("prefix.remove")){
                sendConfigMessage(p, "noperm");
                return true;
            }
            else {
                if(args.length <= 1){
                    helpAdmin(p);
                    return true;
                }
                // Looks up the whole section, as PrefCommand's delete does.
                if (prefix.get("Prefixes." + args[1])==null){
                    sendConfigMessage(p, "noexist", args[1]);
                    return true;
                }
                prefix.set("Prefixes."+args[1], null);
                savePrefix();
                sendConfigMessage(p, "removed", args[1]);
                return true;
            }
        }

        // Needs prefix.rebuild and a second word. Only config is recognised; any other word falls
        // through the checks below and ends with no reply.
        if (args[0].equals("rebuild")) {
            if (!p.hasPermission("prefix.rebuild")){
                sendConfigMessage(p, "noperm");
                return true;
            }
            else {
                if (args.length <= 1){
                    sendConfigMessage(p, "rebuildError");
                    return true;
                }
                if (args[1].equals("config")){
                    // The loaded config and the settings fields are not reread here.
                    getConfig().options().copyDefaults();
                    saveDefaultConfig(); // Writes the default config if none exists yet
                    sendConfigMessage(p, "rebuild", "Config");
                    return true;
                }

            }
        }
        if (args[0].equals("list")){

            List<String> list = getPrefix(p);
            sendConfigMessage(p, "prefixowned", String.valueOf(list));
            if (p.hasPermission("prefix.available")){
                // A fresh list is passed in so getAvailable's appends do not pile up across calls.
                List<String> available = new ArrayList<>();
                sendConfigMessage(p, "available", String.valueOf(getAvailable(available)));
            }
            return true;
        }
            if (args[0].equals("available")){
                if (!p.hasPermission("prefix.available")){
                    sendConfigMessage(p, "noperm");
                    return true;
                }
                List<String> list = new ArrayList<>();
                sendConfigMessage(p, "available", String.valueOf(getAvailable(list)));
                return true;
            }

        if (args[0].equals("give")){
            if (!p.hasPermission("prefix.give")){
                sendConfigMessage(p, "noperm");
                return true;
            }
            else {
                if (args.length <= 2){
                    helpAdmin(p);
                    return true;
                }
                Player target = getServer().getPlayer(args[1]);

                if (target==null){
                    sendConfigMessage(p, "notonline", args[1]);
                    return true;
                }
                //Return message if target is not online

                if (prefix.getString("Prefixes."+args[2])==null){
                    sendConfigMessage(p, "noexist", args[2]);
                    return true;
                }
                // An empty list comes back for a player without one, so the first gift creates it.
                List<String> list = player.getStringList(target.getUniqueId().toString() + ".list");
                for (String prefixCheck : list){
                    if (prefixCheck.equals(args[2])) {
                        sendConfigMessage(p, "alreadyowns", args[2], target.getName());
                        return true;
                    }
                }
                // The name is added only after the target is found online, the prefix exists and
                // it is not already owned.
                list.add(args[2]);
                player.set(target.getUniqueId().toString()+".list", list);
                savePlayers();
                sendConfigMessage(p, "added", args[2], target.getName());
                sendConfigMessage(target, "earned", args[2]);
            }
        }


        // Any other first argument ends here with no reply.
        return true;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent e){
        Player p = e.getPlayer();
        // Only a saved .current whose prefix still exists gets an entry. A removed prefix leaves
        // none, so chat shows no prefix.
        if (player.get(p.getUniqueId().toString() + ".current") != null) {
            String colored = colored(player.getString(p.getUniqueId().toString() + ".current"));
            if (colored != null) {
                title.put(p.getUniqueId(), ChatColor.translateAlternateColorCodes('&', colored));
            }
        }
    }

    @EventHandler
    public void onPlayerLeave(PlayerQuitEvent e){
        Player p = e.getPlayer();
        // Removing on quit keeps the map limited to online players.
        if (title.containsKey(p.getUniqueId()))  {
            title.remove(p.getUniqueId());
        }
    }

    private String colored(String title){
        // Returns the untranslated text, or null once the prefix is removed.
        return prefix.getString("Prefixes." + title + ".colored");
    }

    @EventHandler        // Prepend the player's stored title to the chat format
    private void onPlayerChat(AsyncPlayerChatEvent e){
        Player p = e.getPlayer();
        if (title.containsKey(p.getUniqueId())) {
            // The chat format goes through String.format, so % in the prefix is doubled to stay
            // literal, e.g. "50%" becomes "50%%".
            e.setFormat(title.get(p.getUniqueId()).replace("%", "%%") + e.getFormat());}
    }
    /**
     * Appends the name and saves at once. Unlike give, it checks neither for duplicates nor
     * whether the prefix exists, so the same name can appear twice.
     */
    public static void AddPrefix(Player p, String arg){
        List<String> list = player.getStringList(p.getUniqueId().toString()+".list");
        list.add(arg);
        player.set(p.getUniqueId().toString()+".list", list);
        savePlayers();
    }
    public List<String> getPrefix(Player p){
        // Returns an empty list for a player with nothing stored.
        return player.getStringList(p.getUniqueId()+".list");
    }

    private void helpAdmin(Player p){
        // Sends each HelpAdmin line with & codes translated; a missing key sends nothing.
        List<String> rules = getConfig().getStringList("HelpAdmin");
        for (String s : rules) {
            p.sendMessage(ChatColor.translateAlternateColorCodes('&', s));
        }
    }
    private void help(Player p){
        List<String> rules = getConfig().getStringList("Help");
        for (String s : rules) {
            p.sendMessage(ChatColor.translateAlternateColorCodes('&', s));
        }
    }
    /**
     * Appends every top-level name under Prefixes to the given list and returns that same list. An
     * absent section leaves it unchanged, and names already in the list are not removed, so they
     * can appear twice.
     */
    public List<String> getAvailable(List<String> list){

        if (prefix.getConfigurationSection("Prefixes") == null) {
            return list;
        }
        for (String l : prefix.getConfigurationSection("Prefixes").getKeys(false)
             ) {list.add(l);
        }
        return list;
    }
}
