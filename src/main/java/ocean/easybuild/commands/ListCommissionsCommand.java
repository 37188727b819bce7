/*
 * Shows a player a numbered, clickable chat list of commissions. onCommand keeps every commission
 * that is not COMPLETED, plus completed ones this player contracted. For each kept commission it
 * builds a TextComponent whose hover text sums up the name, status, reward, duration, description,
 * contractor and partners, and whose click runs /wtinfo with the commission id. getStatusColor
 * picks one colour that is used for both the list entry and the status line in the hover text.
 */
package ocean.easybuild.commands;

import java.util.List;
import java.util.stream.Collectors;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import ocean.easybuild.EasyBuildPlugin;
import ocean.easybuild.model.Commission;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ListCommissionsCommand implements CommandExecutor {
    private final EasyBuildPlugin plugin;
    
    public ListCommissionsCommand(EasyBuildPlugin plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "此命令只能由玩家执行！");
            return true;
        }
        
        Player player = (Player) sender;
        
        // 获取未完成的委托及该玩家承包并已完成的委托
        List<Commission> commissions = plugin.getDataManager().getAllCommissions().stream().filter(c -> c.getStatus() != Commission.Status.COMPLETED || (c.getStatus() == Commission.Status.COMPLETED && c.getContractor() != null && c.getContractor().equals(player.getName()))).collect(Collectors.toList());
        // If nothing passes the filter, for example when every commission was completed by someone
        // else, only this notice is sent, with no header or footer.
        if (commissions.isEmpty()) {
            player.sendMessage(ChatColor.YELLOW + "当前没有可用的委托。");
            return true;
        }
        
        // 发送委托列表
        player.sendMessage(ChatColor.GOLD + "========== 委托列表 ==========");
        // Numbering counts only the filtered entries and starts at 1, so the number shown for a
        // commission can change when others are hidden.
        int index = 1;
        for (Commission commission : commissions) {
            // 状态颜色
            ChatColor statusColor = getStatusColor(commission.getStatus());
            String statusText = commission.getStatus().getDisplayName();
            
            // 创建可点击的委托名称组件
            TextComponent nameComponent = new TextComponent(index + ". " + commission.getName());
            nameComponent.setColor(statusColor.asBungee());
            
            // 创建悬停文本
            ComponentBuilder hoverBuilder = new ComponentBuilder("委托信息:")
                .color(net.md_5.bungee.api.ChatColor.YELLOW)
                .append("\n名称: " + commission.getName())
                .color(net.md_5.bungee.api.ChatColor.WHITE)
                .append("\n状态: " + statusText)
                .color(statusColor.asBungee())
                .append("\n报酬: " + plugin.getEconomyManager().format(commission.getReward()))
                .color(net.md_5.bungee.api.ChatColor.GREEN)
                .append("\n工期: " + commission.getDuration() + " 天")
                .color(net.md_5.bungee.api.ChatColor.AQUA)
                .append("\n描述: " + commission.getDescription())
                .color(net.md_5.bungee.api.ChatColor.GRAY);
            
            // 添加承包人信息
            if (commission.getContractor() != null) {
                // The stored contractor string is passed to getOfflinePlayer, and the name of the
                // returned player is what appears in the hover text.
                String contractorName = Bukkit.getOfflinePlayer(commission.getContractor()).getName();
                hoverBuilder.append("\n承包人: " + contractorName)
                    .color(net.md_5.bungee.api.ChatColor.LIGHT_PURPLE);
                
                // Partners are listed only when a contractor is set, separated by commas in list
                // order.
                if (!commission.getPartners().isEmpty()) {
                    StringBuilder partners = new StringBuilder();
                    for (int i = 0; i < commission.getPartners().size(); i++) {
                        if (i > 0) partners.append(", ");
                        partners.append(Bukkit.getOfflinePlayer(commission.getPartners().get(i)).getName());
                    }
                    hoverBuilder.append("\n合作伙伴: " + partners)
                        .color(net.md_5.bungee.api.ChatColor.LIGHT_PURPLE);
                }
            }
            
            hoverBuilder.append("\n\n点击查看详细信息")
                .color(net.md_5.bungee.api.ChatColor.YELLOW);
            
            nameComponent.setHoverEvent(new HoverEvent(
                HoverEvent.Action.SHOW_TEXT,
                hoverBuilder.create()
            ));
            
            // 添加点击事件
            nameComponent.setClickEvent(new ClickEvent(
                ClickEvent.Action.RUN_COMMAND,
                "/wtinfo " + commission.getId()
            ));
            
            // spigot().sendMessage sends the component itself, so its hover and click events reach
            // the client, which a plain string message cannot carry.
            player.spigot().sendMessage(nameComponent);
            index++;
        }
        player.sendMessage(ChatColor.GOLD + "============================");
        player.sendMessage(ChatColor.GRAY + "点击委托名称查看详细信息");
        
        return true;
    }
    
    /**
     * Any status other than the three listed falls back to WHITE.
     */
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
