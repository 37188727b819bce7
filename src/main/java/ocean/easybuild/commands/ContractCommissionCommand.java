/*
 * Lets a player standing inside a commission region take it on as its contractor. onCommand finds
 * the commission from the player's location through the data manager and rejects it unless its
 * status is UNCONTRACTED. It then rejects the player if they already contract any IN_PROGRESS
 * commission. Only after both checks pass does it set the contractor and status, persist them with
 * updateCommission, and print the commission details.
 */
package ocean.easybuild.commands;

import ocean.easybuild.EasyBuildPlugin;
import ocean.easybuild.model.Commission;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ContractCommissionCommand implements CommandExecutor {
    private final EasyBuildPlugin plugin;
    
    public ContractCommissionCommand(EasyBuildPlugin plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Only a player has a location to look up, so any other sender stops here.
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "此命令只能由玩家执行！");
            return true;
        }
        
        Player player = (Player) sender;
        
        // 获取玩家当前位置所在的委托
        Commission commission = plugin.getDataManager().getCommissionAtLocation(player.getLocation());
        if (commission == null) {
            player.sendMessage(ChatColor.RED + "你不在任何委托区域内！");
            return true;
        }
        
        // 检查委托状态
        if (commission.getStatus() != Commission.Status.UNCONTRACTED) {
            if (commission.getStatus() == Commission.Status.IN_PROGRESS) {
                // && binds tighter than ||, so the player counts as a builder if they are the
                // non-null contractor or if their name appears in the partners list.
                if (commission.getContractor() != null && commission.getContractor().equals(player.getName()) || commission.getPartners().contains(player.getName())) {
                    player.sendMessage(ChatColor.YELLOW + "你已经是这个委托的建设者了！");
                } else {
                    player.sendMessage(ChatColor.RED + "这个委托已经被其他人承包了！");
                }
            } else {
                player.sendMessage(ChatColor.RED + "这个委托当前不可承包！");
            }
            return true;
        }
        
        // 检查玩家是否已经承包了其他委托
        for (Commission other : plugin.getDataManager().getAllCommissions()) {
            if (other.getStatus() == Commission.Status.IN_PROGRESS && 
                other.getContractor() != null && 
                other.getContractor().equals(player.getName())) {
                player.sendMessage(ChatColor.RED + "你已经承包了委托 \"" + other.getName() + "\"，请先完成或放弃当前委托！");
                return true;
            }
        }
        
        // 承包委托
        commission.setContractor(player.getName());
        commission.setStatus(Commission.Status.IN_PROGRESS);
        plugin.getDataManager().updateCommission(commission);
        
        // 发送成功消息
        player.sendMessage(ChatColor.GREEN + "成功承包委托 \"" + commission.getName() + "\"！");
        player.sendMessage(ChatColor.YELLOW + "委托描述: " + commission.getDescription());
        player.sendMessage(ChatColor.YELLOW + "委托工期: " + commission.getDuration() + " 天");
        player.sendMessage(ChatColor.YELLOW + "委托报酬: " + plugin.getEconomyManager().format(commission.getReward()));
        player.sendMessage(ChatColor.YELLOW + "使用 /wtwg 完成委托，使用 /fcwt 放弃委托");
        player.sendMessage(ChatColor.YELLOW + "使用 /wtadd <玩家名> 添加合作伙伴（最多1人）");
        
        return true;
    }
}
