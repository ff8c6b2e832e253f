package me.neo.PAPI;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.neo.PAPI.Commands.PrefCommand;
import me.neo.PAPI.Events.EventManagement;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Main plugin class: loads the two data files, reads settings and registers the /prefix command
 * and chat listener.
 */
public class PrefAPIMain extends JavaPlugin {
    /**
     * Holds the already colour-translated prefix text per player UUID. It is filled by "set" and
     * on join, and cleared by "unset".
     */
    public Map<UUID, String> title = new HashMap<>();
    private File playerFile;
    public FileConfiguration player;
    private File prefixFile;
    public FileConfiguration prefix;
    private String plugprefix;
    public boolean addSpace;
    private static PrefAPIMain instance;

    public static PrefAPIMain getInstance() {
        return instance;
    }


    @Override
    public void onEnable() {
        getConfig().options().copyDefaults();
        saveDefaultConfig();
        // PrefAPI reads this when that class is first loaded, so it only sees a value if loaded
        // after this line runs.
        instance = this;
        playerFile = new File(getDataFolder(), "playerdata.yml");
        player = YamlConfiguration.loadConfiguration(playerFile);
        // Saving straight after loading writes the file to disk, so it exists from the first start
        // on.
        savePlayers();

        prefixFile = new File(getDataFolder(), "prefixlist.yml");
        prefix = YamlConfiguration.loadConfiguration(prefixFile);
        savePrefix();

        // Read once at enable, so config changes take effect only after the plugin is enabled
        // again.
        loadSettings();
        getCommand("prefix").setExecutor(new PrefCommand(this));
        getServer().getPluginManager().registerEvents(new EventManagement(this), this);


    }

    private void loadSettings() {

        plugprefix = getConfig().getString("Settings.prefix");
        addSpace = getConfig().getBoolean("Settings.addSpace");
    }

    /**
     * Failures are only printed, and the in-memory data is kept.
     */
    public void savePlayers() {
        try {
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

    /**
     * Looks up "Message.<text>" and fills {0}, {1}, ... from args in order, e.g. "created" with
     * args "vip", "&6VIP".
     */
    public void sendConfigMessage(CommandSender sender, String text, String... args){
        MessageFormat format = new MessageFormat(getConfig().getString("Message." + text));
        String msg = format.format(args);
        // A literal backslash-n in the config becomes a line break after colour codes are
        // translated.
        sender.sendMessage(Color(plugprefix + " " + msg).replace("\\n","\n"));
    }

    private String Color(String msg){
        return ChatColor.translateAlternateColorCodes('&', msg);
    }

}
