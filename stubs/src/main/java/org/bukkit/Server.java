// Stand-in for the server API's Server: the state of the one running server (its world, players,
// commands, plugins, services and scheduler) and the output that players and the log are printed to.
package org.bukkit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    private final Consumer<String> out;
    private final World world = new World("world");
    private final Map<String, Player> online = new LinkedHashMap<>();
    private final Set<String> joined = new HashSet<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final PluginManager pluginManager = new PluginManager(this);
    private final ServicesManager servicesManager = new ServicesManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ConsoleCommandSender console = new ConsoleCommandSender(this);

    public Server(Consumer<String> out) {
        this.out = out;
    }

    /** Prints one line of output without its colour codes. */
    public void print(String line) {
        out.accept(line.replaceAll("§.", ""));
    }

    /**
     * Only the single world named "world" exists here, so any other name gives null; a server
     * normally also loads further worlds such as the nether.
     */
    public World getWorld(String name) {
        return world.getName().equals(name) ? world : null;
    }

    public Player getPlayerExact(String name) {
        return online.get(name);
    }

    public OfflinePlayer getOfflinePlayer(String name) {
        Player player = online.get(name);
        return player != null ? player : new OfflinePlayer(name, joined.contains(name));
    }

    public Collection<Player> getOnlinePlayers() {
        return new ArrayList<>(online.values());
    }

    public void addPlayer(Player player) {
        online.put(player.getName(), player);
        joined.add(player.getName());
    }

    public void removePlayer(String name) {
        online.remove(name);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public void addCommand(PluginCommand command) {
        commands.put(command.getName(), command);
    }

    public PluginCommand getCommand(String name) {
        return commands.get(name);
    }

    /** Runs the registered command named by the line's first word; false when there is none. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        // Only commands added through addCommand are looked up, by their lowercased first word;
        // the aliases and built-in commands a server would also find are absent.
        String[] words = commandLine.split(" ");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            return false;
        }
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        return true;
    }
}
