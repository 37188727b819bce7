// Stand-in for the server API's Player: an online player whose messages, opened inventories and
// clickable text are printed to the server's output. Operators hold every permission, others none.
package org.bukkit.entity;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class Player extends OfflinePlayer implements CommandSender {
    private final Server server;
    private final boolean op;
    private Location location;
    private InventoryView openView;

    public Player(Server server, String name, boolean op, Location location) {
        super(name, true);
        this.server = server;
        this.op = op;
        this.location = location;
    }

    @Override
    public boolean isOnline() {
        return server.getPlayerExact(getName()) == this;
    }

    @Override
    public void sendMessage(String message) {
        server.print("[" + getName() + "] " + message);
    }

    /**
     * Only op decides and the node is ignored: on a server, non-operators still hold permissions
     * whose default is true, and attachments can grant or deny single nodes.
     */
    public boolean hasPermission(String node) {
        return op;
    }

    public Location getLocation() {
        return location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    /**
     * Always succeeds here; Bukkit first fires a teleport event, which a plugin can cancel to make
     * this return false.
     */
    public boolean teleport(Location to) {
        location = to.clone();
        return true;
    }

    public InventoryView openInventory(Inventory inventory) {
        openView = new InventoryView(inventory);
        sendMessage("[" + inventory.getTitle() + "]");
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item != null) {
                String lore = item.getItemMeta().getLore() == null ? "" : " " + item.getItemMeta().getLore();
                sendMessage("  " + slot + ": " + item.getType() + " " + item.getItemMeta().getDisplayName() + lore);
            }
        }
        return openView;
    }

    public InventoryView getOpenInventory() {
        return openView;
    }

    public void closeInventory() {
        openView = null;
    }

    public Spigot spigot() {
        return new Spigot();
    }

    /** Sends chat components: their text, then each one's hover text in {} and click command in <>. */
    public class Spigot {
        public void sendMessage(BaseComponent... components) {
            StringBuilder line = new StringBuilder();
            for (BaseComponent component : components) {
                line.append(component.toPlainText());
                if (component.getHoverEvent() != null) {
                    String hover = BaseComponent.toPlainText(component.getHoverEvent().getValue());
                    line.append(" {").append(hover.replace("\n", " | ")).append("}");
                }
                if (component.getClickEvent() != null) {
                    line.append(" <").append(component.getClickEvent().getValue()).append(">");
                }
            }
            Player.this.sendMessage(line.toString());
        }
    }
}
