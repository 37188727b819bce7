package ocean.easybuild.commands;

import ocean.easybuild.EasyBuildPlugin;
import ocean.easybuild.model.Commission;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Contractor marks their in-progress commission as finished and notifies admins for review.
 */
public class CompleteCommissionCommand implements CommandExecutor {
    
    private final EasyBuildPlugin plugin;
    
    public CompleteCommissionCommand(EasyBuildPlugin plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "此命令只能由玩家执行！");
            return true;
        }
        
        Player player = (Player) sender;
        
        // 查找玩家正在建设的委托
        Commission commission = null;
        // Only the contractor matches; a partner running this command gets "no commission in
        // progress".
        for (Commission c : plugin.getDataManager().getAllCommissions()) {
            if (c.getStatus() == Commission.Status.IN_PROGRESS && c.getContractor() != null && c.getContractor().equals(player.getName())) {
                commission = c;
                break;
            }
        }
        
        if (commission == null) {
            player.sendMessage(ChatColor.RED + "你没有正在建设的委托！");
            return true;
        }
        
        // 完成委托
        commission.setStatus(Commission.Status.COMPLETED);
        
        // 保存数据
        plugin.getDataManager().updateCommission(commission);
        
        player.sendMessage(ChatColor.GREEN + "委托 \"" + commission.getName() + "\" 已提交完工申请！");
        player.sendMessage(ChatColor.YELLOW + "请等待管理员验收...");
        
        // 通知在线的管理员
        notifyOnlineOPs(commission);
        
        return true;
    }
    
    /**
     * 通知在线的管理员有委托完工待验收
     */
    private void notifyOnlineOPs(Commission commission) {
        // Built once and sent to every admin; offline admins are not queued and see nothing.
        String message = ChatColor.GOLD + "[委托系统] " + ChatColor.YELLOW + "委托 \"" + commission.getName() + "\" 已完工，等待验收！";
        
        for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
            // 检查是否有管理员权限
            if (onlinePlayer.hasPermission("easybuild.admin")) {
                onlinePlayer.sendMessage(message);
                onlinePlayer.sendMessage(ChatColor.GRAY + "使用 /yswt y/n 进行验收（需站在委托区域内）");
            }
        }
    }
}
