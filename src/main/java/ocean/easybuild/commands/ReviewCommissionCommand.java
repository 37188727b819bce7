/*
 * Lets an admin standing in a COMPLETED commission pass or fail it, and then carries out the
 * chosen outcome. onCommand checks the sender, the admin permission and a single y or n argument.
 * It then prints clickable chat buttons that run commands with the commission id appended, and the
 * public methods here take that id. Most of these methods only prompt through InteractiveSession
 * and act in the callback, re-checking the commission first because time passes between prompt and
 * answer. Approval pays out and removes the commission, termination resets it to UNCONTRACTED,
 * extension adds days and returns it to IN_PROGRESS, and the message setters store the text sent
 * to the players.
 */
package ocean.easybuild.commands;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import ocean.easybuild.EasyBuildPlugin;
import ocean.easybuild.model.Commission;
import ocean.easybuild.utils.InteractiveSession;
import ocean.easybuild.utils.LangManager;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Holds only the plugin reference, which gives access to the data, economy and logging services
 * used below.
 */
public class ReviewCommissionCommand implements CommandExecutor {
    private final EasyBuildPlugin plugin;

    public ReviewCommissionCommand(EasyBuildPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Every step runs inside the try, so a runtime failure is logged with its stack trace and
        // the player gets a generic error. true is returned in every case, so Bukkit never prints
        // the command's usage string.
        try {
            if (!(sender instanceof Player)) {
                sender.sendMessage(ChatColor.RED + LangManager.tr("error.player_only"));
                return true;
            }
            Player player = (Player) sender;
            if (!player.hasPermission("easybuild.admin")) {
                player.sendMessage(ChatColor.RED + LangManager.tr("error.no_permission"));
                return true;
            }
            if (args.length != 1) {
                player.sendMessage(ChatColor.RED + LangManager.tr("usage.yswt"));
                return true;
            }
            // Lower-casing also accepts Y and N; any other argument, including "yes", is refused.
            String decision = args[0].toLowerCase();
            if (!decision.equals("y") && !decision.equals("n")) {
                player.sendMessage(ChatColor.RED + LangManager.tr("error.invalid_input_yn"));
                return true;
            }
            // The commission under review is found from the admin's position here, while the
            // follow-up buttons identify it by id.
            Commission commission = plugin.getDataManager().getCommissionAtLocation(player.getLocation());
            if (commission == null) {
                player.sendMessage(ChatColor.RED + LangManager.tr("error.not_in_commission_region"));
                return true;
            }
            // 仅当委托完工时允许进行验收
            if (commission.getStatus() != Commission.Status.COMPLETED) {
                // Only COMPLETED commissions can be reviewed; the same rule is enforced again in
                // getCommissionUnderReview when a button is clicked.
                player.sendMessage(ChatColor.RED + LangManager.tr("error.not_review_status"));
                return true;
            }
            if (decision.equals("y")) {
                handleApproval(player, commission);
            } else {
                handleRejection(player, commission);
            }
        } catch (Exception e) {
            plugin.getLogger().severe("执行审核命令时发生错误: " + e.getMessage());
            e.printStackTrace();
            if (sender instanceof Player) {
                sender.sendMessage(ChatColor.RED + "命令执行时发生内部错误，请联系管理员！");
            }
        }
        return true;
    }

    /**
     * Nothing changes here: three buttons are sent, and each click runs a slash command with the
     * id appended, for example "/confirm_review " followed by the id.
     */
    private void handleApproval(Player player, Commission commission) {
        TextComponent confirmButton = new TextComponent(ChatColor.GREEN + LangManager.tr("review.approved.button.confirm"));
        confirmButton.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/confirm_review " + commission.getId()));
        confirmButton.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                new ComponentBuilder(LangManager.tr("review.approved.button.confirm_hover")).create()));
        TextComponent modifyButton = new TextComponent(ChatColor.YELLOW + LangManager.tr("review.approved.button.modify"));
        modifyButton.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/modify_reward " + commission.getId()));
        modifyButton.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                new ComponentBuilder(LangManager.tr("review.approved.button.modify_hover")).create()));
        TextComponent setMsgButton = new TextComponent(ChatColor.AQUA + LangManager.tr("review.approved.button.setmsg"));
        setMsgButton.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/set_approval_message " + commission.getId()));
        setMsgButton.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                new ComponentBuilder(LangManager.tr("review.approved.button.setmsg_hover")).create()));
        player.sendMessage(ChatColor.GREEN + LangManager.tr("review.approved.title"));
        // spigot().sendMessage is used because only components can carry the click and hover
        // events; the plain spaces keep the buttons apart.
        player.spigot().sendMessage(new BaseComponent[]{confirmButton, new TextComponent(" "), modifyButton, new TextComponent(" "), setMsgButton});
    }

    /**
     * Mirrors handleApproval with terminate, extend and set-message buttons, again changing
     * nothing until one is clicked.
     */
    private void handleRejection(Player player, Commission commission) {
        TextComponent terminateButton = new TextComponent(ChatColor.RED + LangManager.tr("review.rejected.button.terminate"));
        terminateButton.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/terminate_commission " + commission.getId()));
        terminateButton.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                new ComponentBuilder(LangManager.tr("review.rejected.button.terminate_hover")).create()));
        TextComponent extendButton = new TextComponent(ChatColor.GOLD + LangManager.tr("review.rejected.button.extend"));
        extendButton.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/extend_commission " + commission.getId()));
        extendButton.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                new ComponentBuilder(LangManager.tr("review.rejected.button.extend_hover")).create()));
        TextComponent setMsgButton = new TextComponent(ChatColor.AQUA + LangManager.tr("review.rejected.button.setmsg"));
        setMsgButton.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/set_rejection_message " + commission.getId()));
        setMsgButton.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                new ComponentBuilder(LangManager.tr("review.rejected.button.setmsg_hover")).create()));
        player.sendMessage(ChatColor.RED + LangManager.tr("review.rejected.title"));
        player.spigot().sendMessage(new BaseComponent[]{terminateButton, new TextComponent(" "), extendButton, new TextComponent(" "), setMsgButton});
    }

    /**
     * Looks the commission up by id and returns it only while it is still awaiting review. A button
     * can be clicked, and a chat answer typed, after the commission was paid, terminated or extended.
     */
    private Commission getCommissionUnderReview(Player player, String commissionId) {
        Commission commission = plugin.getDataManager().getCommission(commissionId);
        // A missing commission is reported and falls through to return null, so callers need only
        // one null check for both failures.
        if (commission == null) {
            player.sendMessage(ChatColor.RED + "委托不存在！");
        } else if (commission.getStatus() != Commission.Status.COMPLETED) {
            player.sendMessage(ChatColor.RED + LangManager.tr("error.not_review_status"));
            return null;
        }
        return commission;
    }

    public void confirmReview(Player player, String commissionId) {
        Commission commission = getCommissionUnderReview(player, commissionId);
        if (commission == null) {
            return;
        }
        // The reward is split equally between the contractor and every partner. For example, 300
        // with two partners deposits 100 to each of three players, and with no partners the
        // contractor gets all of it.
        double reward = commission.getReward();
        if (commission.getPartners().size() > 0) {
            reward /= (commission.getPartners().size() + 1);
        }
        plugin.getEconomyManager().deposit(commission.getContractor(), reward);
        for (String partner : commission.getPartners()) {
            plugin.getEconomyManager().deposit(partner, reward);
        }
        String message = commission.getApprovalMessage();
        // The same approval message is queued under each payee's name.
        plugin.getDataManager().addPlayerMessage(commission.getContractor(), message);
        for (String partner : commission.getPartners()) {
            plugin.getDataManager().addPlayerMessage(partner, message);
        }
        // Removal comes last, after payments and messages; afterwards the same buttons find no
        // commission and stop in getCommissionUnderReview.
        plugin.getDataManager().removeCommission(commissionId);
        player.sendMessage(ChatColor.GREEN + LangManager.tr("confirm.complete.normal", message));
    }

    /**
     * Pays out like confirmReview, but with an amount typed by the admin; the stored reward is
     * never overwritten.
     */
    public void modifyReward(Player player, String commissionId) {
        Commission commission = getCommissionUnderReview(player, commissionId);
        if (commission == null) {
            return;
        }
        player.sendMessage(ChatColor.YELLOW + "请输入希望修改的金额（原本奖金: " + commission.getReward() + ")：");
        InteractiveSession.startSession(player, InteractiveSession.SessionType.MODIFY_REWARD, input -> {
            try {
                // The status is checked again inside the callback because the commission may have
                // been settled or reset while the prompt was waiting.
                if (getCommissionUnderReview(player, commissionId) == null) {
                    return;
                }
                // Non-numeric input lands in the catch below. Zero passes the check and results in
                // deposits of zero.
                double newReward = Double.parseDouble(input);
                if (newReward < 0) {
                    player.sendMessage(ChatColor.RED + LangManager.tr("error.negative_reward"));
                    return;
                }
                double reward = newReward;
                // Split the same way as in confirmReview, for example 90 with two partners gives
                // 30 to each of three players.
                if (commission.getPartners().size() > 0) {
                    reward /= (commission.getPartners().size() + 1);
                }
                plugin.getEconomyManager().deposit(commission.getContractor(), reward);
                for (String partner : commission.getPartners()) {
                    plugin.getEconomyManager().deposit(partner, reward);
                }
                String message = commission.getApprovalMessage();
                plugin.getDataManager().addPlayerMessage(commission.getContractor(), message);
                for (String partner : commission.getPartners()) {
                    plugin.getDataManager().addPlayerMessage(partner, message);
                }
                plugin.getDataManager().removeCommission(commissionId);
                player.sendMessage(ChatColor.GREEN + LangManager.tr("confirm.complete.modified", message));
            } catch (NumberFormatException e) {
                player.sendMessage(ChatColor.RED + LangManager.tr("error.invalid_number"));
            }
        }, commissionId);
    }

    /**
     * Asks for a reason and, in the callback, notifies the team and resets the commission so it is
     * no longer assigned.
     */
    public void terminateCommission(Player player, String commissionId) {
        Commission commission = getCommissionUnderReview(player, commissionId);
        if (commission == null) {
            return;
        }
        player.sendMessage(ChatColor.YELLOW + LangManager.tr("terminate.prompt.reason"));
        InteractiveSession.startSession(player, InteractiveSession.SessionType.TERMINATION_REASON, reason -> {
            if (getCommissionUnderReview(player, commissionId) == null) {
                return;
            }
            String base = commission.getRejectionMessage();
            // The typed reason is appended to the stored rejection message, and the text is sent
            // to the contractor and every partner.
            String message = base + " 原因：" + reason;
            plugin.getDataManager().addPlayerMessage(commission.getContractor(), message);
            for (String partner : commission.getPartners()) {
                plugin.getDataManager().addPlayerMessage(partner, message);
            }
            // The notifications above must come first, because these lines null the contractor and
            // empty the partner list. The commission is left UNCONTRACTED with a start time of
            // zero.
            commission.setStatus(Commission.Status.UNCONTRACTED);
            commission.setContractor(null);
            commission.getPartners().clear();
            commission.setStartTime(0L);
            plugin.getDataManager().updateCommission(commission);
            // The confirmation shows only the stored rejection message, not the typed reason.
            player.sendMessage(ChatColor.GREEN + LangManager.tr("terminate.done", base));
        }, commissionId);
    }

    /**
     * Two prompts are chained: the reason's callback starts a second session for the number of
     * days, and nothing changes until the days have been parsed.
     */
    public void extendCommission(Player player, String commissionId) {
        Commission commission = getCommissionUnderReview(player, commissionId);
        if (commission == null) {
            return;
        }
        player.sendMessage(ChatColor.YELLOW + LangManager.tr("extend.prompt.reason"));
        InteractiveSession.startSession(player, InteractiveSession.SessionType.EXTENSION_REASON, reason -> {
            player.sendMessage(ChatColor.YELLOW + LangManager.tr("extend.prompt.days"));
            InteractiveSession.startSession(player, InteractiveSession.SessionType.EXTENSION_DAYS, daysInput -> {
                try {
                    // The status is checked only in the inner callback, just before the commission
                    // is modified.
                    if (getCommissionUnderReview(player, commissionId) == null) {
                        return;
                    }
                    int days = Integer.parseInt(daysInput);
                    // Zero and negative values are refused. A valid value is added to getDuration
                    // unchanged, for example a duration of 7 plus 3 gives 10.
                    if (days <= 0) {
                        player.sendMessage(ChatColor.RED + LangManager.tr("error.invalid_days"));
                        return;
                    }
                    commission.setDuration(commission.getDuration() + days);
                    // IN_PROGRESS takes the commission out of review, so getCommissionUnderReview
                    // refuses any further clicks on the old buttons.
                    commission.setStatus(Commission.Status.IN_PROGRESS);
                    plugin.getDataManager().updateCommission(commission);
                    String base = commission.getRejectionMessage();
                    String message = base + " 建议：" + reason + " 延长天数：" + days;
                    plugin.getDataManager().addPlayerMessage(commission.getContractor(), message);
                    for (String partner : commission.getPartners()) {
                        plugin.getDataManager().addPlayerMessage(partner, message);
                    }
                    player.sendMessage(ChatColor.GREEN + LangManager.tr("extend.done", days, base));
                } catch (NumberFormatException e) {
                    player.sendMessage(ChatColor.RED + LangManager.tr("error.invalid_days"));
                }
            }, commissionId);
        }, commissionId);
    }

    /**
     * Unlike the other actions, no status check is made, so the message can be changed whatever
     * the commission's status, as long as it exists.
     */
    public void setApprovalMessage(Player player, String commissionId) {
        Commission commission = plugin.getDataManager().getCommission(commissionId);
        if (commission == null) {
            player.sendMessage(ChatColor.RED + "委托不存在！");
            return;
        }
        player.sendMessage(ChatColor.YELLOW + LangManager.tr("prompt.enter_approval_msg"));
        InteractiveSession.startSession(player, InteractiveSession.SessionType.APPROVAL_MESSAGE, input -> {
            if (plugin.getDataManager().getCommission(commissionId) == null) {
                player.sendMessage(ChatColor.RED + "委托不存在！");
                return;
            }
            String defaultMsg = LangManager.tr("approval_msg.default");
            // Null or blank input falls back to the translated default text; otherwise the input
            // is stored with surrounding whitespace trimmed.
            String msg = (input == null) ? defaultMsg : input.trim();
            if (msg.isEmpty()) {
                msg = defaultMsg;
            }
            commission.setApprovalMessage(msg);
            plugin.getDataManager().updateCommission(commission);
            player.sendMessage(ChatColor.GREEN + "已设置验收成功显示语句为：" + msg);
            // After saving, the approval buttons are sent again so the admin can go on to confirm
            // or modify the reward.
            handleApproval(player, commission);
        }, commissionId);
    }

    /**
     * Rejection counterpart of setApprovalMessage, storing the text that termination and extension
     * messages start with.
     */
    public void setRejectionMessage(Player player, String commissionId) {
        Commission commission = plugin.getDataManager().getCommission(commissionId);
        if (commission == null) {
            player.sendMessage(ChatColor.RED + "委托不存在！");
            return;
        }
        player.sendMessage(ChatColor.YELLOW + LangManager.tr("prompt.enter_rejection_msg"));
        InteractiveSession.startSession(player, InteractiveSession.SessionType.REJECTION_MESSAGE, input -> {
            if (plugin.getDataManager().getCommission(commissionId) == null) {
                player.sendMessage(ChatColor.RED + "委托不存在！");
                return;
            }
            String defaultMsg = LangManager.tr("rejection_msg.default");
            String msg = (input == null) ? defaultMsg : input.trim();
            if (msg.isEmpty()) {
                msg = defaultMsg;
            }
            commission.setRejectionMessage(msg);
            plugin.getDataManager().updateCommission(commission);
            player.sendMessage(ChatColor.GREEN + "已设置验收未通过显示语句为：" + msg);
            // The rejection buttons are sent again so the admin can go on to terminate or extend
            // with the new text.
            handleRejection(player, commission);
        }, commissionId);
    }
}
