package ocean.easybuild;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import console.ConsoleServer;

/**
 * The console server with the plugin loaded from the build's classes, as a server loads it from
 * its jar, in a plugins folder of the test's own; plays console lines and returns what they print.
 */
class Game {
    /**
     * The area 0..10 holds the spawn at 0.5,0.5, so every player who joins starts inside 小店.
     */
    static final String CREATE = "Admin /wtcj 0,64,0 10,64,10 小店 7 1000 请建造 一个小商店";

    final List<String> out = new ArrayList<>();
    final File plugins;
    private ConsoleServer server;

    Game(Path plugins) throws Exception {
        this.plugins = plugins.toFile();
        start();
    }

    /** A game where the admin has created 小店 around the spawn, with Admin and Bob online. */
    static Game withCommission(Path plugins) throws Exception {
        Game game = new Game(plugins);
        game.play("join Admin op", "join Bob", CREATE);
        return game;
    }

    private void start() throws Exception {
        server = new ConsoleServer(out::add, plugins, url("target/classes"), url("target/test-classes"));
    }

    private static URL url(String folder) throws Exception {
        return new File(folder).getAbsoluteFile().toURI().toURL();
    }

    /** Disables the plugin and starts a new server on the same plugins folder. */
    void restart() throws Exception {
        // The new server uses the same plugins folder, so it reloads what the plugin saved.
        server.stop();
        start();
    }

    /** Plays the lines and returns what they printed, one line each. */
    String play(String... lines) {
        // Output is kept from this index on, so only the lines printed by this call come back,
        // each ending in a newline.
        int from = out.size();
        for (String line : lines) {
            server.handle(line);
        }
        return String.join("\n", out.subList(from, out.size())) + "\n";
    }

    /** The id of the commission that /wt lists first. */
    String id() {
        // Plays Admin /wt itself, which takes a tick. Gives null when nothing is listed.
        Matcher matcher = Pattern.compile("</wtinfo ([\\w-]+)>").matcher(play("Admin /wt"));
        return matcher.find() ? matcher.group(1) : null;
    }

    static void assertHas(String output, String... parts) {
        for (String part : parts) {
            assertTrue(output.contains(part), () -> "missing \"" + part + "\" in:\n" + output);
        }
    }

    String data(String file) throws Exception {
        return Files.readString(plugins.toPath().resolve("EasyBuild").resolve(file));
    }
}
