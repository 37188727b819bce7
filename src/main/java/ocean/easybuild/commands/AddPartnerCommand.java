package ocean.easybuild.commands;

import ocean.easybuild.EasyBuildPlugin;
import ocean.easybuild.model.Commission;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Lets a contractor add another player as a partner on their in-progress commission.
 */
public class AddPartnerCommand implements CommandExecutor {
    
    private final EasyBuildPlugin plugin;
    
    public AddPartnerCommand(EasyBuildPlugin plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "此命令只能由玩家执行！");
            return true;
        }
        
        Player player = (Player) sender;
        
        if (args.length < 1) {
            player.sendMessage(ChatColor.RED + "用法: /wtadd <玩家名>");
            return true;
        }
        
        String partnerName = args[0];
        
        // 查找玩家正在建设的委托
        Commission commission = null;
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
        
        // 检查目标玩家是否存在
        OfflinePlayer targetPlayer = Bukkit.getOfflinePlayer(partnerName);
        // An unknown name yields a player who has never joined and is not online; such names are
        // rejected.
        if (!targetPlayer.hasPlayedBefore() && !targetPlayer.isOnline()) {
            player.sendMessage(ChatColor.RED + "玩家 \"" + partnerName + "\" 不存在！");
            return true;
        }
        
        // 检查是否是自己
        if (targetPlayer.getName().equals(player.getName())) {
            player.sendMessage(ChatColor.RED + "你不能添加自己为合作伙伴！");
            return true;
        }
        
        // 检查是否已经是合作伙伴
        if (commission.getPartners().contains(targetPlayer.getName())) {
            player.sendMessage(ChatColor.RED + "该玩家已经是你的合作伙伴了！");
            return true;
        }
        
        // 检查目标玩家是否已经承包了其他委托
        for (Commission existingCommission : plugin.getDataManager().getAllCommissions()) {
            if (existingCommission.getStatus() == Commission.Status.IN_PROGRESS && 
                existingCommission.getContractor() != null && 
                existingCommission.getContractor().equals(targetPlayer.getName())) {
                player.sendMessage(ChatColor.RED + "该玩家已经承包了其他委托！");
                return true;
            }
        }
        
        // 添加合作伙伴
        if (!commission.addPartner(targetPlayer.getName())) {
            player.sendMessage(ChatColor.RED + "无法添加更多合作伙伴！（最多1个合作伙伴）");
            return true;
        }
        
        // 保存数据
        plugin.getDataManager().updateCommission(commission);
        
        player.sendMessage(ChatColor.GREEN + "成功添加 \"" + targetPlayer.getName() + "\" 为合作伙伴！");
        player.sendMessage(ChatColor.YELLOW + "委托完成后，报酬将平分给所有建设者。");
        
        // 通知目标玩家
        if (targetPlayer.isOnline()) {
            // Safe to cast only because isOnline was checked just above.
            Player onlineTarget = (Player) targetPlayer;
            onlineTarget.sendMessage(ChatColor.GREEN + "你被 \"" + player.getName() + "\" 添加为委托 \"" + commission.getName() + "\" 的合作伙伴！");
            onlineTarget.sendMessage(ChatColor.YELLOW + "委托完成后，你将获得一半的报酬。");
        } else {
            // 目标玩家不在线，添加到消息队列
            plugin.getDataManager().addPlayerMessage(targetPlayer.getName(), 
                "你被 \"" + player.getName() + "\" 添加为委托 \"" + commission.getName() + "\" 的合作伙伴！委托完成后，你将获得一半的报酬。");
        }
        
        return true;
    }
}
