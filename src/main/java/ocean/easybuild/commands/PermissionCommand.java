/*
 * Lets the builder of a commission choose who may enter its area and who may place or break blocks
 * there, using two chest menus, but only while the commission is neither UNCONTRACTED nor
 * COMPLETED. The command finds the commission at the player's position, opens a main menu and
 * stores the commission id in an InteractiveSession. Both click handlers read that id back from
 * the session instead of from the menu. A main-menu click opens a sub-menu for entry or for
 * building, whose buttons set the mode to CLOSED or OPEN, or start a prompt whose answer becomes a
 * CUSTOM whitelist; every change is saved with updateCommission.
 */
package ocean.easybuild.commands;

import java.util.ArrayList;
import java.util.List;

import ocean.easybuild.EasyBuildPlugin;
import ocean.easybuild.model.Commission;
import ocean.easybuild.utils.InteractiveSession;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Serves as both the command executor and the listener for clicks in its own menus; the plugin
 * reference is used only to reach the data manager.
 */
public class PermissionCommand implements CommandExecutor, Listener {
    private final EasyBuildPlugin plugin;

    public PermissionCommand(EasyBuildPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "此命令只能由玩家执行！");
            return true;
        }
        Player player = (Player) sender;
        // The commission is chosen by where the player stands, so the command only works from
        // inside a commission region; a null result means no region contains the location.
        Commission commission = plugin.getDataManager().getCommissionAtLocation(player.getLocation());
        if (commission == null) {
            player.sendMessage(ChatColor.RED + "你不在任何委托区域内！");
            return true;
        }
        // 仅当委托状态既非“未承包”也非“已完工”时允许权限管理
        if (commission.getStatus() != Commission.Status.UNCONTRACTED &&
            commission.getStatus() != Commission.Status.COMPLETED) {
            // 仅建设者可管理
            if (!commission.isBuilder(player.getName())) {
                // Only the builder may change permissions; everyone else is refused before any
                // menu or session is created.
                player.sendMessage(ChatColor.RED + "只有建设者可管理此委托的权限！");
                return true;
            }
            openMainMenu(player, commission);
            return true;
        }
        // Reached for UNCONTRACTED and COMPLETED, where no restrictions apply, so no menu opens.
        player.sendMessage(ChatColor.YELLOW + "未承包或已完工状态不受限制，无需设置权限。");
        return true;
    }

    private void openMainMenu(Player player, Commission commission) {
        String title = "权限管理 - " + commission.getName();
        // Twenty-seven slots make three rows of nine, so slots 11 and 15 sit in the middle row.
        // The title prefix is what onInventoryClick matches to recognise this menu.
        Inventory inv = Bukkit.createInventory(null, 27, title);
        // 两个按钮
        ItemStack entryButton = createMenuItem(Material.OAK_DOOR,
                ChatColor.AQUA + "进入委托地", getModeLore(commission.getEntryPermissionMode()));
        ItemStack buildButton = createMenuItem(Material.IRON_PICKAXE,
                ChatColor.GREEN + "在委托地放置/消除", getModeLore(commission.getBuildPermissionMode()));
        inv.setItem(11, entryButton);
        inv.setItem(15, buildButton);
        // The session is started after the inventory opens and carries only the commission id. Its
        // callback does nothing, because all handling happens in the click listeners, which fetch
        // the id with getSession.
        player.openInventory(inv);
        // 启动会话，实际处理在点击事件中
        InteractiveSession.startSession(player, InteractiveSession.SessionType.SET_STATUS,
                input -> {}, commission.getId());
    }

    /**
     * If getItemMeta returns null, the item keeps its default name. A null lore leaves the lore
     * unset, which the sub-menu buttons rely on.
     */
    private ItemStack createMenuItem(Material material, String name, List<String> lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name);
            if (lore != null) {
                meta.setLore(lore);
            }
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * The first line shows the enum constant name as stored, for example OPEN or CUSTOM, not a
     * translated label.
     */
    private List<String> getModeLore(Commission.PermissionMode mode) {
        List<String> lore = new ArrayList<>();
        lore.add(ChatColor.YELLOW + "当前: " + ChatColor.WHITE + mode.name());
        lore.add(ChatColor.GRAY + "点击进入二级菜单进行设置");
        return lore;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        Player player = (Player) event.getWhoClicked();
        String title = event.getView().getTitle();
        // The title is the only link between an open inventory and this handler, so any inventory
        // whose title starts with this prefix is treated as the main menu.
        if (!title.startsWith("权限管理 - ")) return;
        // Cancelling stops the clicked button from being picked up or moved into the player's
        // inventory.
        event.setCancelled(true);

        InteractiveSession.SessionData session = InteractiveSession.getSession(player.getName());
        String commissionId = session != null ? session.getCommissionId() : null;
        // The commission comes from the session's id, not from the player's position, so a missing
        // session or a deleted commission closes the menu.
        Commission commission = commissionId != null ? plugin.getDataManager().getCommission(commissionId) : null;
        if (commission == null) {
            player.closeInventory();
            player.sendMessage(ChatColor.RED + "未找到对应委托。");
            return;
        }
        // Raw slots 0 to 26 belong to the menu. Clicks in the player's own inventory have higher
        // raw slots and, like empty menu slots, match neither branch.
        int slot = event.getRawSlot();
        if (slot == 11) {
            openSubMenu(player, commission, true);
        } else if (slot == 15) {
            openSubMenu(player, commission, false);
        }
    }

    /**
     * Both permissions share one layout; entry decides the title here, and the title later decides
     * which setters onSubMenuClick calls.
     */
    private void openSubMenu(Player player, Commission commission, boolean entry) {
        String name = entry ? "进入委托地权限" : "建造/破坏权限";
        String title = name + " - " + commission.getName();
        Inventory inv = Bukkit.createInventory(null, 27, title);
        // 选项1
        ItemStack closeItem = createMenuItem(Material.BARRIER, ChatColor.RED + "1. 关闭（仅建设者）", null);
        // 选项2
        ItemStack openItem = createMenuItem(Material.LIME_DYE, ChatColor.GREEN + "2. 开启（所有人）", null);
        // 选项3
        ItemStack customItem = createMenuItem(Material.NAME_TAG, ChatColor.AQUA + "3. 自定义（输入玩家名）", null);
        inv.setItem(10, closeItem);
        inv.setItem(13, openItem);
        inv.setItem(16, customItem);
        player.openInventory(inv);

        // Starting the session again keeps the commission id available to onSubMenuClick after the
        // main menu has been replaced.
        InteractiveSession.startSession(player, InteractiveSession.SessionType.SET_STATUS,
                input -> {}, commission.getId());
    }

    @EventHandler
    public void onSubMenuClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        Player player = (Player) event.getWhoClicked();
        String title = event.getView().getTitle();
        // Which permission the sub-menu controls is recovered from the title alone, since the
        // session stores only the commission id.
        boolean isEntry = title.startsWith("进入委托地权限 - ");
        if (!isEntry && !title.startsWith("建造/破坏权限 - ")) return;
        event.setCancelled(true);
        InteractiveSession.SessionData session = InteractiveSession.getSession(player.getName());
        String commissionId = session != null ? session.getCommissionId() : null;
        Commission commission = commissionId != null ? plugin.getDataManager().getCommission(commissionId) : null;
        if (commission == null) {
            player.closeInventory();
            player.sendMessage(ChatColor.RED + "未找到对应委托。");
            return;
        }
        int slot = event.getRawSlot();
        if (slot == 10) {
            if (isEntry) {
                commission.setEntryPermissionMode(Commission.PermissionMode.CLOSED);
            } else {
                commission.setBuildPermissionMode(Commission.PermissionMode.CLOSED);
            }
            // The change is saved at once and the sub-menu stays open, so a later click simply
            // overwrites the mode.
            plugin.getDataManager().updateCommission(commission);
            player.sendMessage(ChatColor.GREEN + "已设置为关闭（仅建设者）");
        } else if (slot == 13) {
            if (isEntry) {
                commission.setEntryPermissionMode(Commission.PermissionMode.OPEN);
            } else {
                commission.setBuildPermissionMode(Commission.PermissionMode.OPEN);
            }
            plugin.getDataManager().updateCommission(commission);
            player.sendMessage(ChatColor.GREEN + "已设置为开启（所有人）");
        } else if (slot == 16) {
            // The inventory is closed so the player can answer. The new session replaces the
            // menu's session with a callback that builds the whitelist.
            player.closeInventory();
            player.sendMessage(ChatColor.YELLOW + "请输入玩家名，支持多个，用空格分隔：");
            InteractiveSession.startSession(player, InteractiveSession.SessionType.MODIFY_REWARD,
                    input -> {
                        // For example, the input "  a  b" splits into "", "a", "b"; the empty
                        // piece is dropped, giving the list a, b. Empty input gives an empty list
                        // while the mode still becomes CUSTOM.
                        String[] names = input.split("\\s+");
                        List<String> list = new ArrayList<>();
                        for (String n : names) {
                            if (!n.isEmpty()) list.add(n);
                        }
                        // isEntry and commission are captured at click time, so the list goes to
                        // the permission picked in the sub-menu.
                        if (isEntry) {
                            commission.setEntryPermissionMode(Commission.PermissionMode.CUSTOM);
                            commission.setEntryWhitelist(list);
                        } else {
                            commission.setBuildPermissionMode(Commission.PermissionMode.CUSTOM);
                            commission.setBuildWhitelist(list);
                        }
                        plugin.getDataManager().updateCommission(commission);
                        player.sendMessage(ChatColor.GREEN + "已更新自定义名单：" + String.join(", ", list));
                    },
                    commission.getId());
        }
    }
}
