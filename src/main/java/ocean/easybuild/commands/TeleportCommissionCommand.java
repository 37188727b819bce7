/*
 * Teleports a player to a standing spot above the middle of a commission's area, looked up by the
 * ID in the first argument; any further arguments are ignored. It averages the two corner X and Z
 * values and snaps to the centre of that block column. It starts one block above the highest block
 * there and climbs while the feet or head block is solid.
 */
package ocean.easybuild.commands;

import ocean.easybuild.EasyBuildPlugin;
import ocean.easybuild.model.Commission;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class TeleportCommissionCommand implements CommandExecutor {
    private final EasyBuildPlugin plugin;

    public TeleportCommissionCommand(EasyBuildPlugin plugin) {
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
            player.sendMessage(ChatColor.RED + "用法: /wttp <委托ID>");
            return true;
        }

        String commissionId = args[0];
        Commission commission = plugin.getDataManager().getCommission(commissionId);

        if (commission == null) {
            player.sendMessage(ChatColor.RED + "未找到指定的委托！");
            return true;
        }

        // 计算委托区域的中心点
        Location pos1 = commission.getPos1();
        Location pos2 = commission.getPos2();

        // 计算中心点坐标
        double centerX = (pos1.getX() + pos2.getX()) / 2;
        double centerZ = (pos1.getZ() + pos2.getZ()) / 2;

        // 获取该位置的最高方块位置
        int highestY = pos1.getWorld().getHighestBlockYAt((int) Math.floor(centerX), (int) Math.floor(centerZ));
        
        // 创建传送位置，Y轴在最高点上方1格
        double centerY = highestY + 1;
        
        Location teleportLocation = new Location(
            pos1.getWorld(),
            Math.floor(centerX) + 0.5,  // 在方块中心
            centerY,
            Math.floor(centerZ) + 0.5   // 在方块中心
        );

        // 确保传送位置是安全的（不会卡在方块里）
        while (teleportLocation.getBlock().getType().isSolid() || 
               teleportLocation.clone().add(0, 1, 0).getBlock().getType().isSolid()) {
            // The position rises one block per pass. Once Y passes 320 the climb stops and Y is
            // set to two above that column's highest block instead.
            teleportLocation.add(0, 1, 0);
            if (teleportLocation.getY() > 320) { // 防止无限循环
                teleportLocation.setY(pos1.getWorld().getHighestBlockYAt(teleportLocation) + 2);
                break;
            }
        }

        // 传送玩家
        player.teleport(teleportLocation);
        player.sendMessage(ChatColor.GREEN + "已传送到委托 \"" + commission.getName() + "\" 的位置！");

        return true;
    }
}
