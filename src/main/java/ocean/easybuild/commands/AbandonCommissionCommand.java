package ocean.easybuild.commands;

import java.util.ArrayList;

import ocean.easybuild.EasyBuildPlugin;
import ocean.easybuild.model.Commission;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Lets the contractor give up their in-progress commission so another player can contract it.
 */
public class AbandonCommissionCommand implements CommandExecutor {
    
    private final EasyBuildPlugin plugin;
    
    public AbandonCommissionCommand(EasyBuildPlugin plugin) {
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
        // Takes the first in-progress commission whose contractor matches the sender's name;
        // partners cannot abandon, only the contractor.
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
        
        // 放弃委托
        commission.setContractor(null);
        // Partners are cleared along with the contractor, so a later contractor starts with no
        // partners.
        commission.setPartners(new ArrayList<>());
        commission.setStatus(Commission.Status.UNCONTRACTED);
        // Start time goes back to 0 to match the uncontracted state.
        commission.setStartTime(0L);
        
        // 保存数据
        plugin.getDataManager().updateCommission(commission);
        
        player.sendMessage(ChatColor.YELLOW + "你已放弃委托 \"" + commission.getName() + "\"");
        player.sendMessage(ChatColor.GRAY + "该委托现在可以被其他玩家承包。");
        
        return true;
    }
}
