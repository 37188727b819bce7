/*
 * Handles an admin-only command that opens a chat-driven management menu for one commission chosen
 * by its exact name. onCommand checks the sender type, the easybuild.admin permission and the
 * argument count, then finds the commission. showOptionsMenu prints a numbered menu and registers
 * a callback with InteractiveSession that carries the commission ID. That callback branches to
 * showStatusMenu or extendDuration, and each of those starts another session whose callback
 * changes the same Commission object and saves it with updateCommission. Every branch of onCommand
 * returns true, so Bukkit never prints its own usage text.
 */
package ocean.easybuild.commands;

import ocean.easybuild.EasyBuildPlugin;
import ocean.easybuild.model.Commission;
import ocean.easybuild.utils.InteractiveSession;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class SetCommissionCommand implements CommandExecutor {
    private final EasyBuildPlugin plugin;

    public SetCommissionCommand(EasyBuildPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage("§c此命令只能由玩家执行！");
            return true;
        }

        Player player = (Player) sender;
        if (!player.hasPermission("easybuild.admin")) {
            player.sendMessage("§c您没有权限使用此命令！");
            return true;
        }

        // Exactly one argument is accepted, so a name containing spaces can never be matched; zero
        // or two words show the usage line.
        if (args.length != 1) {
            player.sendMessage("§c用法: /wtset <委托名称>");
            return true;
        }

        String commissionName = args[0];
        Commission commission = null;
        // This is a linear, case-sensitive scan, and if several commissions share a name, the
        // first in the collection's iteration order is the one managed.
        for (Commission c : plugin.getDataManager().getAllCommissions()) {
            if (c.getName().equals(commissionName)) {
                commission = c;
                break;
            }
        }

        if (commission == null) {
            player.sendMessage("§c找不到名为 '" + commissionName + "' 的委托！");
            return true;
        }

        showOptionsMenu(player, commission);
        return true;
    }

    private void showOptionsMenu(Player player, Commission commission) {
        player.sendMessage("§e=== 委托管理: " + commission.getName() + " ===");
        player.sendMessage("§a1. 修改状态");
        player.sendMessage("§b2. 延长工期");
        player.sendMessage("§c0. 退出");
        player.sendMessage("§e请输入选项编号：");

        // The player's next chat line is the answer. This top-level menu reuses the SET_STATUS
        // session type.
        InteractiveSession.startSession(player, InteractiveSession.SessionType.SET_STATUS,
            (String input) -> {
                try {
                    // Text such as "abc" or "1.5" throws here and lands in the catch, while
                    // numbers outside 0–2 reach the default branch; neither case starts a new menu
                    // here.
                    int option = Integer.parseInt(input);
                    switch (option) {
                        case 0:
                            player.sendMessage("§a已退出委托管理。");
                            break;

                        case 1:
                            showStatusMenu(player, commission);
                            break;

                        case 2:
                            extendDuration(player, commission);
                            break;

                        default:
                            player.sendMessage("§c无效的选项！");
                    }
                } catch (NumberFormatException e) {
                    player.sendMessage("§c请输入有效的数字！");
                }
            }, commission.getId());
    }

    private void showStatusMenu(Player player, Commission commission) {
        player.sendMessage("§e=== 修改委托状态 ===");
        player.sendMessage("§b1. 未承包");
        player.sendMessage("§e2. 建设中");
        player.sendMessage("§a3. 已完工");
        player.sendMessage("§c0. 退出");
        player.sendMessage("§e请输入状态编号：");

        InteractiveSession.startSession(player, InteractiveSession.SessionType.SET_STATUS,
            (String input) -> {
                try {
                    int statusOption = Integer.parseInt(input);
                    Commission.Status newStatus = null;

                    switch (statusOption) {
                        case 0:
                            player.sendMessage("§a已退出状态修改。");
                            return;
                        // Going back to uncontracted removes the contractor, clears the partner
                        // list in place and zeroes the start time before the status is set.
                        case 1:
                            newStatus = Commission.Status.UNCONTRACTED;
                            // 重置承包者相关信息
                            commission.setContractor(null);
                            commission.getPartners().clear();
                            commission.setStartTime(0L);
                            break;
                        // Options 2 and 3 change only the status and keep the contractor, partners
                        // and start time as they are.
                        case 2:
                            newStatus = Commission.Status.IN_PROGRESS;
                            break;
                        case 3:
                            newStatus = Commission.Status.COMPLETED;
                            break;
                        default:
                            player.sendMessage("§c无效的状态编号！");
                            return;
                    }

                    // 更新委托状态
                    commission.setStatus(newStatus);
                    // The save comes after both the status change and any option-1 reset, so they
                    // are stored together. newStatus is non-null here because option 0 and invalid
                    // numbers return earlier.
                    plugin.getDataManager().updateCommission(commission);
                    
                    // 通知玩家
                    String statusName = getStatusName(newStatus);
                    player.sendMessage("§a委托 '" + commission.getName() + "' 的状态已修改为: " + statusName);

                } catch (NumberFormatException e) {
                    player.sendMessage("§c请输入有效的数字！");
                }
            }, commission.getId());
    }

    private void extendDuration(Player player, Commission commission) {
        player.sendMessage("§e请输入要延长的天数：");
        
        InteractiveSession.startSession(player, InteractiveSession.SessionType.EXTENSION_DAYS,
            (String input) -> {
                try {
                    // Only a positive whole number is accepted: "3" on a seven-day commission
                    // gives 7 + 3 = 10 days, "0" or "-2" is refused below, and "2.5" reaches the
                    // catch.
                    int days = Integer.parseInt(input);
                    if (days <= 0) {
                        player.sendMessage("§c延长天数必须大于0！");
                        return;
                    }

                    // 更新委托工期
                    commission.setDuration(commission.getDuration() + days);
                    // The new total is saved first, then read back from the commission for the
                    // second message.
                    plugin.getDataManager().updateCommission(commission);

                    // 通知玩家
                    player.sendMessage("§a委托 '" + commission.getName() + "' 的工期已延长 " + days + " 天。");
                    player.sendMessage("§a新的工期为: " + commission.getDuration() + " 天");

                } catch (NumberFormatException e) {
                    player.sendMessage("§c请输入有效的天数！");
                }
            }, commission.getId());
    }

    /**
     * The default branch labels any enum constant not listed above.
     */
    private String getStatusName(Commission.Status status) {
        switch (status) {
            case UNCONTRACTED:
                return "§b未承包";
            case IN_PROGRESS:
                return "§e建设中";
            case COMPLETED:
                return "§a已完工";
            default:
                return "§7未知";
        }
    }
}
