// Stand-in for the server API's OfflinePlayer: a name and whether it ever joined this server.
package org.bukkit;

public class OfflinePlayer {
    private final String name;
    private final boolean playedBefore;

    public OfflinePlayer(String name, boolean playedBefore) {
        this.name = name;
        this.playedBefore = playedBefore;
    }

    public String getName() {
        return name;
    }

    public boolean hasPlayedBefore() {
        return playedBefore;
    }

    /**
     * Always false in this stub, unlike Bukkit, which reports whether the player is online now.
     */
    public boolean isOnline() {
        return false;
    }
}
