/*
 * Tests drive the PAPI plug-in through one StandInServer by feeding it text lines such as "join
 * Sam" or "Sam /prefix set s1", then check both the messages it printed and the YAML files it
 * saved under root/plugins/PAPI. All printed text lands in one shared byte buffer, which run
 * clears before each batch, so every run call returns only its own output. Setup joins Admin,
 * makes Admin an op and records the first available and list replies before any test can create a
 * prefix. Because the server, its files and the buffer are shared, each test picks player and
 * prefix names that no other test uses.
 */
package me.neo.PAPI;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.neo.PAPI.API.PrefAPI;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * One stand-in server for all tests, since PrefAPI keeps the plug-in that it saw first; each test
 * uses its own players and prefixes.
 */
class PrefixTest {
    /**
     * Being static, this directory is created once for the whole class, and the server keeps all
     * its plug-in files inside it.
     */
    @TempDir
    static File root;
    private static final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private static StandInServer server;
    /** What available and list told an op before any prefix was created. */
    private static String beforeAnyPrefix;

    @BeforeAll
    static void start() throws Exception {
        // The stream flushes on every write and encodes as UTF-8, which run also uses to decode,
        // so the section signs in colour codes come back unchanged.
        server = new StandInServer(new File("target/classes"), root, new PrintStream(output, true, StandardCharsets.UTF_8));
        run("join Admin", "op Admin");
        // This runs before any test, while no Prefixes section exists yet; once a test creates a
        // prefix, the available list can never be empty again.
        beforeAnyPrefix = run("Admin /prefix available", "Admin /prefix list");
    }

    /** Plays the lines and returns what the server printed meanwhile. */
    private static String run(String... lines) {
        output.reset();
        for (String line : lines) {
            server.run(line);
        }
        return output.toString(StandardCharsets.UTF_8);
    }

    /**
     * Each call reads the file from disk again, so assertions see what the plug-in actually saved
     * rather than its copy in memory.
     */
    private static YamlConfiguration data(String file) {
        return YamlConfiguration.loadConfiguration(new File(root, "plugins/PAPI/" + file));
    }

    private static List<String> owned(String name) {
        // The path is the UUID text plus ".list", the same key PrefAPIMain uses for a player's
        // owned names.
        return data("playerdata.yml").getStringList(server.getPlayer(name).getUniqueId() + ".list");
    }

    private static boolean told(String output, String name, String text) {
        // Only lines that begin with "[to Gina]" count for Gina, so the same text sent to Admin in
        // the same batch cannot satisfy a check meant for her.
        return output.lines().anyMatch(line -> line.startsWith("[to " + name + "]") && line.contains(text));
    }

    @Test
    void enablingWritesTheThreeFiles() {
        for (String file : new String[] {"config.yml", "playerdata.yml", "prefixlist.yml"}) {
            assertTrue(new File(root, "plugins/PAPI/" + file).isFile(), file);
        }
    }

    @Test
    void createAddsTheSpaceAndAddStoresAsTyped() {
        // Both echoes contain the translated colour, but the stored values differ: create saves
        // "&6C1 " with a trailing space, while add saves "&7A1" exactly as typed.
        assertTrue(run("Admin /prefix create c1 &6C1").contains("Created the prefix §fc1§a: §6C1"));
        assertTrue(run("Admin /prefix add a1 &7A1").contains("Created the prefix §fa1§a: §7A1"));
        assertEquals("&6C1 ", data("prefixlist.yml").getString("Prefixes.c1.colored"));
        assertEquals("&7A1", data("prefixlist.yml").getString("Prefixes.a1.colored"));
    }

    @Test
    void deleteAndRemoveDropThePrefix() {
        run("Admin /prefix create d1 D1", "Admin /prefix create d2 D2");
        assertTrue(run("Admin /prefix delete d1").contains("Deleted the prefix §fd1"));
        assertTrue(run("Admin /prefix remove d2").contains("Deleted the prefix §fd2"));
        assertNull(data("prefixlist.yml").get("Prefixes.d1"));
        assertNull(data("prefixlist.yml").get("Prefixes.d2"));
    }

    @Test
    void giveTellsBothAndStoresTheList() {
        String out = run("join Gina", "Admin /prefix create g1 G1", "Admin /prefix give Gina g1");
        assertTrue(told(out, "Admin", "Gave the prefix §fg1 §ato Gina."));
        assertTrue(told(out, "Gina", "You earned the prefix §fg1"));
        assertEquals(List.of("g1"), owned("Gina"));
    }

    @Test
    void setShowsThePrefixOnceInChat() {
        run("join Sam", "Admin /prefix create s1 &6S1", "Admin /prefix give Sam s1");
        assertTrue(told(run("Sam /prefix set s1"), "Sam", "Your prefix is now §6S1"));
        // Because s1 was made with create, its space separates the title from the name, giving
        // "§6S1 <Sam>". s2 was made with add, so no space follows it, and its % shows only once
        // because onPlayerChat doubles it before joining it to the format.
        assertTrue(run("Sam hello").contains("[chat] §6S1 <Sam> hello"));
        run("Admin /prefix add s2 &6100%", "Admin /prefix give Sam s2", "Sam /prefix set s2");
        assertTrue(run("Sam hello").contains("[chat] §6100%<Sam> hello"));
    }

    @Test
    void unsetHidesThePrefix() {
        run("join Uma", "Admin /prefix create u1 U1", "Admin /prefix give Uma u1", "Uma /prefix set u1");
        assertTrue(told(run("Uma /prefix unset"), "Uma", "Your prefix is hidden"));
        // Once the prefix is unset, the chat line carries nothing in front of the player's name.
        assertTrue(run("Uma hello").contains("[chat] <Uma> hello"));
    }

    @Test
    void listShowsOwnedAndForAnOpAlsoAvailable() {
        run("join Lea", "Admin /prefix create l1 L1", "Admin /prefix give Lea l1");
        String lea = run("Lea /prefix list");
        assertTrue(told(lea, "Lea", "Your prefixes: §f[l1]"));
        // Lea is not an op and so lacks prefix.available, which is why list sends her no available
        // line; Admin, an op, does get one.
        assertFalse(lea.contains("Available prefixes"));
        assertTrue(told(run("Admin /prefix list"), "Admin", "Available prefixes: §f["));
    }

    @Test
    void availableListsEveryPrefix() {
        // Both commands in setup sent the line, and each showed an empty list, since getAvailable
        // returns the list it was given untouched when no Prefixes section exists.
        assertEquals(2, beforeAnyPrefix.lines().filter(line -> line.endsWith("Available prefixes: §f[]")).count());
        run("Admin /prefix create v1 V1");
        String out = run("Admin /prefix available");
        assertTrue(told(out, "Admin", "Available prefixes: §f[") && out.contains("v1"));
    }

    @Test
    void anotherWordShowsTheStatus() {
        run("join Stan", "Admin /prefix create st1 ST1", "Admin /prefix give Stan st1", "Stan /prefix set st1");
        // "foo" matches no subcommand, so the status message answers with the owned count, 1, and
        // the current name, st1.
        assertTrue(told(run("Stan /prefix foo"), "Stan", "You own §f1 §7prefixes. Current: §fst1"));
    }

    @Test
    void bareCommandShowsHelpAndTheAdminLinesForAnOpOnly() {
        run("join Hal");
        String hal = run("Hal /prefix");
        assertTrue(told(hal, "Hal", "/prefix set <name>"));
        assertFalse(hal.contains("/prefix give"));
        assertTrue(told(run("Admin /prefix"), "Admin", "/prefix give <player> <name>"));
    }

    @Test
    void rebuildConfigWritesBackADeletedConfig() {
        File config = new File(root, "plugins/PAPI/config.yml");
        // The file is deleted first, so only the rebuild can put it back: saveDefaultConfig writes
        // the config when none is on disk.
        assertTrue(config.delete());
        assertTrue(told(run("Admin /prefix rebuild config"), "Admin", "Config rebuilt."));
        assertTrue(config.isFile());
    }

    @Test
    void quitDropsThePrefixAndJoinRestoresIt() {
        run("join Jo", "Admin /prefix create j1 &6J1", "Admin /prefix give Jo j1", "Jo /prefix set j1");
        UUID jo = server.getPlayer("Jo").getUniqueId();
        run("quit Jo");
        // Quitting removes the cached title only; the saved current name stays in playerdata.yml,
        // and the next join rebuilds the title from it.
        assertFalse(PrefAPIMain.getInstance().title.containsKey(jo));
        run("join Jo");
        assertTrue(run("Jo hi").contains("[chat] §6J1 <Jo> hi"));
    }

    @Test
    void theApiReadsAndAddPrefixStores() {
        run("join Api", "Admin /prefix create api1 API1");
        Player api = server.getPlayer("Api");
        // AddPrefix works on the static player data, which onEnable set up when the server
        // started.
        PrefAPIMain.AddPrefix(api, "api1");
        assertEquals(List.of("api1"), owned("Api"));
        assertEquals(List.of("api1"), PrefAPI.getPrefix(api));
        assertEquals(List.of("api1"), PrefAPIMain.getInstance().getPrefix(api));
        assertTrue(PrefAPI.getAvailable().contains("api1"));
        // The names are appended to the caller's list, so a fresh list here holds only the prefix
        // names.
        assertTrue(PrefAPIMain.getInstance().getAvailable(new ArrayList<>()).contains("api1"));
    }

    @Test
    void withoutPermissionAdminCommandsAreRefused() {
        run("join Pat");
        // Pat is not an op, so every admin subcommand is refused, and check 593 confirms that p1
        // was never created.
        for (String command : new String[] {"add p1 P1", "create p1 P1", "delete p1", "remove p1", "give Pat p1", "available", "rebuild config"}) {
            assertTrue(told(run("Pat /prefix " + command), "Pat", "You don't have permission"), command);
        }
        assertNull(data("prefixlist.yml").get("Prefixes.p1"));
    }

    @Test
    void tooFewArgumentsShowHelp() {
        for (String command : new String[] {"add p2", "create p2", "delete", "remove", "give Admin"}) {
            // Each of these lacks a required argument and gets the admin help, whose give line is
            // the one checked; set and rebuild have their own usage replies.
            assertTrue(told(run("Admin /prefix " + command), "Admin", "/prefix give <player> <name>"), command);
        }
        assertTrue(told(run("Admin /prefix set"), "Admin", "/prefix set <name>"));
        assertTrue(told(run("Admin /prefix rebuild"), "Admin", "Usage: /prefix rebuild config"));
        assertNull(data("prefixlist.yml").get("Prefixes.p2"));
    }

    @Test
    void noSuchPrefixIsRefused() {
        for (String command : new String[] {"delete nope", "remove nope", "give Admin nope"}) {
            assertTrue(told(run("Admin /prefix " + command), "Admin", "There is no prefix called §fnope"), command);
        }
    }

    @Test
    void giveRefusesAnOfflineTargetAndASecondCopy() {
        run("join Owen", "Admin /prefix create o1 O1", "Admin /prefix give Owen o1");
        // No online player is called Nobody, so the lookup comes back empty. A second give of o1
        // to Owen finds o1 already in his list and leaves it at one entry.
        assertTrue(told(run("Admin /prefix give Nobody o1"), "Admin", "Nobody is not online."));
        assertTrue(told(run("Admin /prefix give Owen o1"), "Admin", "Owen already owns the prefix §fo1"));
        assertEquals(List.of("o1"), owned("Owen"));
    }

    @Test
    void setRefusesWithNoPrefixesNotOwnedAndDeletedSince() {
        run("join Nia");
        // No prefix has been given to Nia yet, so she has no list at all when she tries to set
        // one.
        assertTrue(told(run("Nia /prefix set n1"), "Nia", "You don't own any prefixes yet"));
        run("Admin /prefix create n1 &6N1", "Admin /prefix create n2 N2", "Admin /prefix give Nia n1", "Nia /prefix set n1");
        assertTrue(told(run("Nia /prefix set n2"), "Nia", "You don't own the prefix §fn2"));
        run("Admin /prefix delete n1");
        // Nia still owns n1, but its entry in prefixlist.yml is gone, so set reports it as
        // deleted.
        assertTrue(told(run("Nia /prefix set n1"), "Nia", "The prefix §fn1 §chas been deleted."));
        // The stored current prefix was deleted: join skips it without an error.
        String rejoin = run("quit Nia", "join Nia", "Nia hi");
        // "Could not pass" would appear if the join handler had thrown an error.
        assertFalse(rejoin.contains("Could not pass"));
        assertTrue(rejoin.contains("[chat] <Nia> hi"));
    }

    @Test
    void theConsoleIsToldWhatOnlyPlayersCanDo() {
        for (String command : new String[] {"list", "set n1", "unset", "status"}) {
            // Lines with no player name in front run as the console. These four subcommands all
            // give the same players-only reply, available meets onCommand's own non-player check,
            // and create still works from the console.
            assertTrue(told(run("/prefix " + command), "console", "Only players can use this command."), command);
        }
        assertTrue(told(run("/prefix available"), "console", "This version currently does not support console usages"));
        assertTrue(told(run("/prefix create con1 CON1"), "console", "Created the prefix §fcon1"));
    }
}
