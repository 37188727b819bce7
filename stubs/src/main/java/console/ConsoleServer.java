// Stand-in for a Minecraft server: a console program that loads one plugin on the stand-in server
// API, in one flat world with an in-memory economy behind a plugin named Vault, and plays the
// players' part from lines of text, one tick for each line. See the README for its lines.
package console;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class ConsoleServer {
    private final Server server;
    private final World world;
    private final MemoryEconomy economy = new MemoryEconomy();
    private final JavaPlugin plugin;

    /** Starts a server and enables the plugin found at the given places. */
    public ConsoleServer(Consumer<String> out, File pluginsFolder, URL... code) throws Exception {
        server = new Server(out);
        Bukkit.setServer(server);
        world = server.getWorld("world");
        JavaPlugin vault = new JavaPlugin();
        vault.init(server, "Vault", new File(pluginsFolder, "Vault"), null);
        server.getPluginManager().addPlugin(vault);
        server.getServicesManager().register(Economy.class, economy);
        plugin = server.getPluginManager().loadPlugin(pluginsFolder, code);
        plugin.onEnable();
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: java -jar server-stubs-1.0-console.jar <plugin jar>");
            System.exit(2);
        }
        File jar = new File(args[0]).getAbsoluteFile();
        ConsoleServer console = new ConsoleServer(System.out::println, jar.getParentFile(), jar.toURI().toURL());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && console.handle(line)) {
            System.out.flush();
        }
        console.stop();
    }

    /** Disables the plugin. */
    public void stop() {
        plugin.onDisable();
    }

    /** Lets the line's ticks pass, then plays it; false at stop. */
    public boolean handle(String line) {
        String[] words = line.trim().split(" +");
        String verb = words[0];
        try {
            int ticks = verb.equals("wait") ? Integer.parseInt(words[1]) : 1;
            for (int i = 0; i < ticks; i++) {
                server.getScheduler().tick();
            }
            switch (verb) {
                case "", "wait":
                    return true;
                case "stop":
                    return false;
                case "join":
                    Location spawn = new Location(world, 0.5, World.GROUND_HEIGHT, 0.5);
                    Player joining = new Player(server, words[1], words.length > 2 && words[2].equals("op"), spawn);
                    server.addPlayer(joining);
                    server.print("* " + words[1] + " joined");
                    call(new PlayerJoinEvent(joining));
                    return true;
                case "balance":
                    double balance = economy.getBalance(server.getOfflinePlayer(words[1]));
                    server.print("* balance of " + words[1] + ": " + economy.format(balance));
                    return true;
                default:
                    play(line.trim(), words);
                    return true;
            }
        } catch (RuntimeException e) {
            server.print("* cannot play: " + line + " (" + e + ")");
            return true;
        }
    }

    /** Plays a line of an online player. */
    private void play(String line, String[] words) {
        boolean command = words[1].startsWith("/");
        Player player = server.getPlayerExact(command ? words[0] : words[1]);
        if (player == null) {
            server.print("* not online: " + (command ? words[0] : words[1]));
            return;
        }
        if (command) {
            String commandLine = line.substring(words[0].length()).trim().substring(1);
            if (!server.dispatchCommand(player, commandLine)) {
                player.sendMessage("Unknown command.");
            }
            return;
        }
        switch (words[0]) {
            case "quit" -> {
                // Quitting only removes the player and prints a line; no PlayerQuitEvent is
                // called, whereas a Bukkit server fires one when a player leaves.
                server.removePlayer(player.getName());
                server.print("* " + player.getName() + " left");
            }
            case "chat" -> {
                String[] parts = line.split(" ", 3);
                String message = parts.length > 2 ? parts[2] : "";
                Set<Player> recipients = new HashSet<>(server.getOnlinePlayers());
                // The chat event is called on the same thread as every other line, whereas a
                // Bukkit server fires AsyncPlayerChatEvent for player chat off its main thread.
                if (call(new AsyncPlayerChatEvent(player, message, recipients))) {
                    // The original text is sent even if a handler changed the event's message or
                    // format; a Bukkit server sends the message and format as the handlers left
                    // them.
                    recipients.forEach(recipient -> recipient.sendMessage("<" + player.getName() + "> " + message));
                }
            }
            case "move" -> {
                Location to = location(words);
                if (call(new PlayerMoveEvent(player, player.getLocation(), to))) {
                    player.teleport(to);
                } else {
                    server.print("* move cancelled");
                }
            }
            case "place", "break" -> {
                Block block = location(words).getBlock();
                boolean place = words[0].equals("place");
                if (call(place ? new BlockPlaceEvent(block, player) : new BlockBreakEvent(block, player))) {
                    block.setType(place ? Material.GRASS_BLOCK : Material.AIR);
                } else {
                    server.print("* " + words[0] + " cancelled");
                }
            }
            case "click" -> {
                if (player.getOpenInventory() == null) {
                    server.print("* " + player.getName() + " has no inventory open");
                } else {
                    call(new InventoryClickEvent(player.getOpenInventory(), player, Integer.parseInt(words[2])));
                }
            }
            default -> server.print("* unknown line: " + line);
        }
    }

    private Location location(String[] words) {
        return new Location(world, Double.parseDouble(words[2]), Double.parseDouble(words[3]),
                Double.parseDouble(words[4]));
    }

    /** Calls the event's handlers; true when no handler cancelled it. */
    private boolean call(Event event) {
        server.getPluginManager().callEvent(event);
        return !event.isCancelled();
    }
}
