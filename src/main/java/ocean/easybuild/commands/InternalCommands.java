/*
 * Routes six admin-only commands to the matching methods of one ReviewCommissionCommand built in
 * the constructor. onCommand checks that the sender is a player with easybuild.admin, then
 * switches on the registered command name. Each listed case requires exactly one argument and
 * passes the player and that argument on. Messages come from LangManager.tr keys, and any
 * exception thrown by a handler is logged and reported to the player as an internal error.
 */
package ocean.easybuild.commands;

import ocean.easybuild.EasyBuildPlugin;
import ocean.easybuild.utils.LangManager;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class InternalCommands implements CommandExecutor {
    private final EasyBuildPlugin plugin;
    /**
     * A single instance is built once and shared by every dispatched call, so any state it holds
     * lasts from one command to the next.
     */
    private final ReviewCommissionCommand reviewCommand;
    
    public InternalCommands(EasyBuildPlugin plugin) {
        this.plugin = plugin;
        this.reviewCommand = new ReviewCommissionCommand(plugin);
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        try {
            // Non-player senders are dropped without any message, unlike the other commands in
            // this package.
            if (!(sender instanceof Player)) {
                return true;
            }
            
            Player player = (Player) sender;
            if (!player.hasPermission("easybuild.admin")) {
                player.sendMessage("§c" + LangManager.tr("error.no_permission"));
                return true;
            }
            
            // command.getName() is the registered name, not the typed label, so an alias reaches
            // the same case. Every case rejects argument counts other than one; for example, two
            // words get error.bad_args.
            switch (command.getName()) {
                case "confirm_review":
                    if (args.length != 1) {
                        player.sendMessage("§c" + LangManager.tr("error.bad_args"));
                        return true;
                    }
                    reviewCommand.confirmReview(player, args[0]);
                    break;
                case "modify_reward":
                    if (args.length != 1) {
                        player.sendMessage("§c" + LangManager.tr("error.bad_args"));
                        return true;
                    }
                    reviewCommand.modifyReward(player, args[0]);
                    break;
                case "terminate_commission":
                    if (args.length != 1) {
                        player.sendMessage("§c" + LangManager.tr("error.bad_args"));
                        return true;
                    }
                    reviewCommand.terminateCommission(player, args[0]);
                    break;
                case "extend_commission":
                    if (args.length != 1) {
                        player.sendMessage("§c" + LangManager.tr("error.bad_args"));
                        return true;
                    }
                    reviewCommand.extendCommission(player, args[0]);
                    break;
                case "set_approval_message":
                    if (args.length != 1) {
                        player.sendMessage("§c" + LangManager.tr("error.bad_args"));
                        return true;
                    }
                    reviewCommand.setApprovalMessage(player, args[0]);
                    break;
                case "set_rejection_message":
                    if (args.length != 1) {
                        player.sendMessage("§c" + LangManager.tr("error.bad_args"));
                        return true;
                    }
                    reviewCommand.setRejectionMessage(player, args[0]);
                    break;
                // Reached only for a command registered to this executor under a name not listed
                // above.
                default:
                    player.sendMessage("§c" + LangManager.tr("error.unknown_internal_command"));
            }
        } catch (Exception e) {
            plugin.getLogger().severe("执行内部命令时发生错误: " + e.getMessage());
            e.printStackTrace();
            if (sender instanceof Player) {
                sender.sendMessage("§c命令执行时发生内部错误，请联系管理员！");
            }
        }
        // Returns true in every path, including after an error, so Bukkit never prints a usage
        // message.
        return true;
    }
}
