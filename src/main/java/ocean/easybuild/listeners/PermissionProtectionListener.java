/*
 * Stops players from walking into, or placing and breaking blocks inside, a commission area whose
 * status is neither uncontracted nor completed, unless that commission allows the player by name.
 * All three handlers run at HIGHEST priority and ignore events that are already cancelled. Each
 * looks up the commission at the target location and, on refusal, cancels the event and sends a
 * red message. Entering is checked with isAllowedToEnter, while both block events use
 * isAllowedToBuild.
 */
package ocean.easybuild.listeners;

import ocean.easybuild.EasyBuildPlugin;
import ocean.easybuild.model.Commission;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerMoveEvent;

public class PermissionProtectionListener implements Listener {
    private final EasyBuildPlugin plugin;

    public PermissionProtectionListener(EasyBuildPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        
        // 如果玩家只是在同一方块内移动，不处理
        if (event.getFrom().getBlockX() == event.getTo().getBlockX() &&
            event.getFrom().getBlockY() == event.getTo().getBlockY() &&
            event.getFrom().getBlockZ() == event.getTo().getBlockZ()) {
            // Skipping moves within one block, such as head turns, avoids an area lookup on every
            // small motion. It also means entry is only checked when the player crosses into a new
            // block.
            return;
        }

        // The destination is what gets checked, so cancelling leaves the player at the location
        // they were moving from.
        Commission commission = plugin.getDataManager().getCommissionAtLocation(event.getTo());
        if (commission == null) return;

        // 如果委托状态为未承包或已完工，不进行权限检查
        if (commission.getStatus() == Commission.Status.UNCONTRACTED || 
            commission.getStatus() == Commission.Status.COMPLETED) {
            return;
        }

        if (!commission.isAllowedToEnter(player.getName())) {
            event.setCancelled(true);
            player.sendMessage(ChatColor.RED + "你没有进入该委托区域的权限！");
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onBlockPlace(BlockPlaceEvent event) {
        Player player = event.getPlayer();
        // The placed block's own location is tested, so a player standing outside the area is
        // still refused when placing into it.
        Commission commission = plugin.getDataManager().getCommissionAtLocation(event.getBlock().getLocation());
        if (commission == null) return;

        // 如果委托状态为未承包或已完工，不进行权限检查
        if (commission.getStatus() == Commission.Status.UNCONTRACTED || 
            commission.getStatus() == Commission.Status.COMPLETED) {
            return;
        }

        if (!commission.isAllowedToBuild(player.getName())) {
            event.setCancelled(true);
            player.sendMessage(ChatColor.RED + "你没有在该委托区域内放置方块的权限！");
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();
        Commission commission = plugin.getDataManager().getCommissionAtLocation(event.getBlock().getLocation());
        if (commission == null) return;

        // 如果委托状态为未承包或已完工，不进行权限检查
        if (commission.getStatus() == Commission.Status.UNCONTRACTED || 
            commission.getStatus() == Commission.Status.COMPLETED) {
            return;
        }

        if (!commission.isAllowedToBuild(player.getName())) {
            event.setCancelled(true);
            player.sendMessage(ChatColor.RED + "你没有在该委托区域内破坏方块的权限！");
        }
    }
}
