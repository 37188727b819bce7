// Stand-in for the server API's JavaPlugin: a plugin's name, server, data folder, log, commands and
// resources. Its log lines are printed to the server's output.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;

public class JavaPlugin implements Plugin {
    private Server server;
    private String name;
    private File dataFolder;
    private URLClassLoader loader;
    private final Logger logger = Logger.getAnonymousLogger();

    /** Called by the server before the plugin is enabled; the loader may be null. */
    public final void init(Server server, String name, File dataFolder, URLClassLoader loader) {
        this.server = server;
        this.name = name;
        this.dataFolder = dataFolder;
        this.loader = loader;
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                server.print("[" + record.getLevel() + "] [" + name + "] " + record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public Server getServer() {
        return server;
    }

    @Override
    public String getName() {
        return name;
    }

    /** The command this plugin declares in its plugin.yml, or null. */
    public PluginCommand getCommand(String commandName) {
        // The name is used as given; Bukkit lowercases it and also tries the plugin-prefixed form.
        PluginCommand command = server.getCommand(commandName);
        return command != null && command.getPlugin() == this ? command : null;
    }

    @Override
    public File getDataFolder() {
        return dataFolder;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    /** Reads a resource from the plugin's own jar or classes folder; null when it has none. */
    @Override
    public InputStream getResource(String path) {
        URL url = loader == null ? null : loader.findResource(path);
        try {
            return url == null ? null : url.openStream();
        } catch (IOException e) {
            return null;
        }
    }
}
