// Stand-in for the server API's PluginCommand: a command declared in a plugin's plugin.yml.
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

public class PluginCommand extends Command {
    private final Plugin plugin;
    private CommandExecutor executor;

    public PluginCommand(String name, Plugin plugin) {
        super(name);
        this.plugin = plugin;
    }

    public Plugin getPlugin() {
        return plugin;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    /** Runs the executor; an error it throws is reported to the sender, as a server does. */
    public boolean execute(CommandSender sender, String label, String[] args) {
        // Bukkit also checks permission and sends the usage on false; this stub does neither.
        if (executor == null) {
            return false;
        }
        try {
            return executor.onCommand(sender, this, label, args);
        } catch (RuntimeException e) {
            e.printStackTrace();
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            return true;
        }
    }
}
