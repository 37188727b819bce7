/*
 * Admin-only command that deletes one commission by its exact name: it resolves the name through
 * getCommissionByName, then removes the record by its id through the data manager.
 */
package ocean.easybuild.commands;

import ocean.easybuild.EasyBuildPlugin;
import ocean.easybuild.model.Commission;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class DeleteCommissionCommand implements CommandExecutor {
    private final EasyBuildPlugin plugin;

    public DeleteCommissionCommand(EasyBuildPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "此命令只能由玩家执行！");
            return true;
        }

        Player player = (Player) sender;

        if (!player.hasPermission("easybuild.admin")) {
            player.sendMessage("§c您没有权限使用此命令！");
            return true;
        }

        // Exactly one argument is accepted, so the name must be a single word, matching how
        // CreateCommissionCommand reads the name from one argument.
        if (args.length != 1) {
            player.sendMessage("§c用法: /wtdel <委托名字>");
            return true;
        }

        String commissionName = args[0];
        Commission commission = plugin.getDataManager().getCommissionByName(commissionName);
        
        if (commission == null) {
            player.sendMessage("§c找不到名为 '" + commissionName + "' 的委托！");
            return true;
        }

        // Removal is keyed by id; the lookup above only turns the typed name into that id.
        plugin.getDataManager().removeCommission(commission.getId());
        player.sendMessage("§a已删除委托：" + commissionName);
        return true;
    }
}
