/*
 * Reacts to players joining, moving and chatting. On join it shows stored unread messages after a
 * delay and, for admins, lists completed commissions awaiting acceptance. On movement it remembers
 * the last commission area each player entered, so an area's greeting appears once on entry rather
 * than on every step. While a player has an open InteractiveSession, their chat is hidden and
 * forwarded to the session handler on the main server thread.
 */
package ocean.easybuild.listeners;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ocean.easybuild.EasyBuildPlugin;
import ocean.easybuild.model.Commission;
import ocean.easybuild.model.PlayerMessage;
import ocean.easybuild.utils.InteractiveSession;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;

public class PlayerListener implements Listener {
    private final EasyBuildPlugin plugin;
    /**
     * Maps a player name to the ID of the commission area they last entered; the entry is removed
     * when a move finds no area.
     */
    private final Map<String, String> playerLastCommission = new HashMap<>();

    public PlayerListener(EasyBuildPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // 获取并显示未读消息
        List<PlayerMessage> unreadMessages = plugin.getDataManager().getUnreadMessages(player.getName());
        if (!unreadMessages.isEmpty()) {
            // 延迟1秒显示消息
            plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                // 玩家已下线则保留未读，下次加入时再显示
                if (!player.isOnline()) {
                    return;
                }
                for (PlayerMessage message : unreadMessages) {
                    player.sendMessage("§e[系统消息] " + message.getContent());
                    plugin.getDataManager().markMessageAsRead(message.getId());
                }
            }, 20L);
        }

        // 检查并发送待验收委托提醒
        if (player.hasPermission("easybuild.admin")) {
            // 延迟2秒发送提醒
            plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                // This list is queried when the task runs, 40 ticks after join, and numbered from
                // 1; nothing is sent if no commission is completed.
                List<Commission> completedCommissions = plugin.getDataManager().getCommissionsByStatus(Commission.Status.COMPLETED);
                if (!completedCommissions.isEmpty()) {
                    player.sendMessage("§e=== 待验收委托列表 ===");
                    for (int i = 0; i < completedCommissions.size(); i++) {
                        Commission commission = completedCommissions.get(i);
                        player.sendMessage("§a" + (i + 1) + ". §e" + commission.getName());
                    }
                }
            }, 40L);
        }
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        Commission commission = plugin.getDataManager().getCommissionAtLocation(player.getLocation());
        
        // Only IDs are compared, so stepping from one area straight into a neighbouring one also
        // counts as entering.
        String currentCommissionId = commission != null ? commission.getId() : null;
        String lastCommissionId = playerLastCommission.get(player.getName());
        
        // 如果进入了新的委托区域
        if (currentCommissionId != null && !currentCommissionId.equals(lastCommissionId)) {
            playerLastCommission.put(player.getName(), currentCommissionId);
            
            // The ID is recorded before the status check, so a completed area shows nothing but
            // still suppresses repeated checks.
            if (commission.getStatus() == Commission.Status.UNCONTRACTED) {
                player.sendMessage("§b" + commission.getName());
                player.sendMessage("§7/cbwt即可开始建造！");
            } else if (commission.getStatus() == Commission.Status.IN_PROGRESS) {
                String contractorName = commission.getContractor();
                String partnersText = "";
                if (!commission.getPartners().isEmpty()) {
                    // With contractor A and partners B and C, this prints A、B、C.
                    partnersText = "、" + String.join("、", commission.getPartners());
                }
                player.sendMessage("§e进入" + commission.getName() + "工地 （建设者：" + contractorName + partnersText + "）");
            }
        }
        
        // 如果离开了委托区域
        if (currentCommissionId == null && lastCommissionId != null) {
            playerLastCommission.remove(player.getName());
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        if (InteractiveSession.isInSession(player.getName())) {
            // Cancelling and clearing the recipients both keep the reply out of public chat. The
            // chat event is asynchronous, so handleInput is scheduled onto the main thread with
            // runTask.
            event.setCancelled(true);
            event.getRecipients().clear();
            
            // 在主线程中处理输入
            plugin.getServer().getScheduler().runTask(plugin, () -> {
                InteractiveSession.handleInput(player, event.getMessage());
            });
        }
    }
}
