/*
 * Admin command that builds a commission from at least six arguments: two comma-separated corner
 * coordinates, a name, a duration in days, a reward, and a description made of all remaining
 * words. onCommand parses and validates each part, rejects duplicate names, and uses
 * isRegionOverlapping to reject regions that overlap an existing commission. It then creates the
 * Commission with a random UUID id and hands it to the data manager. A malformed number raises
 * NumberFormatException in a parse call and is reported by the shared catch block, while any other
 * exception is logged as an internal error.
 */
package ocean.easybuild.commands;

import java.util.UUID;

import ocean.easybuild.EasyBuildPlugin;
import ocean.easybuild.model.Commission;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class CreateCommissionCommand implements CommandExecutor {
    private final EasyBuildPlugin plugin;
    
    public CreateCommissionCommand(EasyBuildPlugin plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The whole body is wrapped so that a parse failure anywhere below reaches the catch
        // clauses and is not passed on to Bukkit.
        try {
            if (!(sender instanceof Player)) {
                sender.sendMessage(ChatColor.RED + "此命令只能由玩家执行！");
                return true;
            }
            
            Player player = (Player) sender;
            if (!player.hasPermission("easybuild.admin")) {
                player.sendMessage(ChatColor.RED + "你没有权限使用此命令！");
                return true;
            }
            
            // The description starts at index 5, so six arguments is the minimum; with fewer, the
            // usage line and an example are printed.
            if (args.length < 6) {
                player.sendMessage(ChatColor.RED + "用法: /wtcj <x1,y1,z1> <x2,y2,z2> <委托名称> <委托工期> <委托报酬> <委托描述>");
                player.sendMessage(ChatColor.YELLOW + "示例: /wtcj 100,64,200 150,100,250 小店建设 7 1000 请建造一个小商店");
                return true;
            }
            
            // 解析位置1
            String[] pos1Parts = args[0].split(",");
            if (pos1Parts.length != 3) {
                player.sendMessage(ChatColor.RED + "位置1格式错误！应为: x,y,z");
                return true;
            }
            // Both corners take the player's current world, so a commission is always created in
            // the world the admin is standing in.
            Location pos1 = new Location(player.getWorld(), 
                Double.parseDouble(pos1Parts[0]),
                Double.parseDouble(pos1Parts[1]),
                Double.parseDouble(pos1Parts[2]));
                
            // 解析位置2
            String[] pos2Parts = args[1].split(",");
            if (pos2Parts.length != 3) {
                player.sendMessage(ChatColor.RED + "位置2格式错误！应为: x,y,z");
                return true;
            }
            Location pos2 = new Location(player.getWorld(),
                Double.parseDouble(pos2Parts[0]),
                Double.parseDouble(pos2Parts[1]),
                Double.parseDouble(pos2Parts[2]));
            
            // 解析委托信息
            String name = args[2];
            int duration = Integer.parseInt(args[3]);
            double reward = Double.parseDouble(args[4]);
            
            // 构建委托描述
            StringBuilder descriptionBuilder = new StringBuilder();
            // Joins args[5] onward with single spaces, so extra words are put back together in
            // order. With the example input, only "请建造一个小商店" becomes the description.
            for (int i = 5; i < args.length; i++) {
                if (i > 5) descriptionBuilder.append(" ");
                descriptionBuilder.append(args[i]);
            }
            String description = descriptionBuilder.toString();
            
            // 检查数值是否有效
            if (duration <= 0) {
                player.sendMessage(ChatColor.RED + "委托工期必须大于0天！");
                return true;
            }
            if (reward <= 0) {
                player.sendMessage(ChatColor.RED + "委托报酬必须大于0！");
                return true;
            }
            
            // 检查是否有重名委托
            for (Commission existing : plugin.getDataManager().getAllCommissions()) {
                if (existing.getName().equals(name)) {
                    player.sendMessage(ChatColor.RED + "已存在名为 \"" + name + "\" 的委托！");
                    return true;
                }
            }
            
            // 检查区域是否与已有委托重叠
            if (isRegionOverlapping(pos1, pos2)) {
                player.sendMessage(ChatColor.RED + "该区域与已有委托区域重叠！");
                return true;
            }
            
            // 创建委托
            Commission commission = new Commission(
                UUID.randomUUID().toString(),
                name,
                description,
                pos1,
                pos2,
                duration,
                reward
            );
            
            // 添加到数据管理器
            plugin.getDataManager().addCommission(commission);
            
            player.sendMessage(ChatColor.GREEN + "委托 \"" + name + "\" 创建成功！");
            player.sendMessage(ChatColor.YELLOW + "位置: " + formatLocation(pos1) + " 到 " + formatLocation(pos2));
            player.sendMessage(ChatColor.YELLOW + "工期: " + duration + " 天");
            player.sendMessage(ChatColor.YELLOW + "报酬: " + plugin.getEconomyManager().format(reward));
            return true;
        } catch (NumberFormatException e) {
            if (sender instanceof Player) {
                sender.sendMessage(ChatColor.RED + "数字格式错误！请检查坐标、工期和报酬是否为有效数字。");
            }
        } catch (Exception e) {
            plugin.getLogger().severe("创建委托时发生错误: " + e.getMessage());
            e.printStackTrace();
            if (sender instanceof Player) {
                sender.sendMessage(ChatColor.RED + "创建委托时发生内部错误，请联系管理员！");
            }
        }
        // Reached only after a caught exception; returning true keeps Bukkit from printing the
        // command's usage text.
        return true;
    }
    
    /**
     * Tests the new rectangle against every existing commission in the same world using only X and
     * Z, so regions at different heights over the same ground still count as overlapping. min and
     * max normalise each pair of corners, so the order in which corners are given does not matter.
     */
    private boolean isRegionOverlapping(Location pos1, Location pos2) {
        double minX1 = Math.min(pos1.getX(), pos2.getX());
        double maxX1 = Math.max(pos1.getX(), pos2.getX());
        double minZ1 = Math.min(pos1.getZ(), pos2.getZ());
        double maxZ1 = Math.max(pos1.getZ(), pos2.getZ());
        
        for (Commission existing : plugin.getDataManager().getAllCommissions()) {
            // Commissions in other worlds never conflict; pos1's world stands for the new region
            // because both corners were built in the same world.
            if (!pos1.getWorld().equals(existing.getPos1().getWorld())) continue;
            
            double minX2 = Math.min(existing.getPos1().getX(), existing.getPos2().getX());
            double maxX2 = Math.max(existing.getPos1().getX(), existing.getPos2().getX());
            double minZ2 = Math.min(existing.getPos1().getZ(), existing.getPos2().getZ());
            double maxZ2 = Math.max(existing.getPos1().getZ(), existing.getPos2().getZ());
            
            // 检查X轴和Z轴是否重叠
            if (!(maxX1 < minX2 || minX1 > maxX2 || maxZ1 < minZ2 || minZ1 > maxZ2)) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Uses block coordinates, which are floored, so an X of 100.7 is shown as 100.
     */
    private String formatLocation(Location loc) {
        return "(" + loc.getBlockX() + "," + loc.getBlockY() + "," + loc.getBlockZ() + ")";
    }
}
