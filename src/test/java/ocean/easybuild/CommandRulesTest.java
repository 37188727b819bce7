/*
 * Plays lines on the console server through Game and checks the refusals the plugin gives: to the
 * console, to players without op, to missing or bad arguments, to unknown ids and names, and to
 * players in the wrong place or status. It also checks the partner limit, answers typed in chat,
 * who sees completed work, settings kept across a restart and menu sessions that have run out.
 * Most tests start from Game.withCommission, where 小店 covers blocks 0 to 10 around the spawn, with
 * Admin as op and Bob online.
 */
package ocean.easybuild;

import static ocean.easybuild.Game.assertHas;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Path;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The refusals and rules that the commands, menus and saved data rest on. */
class CommandRulesTest {
    /**
     * Each test gets its own plugins folder, so data saved by one test never reaches another.
     */
    @TempDir
    Path dir;

    @Test
    void consoleIsRefusedByPlayerCommands() throws Exception {
        Game game = new Game(dir);
        // All twelve player commands are sent by the console; out is cleared first so each check
        // sees only that command's output.
        for (String command : "wtcj yswt wtset wtdel cbwt wtwg fcwt wt wtadd wtinfo wttp wtqx".split(" ")) {
            game.out.clear();
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command);
            assertHas(String.join("\n", game.out), "[Console] 此命令只能由玩家执行！");
        }
    }

    @Test
    void adminCommandsNeedPermission() throws Exception {
        Game game = Game.withCommission(dir);
        String id = game.id();
        // Both wordings of the refusal are expected somewhere in Bob's output.
        assertHas(game.play("Bob /wtcj 20,64,20 30,64,30 别处 7 100 x", "Bob /yswt y", "Bob /wtset 小店",
                "Bob /wtdel 小店", "Bob /confirm_review " + id), "[Bob] 你没有权限使用此命令！", "[Bob] 您没有权限使用此命令！");
        // Bob's refused /wtdel leaves 小店 in the list.
        assertHas(game.play("Bob /wt"), "1. 小店");
    }

    @Test
    void usageAndUnknownTargets() throws Exception {
        Game game = Game.withCommission(dir);
        // Missing arguments give usage lines; "Bob /nothing" is not a registered command, so the
        // console server answers "Unknown command."
        assertHas(game.play("Admin /wtcj 1,2,3", "Bob /wtadd", "Bob /wtinfo", "Bob /wttp", "Admin /wtdel",
                "Admin /wtset", "Admin /yswt", "Admin /yswt x", "Admin /confirm_review", "Bob /nothing"),
                "用法: /wtcj <x1,y1,z1>", "用法: /wtadd <玩家名>", "用法: /wtinfo <委托ID>", "用法: /wttp <委托ID>",
                "用法: /wtdel <委托名字>", "用法: /wtset <委托名称>", "用法: /yswt <y/n>", "无效的输入！请输入 y 或 n。",
                "[Admin] 参数错误！", "[Bob] Unknown command.");
        // Unknown ids and unknown names give different messages.
        assertHas(game.play("Bob /wtinfo nope", "Bob /wttp nope", "Admin /wtdel 无", "Admin /wtset 无",
                "Admin /confirm_review nope", "Admin /modify_reward nope", "Admin /extend_commission nope"),
                "未找到指定的委托！", "找不到名为 '无' 的委托！", "[Admin] 委托不存在！");
    }

    @Test
    void createRefusesBadValues() throws Exception {
        Game game = Game.withCommission(dir);
        // Each bad value is refused: a short position, a non-number duration, a zero duration, a
        // negative reward and a name already in use.
        assertHas(game.play("Admin /wtcj 1,2 5,5,5 甲 7 100 x", "Admin /wtcj 30,64,30 1,2 甲 7 100 x",
                "Admin /wtcj 30,64,30 40,64,40 甲 七 100 x", "Admin /wtcj 30,64,30 40,64,40 甲 0 100 x",
                "Admin /wtcj 30,64,30 40,64,40 甲 7 -1 x", "Admin /wtcj 30,64,30 40,64,40 小店 7 100 x", "Admin /wt"),
                "位置1格式错误！", "位置2格式错误！", "数字格式错误！", "委托工期必须大于0天！", "委托报酬必须大于0！",
                "已存在名为 \"小店\" 的委托！");
        // None of the refused creates left a commission named 甲.
        assertFalse(game.play("Admin /wt").contains("甲"));
    }

    @Test
    void commandsNeedTheRightPlaceAndStatus() throws Exception {
        Game game = Game.withCommission(dir);
        // Before Bob contracts, /yswt at the spawn finds 小店 unfinished, /wtqx is refused for an
        // uncontracted commission, and /wtwg, /fcwt and /wtadd find no work in progress.
        assertHas(game.play("join Carol", "Admin /yswt y", "Bob /wtqx", "Bob /wtwg", "Bob /fcwt", "Bob /wtadd Carol"),
                "该委托尚未完工，无法验收！", "未承包或已完工状态不受限制，无需设置权限。", "[Bob] 你没有正在建设的委托！");
        // A second /cbwt by Bob, /cbwt by Carol and permission management by a non-builder are
        // each refused.
        assertHas(game.play("Bob /cbwt", "Bob /cbwt", "Carol /cbwt", "Carol /wtqx"),
                "你已经是这个委托的建设者了！", "这个委托已经被其他人承包了！", "只有建设者可管理此委托的权限！");
        // Block 50,64,50 lies outside 小店's 0 to 10 square, so both commands find no region.
        assertHas(game.play("move Bob 50 64 50", "Bob /cbwt", "Bob /wtqx", "move Admin 50 64 50", "Admin /yswt y"),
                "[Bob] 你不在任何委托区域内！", "[Admin] 你不在任何委托区域内！");
        // 别处 covers 40 to 60, so Bob now stands inside it but already holds 小店.
        game.play("Admin /wtcj 40,64,40 60,64,60 别处 7 100 x");
        assertHas(game.play("Bob /cbwt"), "你已经承包了委托 \"小店\"，请先完成或放弃当前委托！");
    }

    @Test
    void partnerRules() throws Exception {
        Game game = Game.withCommission(dir);
        // Dave contracts 别处 first, so he cannot be taken on as a partner.
        game.play("join Carol", "join Dave", "Admin /wtcj 40,64,40 60,64,60 别处 7 100 x", "move Dave 50 64 50",
                "Dave /cbwt", "Bob /cbwt");
        // Once Carol is Bob's partner, adding her again and adding Admin are both refused.
        assertHas(game.play("Bob /wtadd Nobody", "Bob /wtadd Bob", "Bob /wtadd Dave", "Bob /wtadd Carol",
                "Bob /wtadd Carol", "Bob /wtadd Admin"), "玩家 \"Nobody\" 不存在！", "你不能添加自己为合作伙伴！",
                "该玩家已经承包了其他委托！", "[Carol] 你被 \"Bob\" 添加为委托 \"小店\" 的合作伙伴！",
                "该玩家已经是你的合作伙伴了！", "无法添加更多合作伙伴！（最多1个合作伙伴）");
    }

    @Test
    void chatAnswersAreChecked() throws Exception {
        Game game = Game.withCommission(dir);
        String id = game.id();
        game.play("Bob /cbwt", "Bob /wtwg");
        // Each bad chat answer is refused, and Bob's balance stays 0.00, so none of them paid out.
        assertHas(game.play("Admin /modify_reward " + id, "chat Admin 很多", "Admin /modify_reward " + id,
                "chat Admin -5", "Admin /extend_commission " + id, "chat Admin 理由", "chat Admin 0",
                "Admin /wtset 小店", "chat Admin x", "Admin /wtset 小店", "chat Admin 2", "chat Admin -1",
                "Admin /wtset 小店", "chat Admin 1", "chat Admin 7", "wait 1", "balance Bob"),
                "请输入有效的数字！", "金额不能为负数！", "请输入大于0的天数！", "延长天数必须大于0！", "无效的状态编号！",
                "balance of Bob: 0.00");
        // Bob ends with the original 1000.00, not 300, and the output holds 委托不存在.
        assertHas(game.play("Admin /yswt y", "Admin /modify_reward " + id, "Admin /confirm_review " + id,
                "chat Admin 300", "wait 1", "balance Bob"), "验收通过，请选择操作：", "[Admin] 委托不存在！",
                "balance of Bob: 1000.00");
    }

    @Test
    void completedCommissionsAreListedOnlyToTheirContractor() throws Exception {
        Game game = Game.withCommission(dir);
        // Bob submits, so 小店 is completed.
        game.play("join Carol", "Bob /cbwt", "Bob /wtwg");
        assertHas(game.play("Bob /wt"), "状态: 已完工");
        // Carol, who is not its contractor, sees no commission at all.
        assertHas(game.play("Carol /wt"), "[Carol] 当前没有可用的委托。");
    }

    @Test
    void savedSettingsSurviveRestart() throws Exception {
        Game game = Game.withCommission(dir);
        String id = game.id();
        // Slots 15 then 16 lead to the prompt for the custom name list, answered with Carol; the
        // approval message is set to 辛苦了.
        game.play("join Carol", "join Dave", "Bob /cbwt", "Bob /wtqx", "click Bob 15", "click Bob 16",
                "chat Bob Carol", "Admin /set_approval_message " + id, "chat Admin 辛苦了", "wait 1");
        game.restart();
        game.play("join Admin op", "join Bob", "join Carol", "join Dave");
        // After the restart Carol may still place inside 小店, so the saved custom list was loaded.
        assertFalse(game.play("place Carol 5 64 5").contains("cancelled"));
        // Dave is still refused, and the saved approval message reaches Bob.
        assertHas(game.play("place Dave 5 64 6", "Bob /wtwg", "Admin /confirm_review " + id), "* place cancelled",
                "[Bob] [系统消息] 辛苦了");
    }

    @Test
    void menuClicksNeedTheirSession() throws Exception {
        Game game = Game.withCommission(dir);
        game.play("Bob /cbwt", "Bob /wtqx");
        // Slot 11 opens the entry menu; after 1200 ticks the session times out, so a later click
        // finds no commission for the menu.
        assertHas(game.play("click Bob 11", "click Bob 99", "wait 1200", "click Bob 10"),
                "[进入委托地权限 - 小店]", "输入超时", "[Bob] 未找到对应委托。");
    }
}
