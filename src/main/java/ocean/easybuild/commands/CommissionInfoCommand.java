package ocean.easybuild.commands;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.TextComponent;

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
 * Shows one commission's details by ID, plus a clickable button that runs the teleport command.
 */
public class CommissionInfoCommand implements CommandExecutor {
    
    private final EasyBuildPlugin plugin;
    
    public CommissionInfoCommand(EasyBuildPlugin plugin) {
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
            player.sendMessage(ChatColor.RED + "用法: /wtinfo <委托ID>");
            return true;
        }
        
        String commissionId = args[0];
        Commission commission = plugin.getDataManager().getCommission(commissionId);
        
        if (commission == null) {
            player.sendMessage(ChatColor.RED + "未找到指定的委托！");
            return true;
        }
        
        // 显示委托详细信息
        player.sendMessage(ChatColor.GOLD + "========== 委托详情 ==========");
        player.sendMessage(ChatColor.YELLOW + "名称: " + ChatColor.WHITE + commission.getName());
        // Colour and display name both come from the status; statuses not listed in getStatusColor
        // show as white.
        player.sendMessage(ChatColor.YELLOW + "状态: " + getStatusColor(commission.getStatus()) + commission.getStatus().getDisplayName());
        player.sendMessage(ChatColor.YELLOW + "报酬: " + ChatColor.GREEN + plugin.getEconomyManager().format(commission.getReward()));
        player.sendMessage(ChatColor.YELLOW + "工期: " + ChatColor.AQUA + commission.getDuration() + " 天");
        
        // 如果委托进行中，显示剩余时间
        if (commission.getStatus() == Commission.Status.IN_PROGRESS) {
            // Shown only for in-progress commissions, whose start time is set.
            int remainingDays = commission.getRemainingDays();
            player.sendMessage(ChatColor.YELLOW + "剩余工期: " + ChatColor.AQUA + remainingDays + " 天");
        }
        
        player.sendMessage(ChatColor.YELLOW + "描述: " + ChatColor.GRAY + commission.getDescription());
        // Assumes both corner positions are set; a null pos1 or pos2 would throw here.
        player.sendMessage(ChatColor.YELLOW + "位置: " + ChatColor.WHITE + 
                "(" + commission.getPos1().getBlockX() + "," + commission.getPos1().getBlockY() + "," + commission.getPos1().getBlockZ() + ") " +
                "到 (" + commission.getPos2().getBlockX() + "," + commission.getPos2().getBlockY() + "," + commission.getPos2().getBlockZ() + ")");
        
        // 显示承包人信息
        if (commission.getContractor() != null) {
            // The contractor is stored as a name string, so the lookup is by name; getName may
            // differ from the stored text.
            OfflinePlayer contractor = Bukkit.getOfflinePlayer(commission.getContractor());
            player.sendMessage(ChatColor.YELLOW + "承包人: " + ChatColor.LIGHT_PURPLE + contractor.getName());
            
            if (!commission.getPartners().isEmpty()) {
                StringBuilder partners = new StringBuilder();
                // Joins partner names with ", ", e.g. two partners give "A, B".
                for (int i = 0; i < commission.getPartners().size(); i++) {
                    if (i > 0) partners.append(", ");
                    OfflinePlayer partner = Bukkit.getOfflinePlayer(commission.getPartners().get(i));
                    partners.append(partner.getName());
                }
                player.sendMessage(ChatColor.YELLOW + "合作伙伴: " + ChatColor.LIGHT_PURPLE + partners);
            }
        }
        
        player.sendMessage(ChatColor.GOLD + "============================");
        
        // 添加传送按钮
        TextComponent teleportButton = new TextComponent("[传送到此处]");
        teleportButton.setColor(net.md_5.bungee.api.ChatColor.GREEN);
        teleportButton.setBold(true);
        teleportButton.setClickEvent(new ClickEvent(
            ClickEvent.Action.RUN_COMMAND,
            "/wttp " + commission.getId()
        ));
        player.spigot().sendMessage(teleportButton);
        
        return true;
    }
    
    private ChatColor getStatusColor(Commission.Status status) {
        switch (status) {
            case UNCONTRACTED:
                return ChatColor.BLUE;
            case IN_PROGRESS:
                return ChatColor.YELLOW;
            case COMPLETED:
                return ChatColor.GREEN;
            default:
                return ChatColor.WHITE;
        }
    }
}
