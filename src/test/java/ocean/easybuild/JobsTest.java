/*
 * Runs each job of the plugin once on the console server and checks both what it prints and what
 * it writes to commissions.yml and messages.yml. The jobs covered are startup and restart,
 * creating, listing, showing and teleporting to commissions, contracting, partners, submitting,
 * abandoning, review outcomes with reward and message changes, the chat menu, deleting, permission
 * menus and block protection, join notices, chat sessions and language choice. Each test builds a
 * fresh Game in its own temporary folder, and most start from 小店 made by Admin at the spawn.
 */
package ocean.easybuild;

import static ocean.easybuild.Game.assertHas;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One test for each job that the plugin does, played on the console server. */
class JobsTest {
    /**
     * A fresh plugins folder per test, so saved data never carries over.
     */
    @TempDir
    Path dir;

    /** Plays a commission that Bob has contracted and submitted; returns its id. */
    private static String submitted(Game game) {
        // The id is read from Admin's /wt before Bob contracts and submits.
        String id = game.id();
        game.play("Bob /cbwt", "Bob /wtwg");
        return id;
    }

    @Test
    void startBindsEverythingAndRestartRestoresData() throws Exception {
        Game game = new Game(dir);
        String log = String.join("\n", game.out);
        // Splitting on the text gives one more piece than there are matches, so this counts the
        // registration lines: 18 commands.
        assertEquals(18, log.split("成功注册命令").length - 1);
        assertHas(log, "已连接到Vault经济系统: MemoryEconomy", "EasyBuild 插件已启用！");
        // The startup log must hold no warning.
        assertFalse(log.contains("WARNING"), log);
        // Carol joins and quits before Bob adds her, so the partner notice is stored for an
        // offline player.
        game.play("join Carol", "quit Carol", "join Admin op", "join Bob", Game.CREATE, "Bob /cbwt", "Bob /wtadd Carol");
        // The file is read before the restart so it can be compared once Carol has seen the
        // message.
        String messages = game.data("messages.yml");
        game.restart();
        assertHas(game.play("join Bob", "Bob /wt"), "状态: 建设中", "承包人: Bob | 合作伙伴: Carol");
        // The stored notice shows up 20 ticks after Carol joins, not at once.
        assertHas(game.play("join Carol", "wait 20"), "[Carol] [系统消息] 你被 \"Bob\" 添加为委托 \"小店\" 的合作伙伴！");
        // Delivering the message changes nothing in the file but its read flag.
        assertEquals(messages.replace("read: false", "read: true"), game.data("messages.yml"));
    }

    @Test
    void createCommission() throws Exception {
        Files.createDirectories(dir.resolve("EasyBuild"));
        // A commission already saved in another world, holding only a name and corners, must be
        // kept when the plugin saves again.
        Files.writeString(dir.resolve("EasyBuild/commissions.yml"), "commissions:\n  old:\n    name: 旧店\n"
                + "    pos1: {world: nether, x: 0, y: 64, z: 0}\n    pos2: {world: nether, x: 9, y: 64, z: 9}\n");
        Game game = new Game(dir);
        assertHas(game.play("join Admin op", Game.CREATE), "[Admin] 委托 \"小店\" 创建成功！",
                "位置: (0,64,0) 到 (10,64,10)", "工期: 7 天", "报酬: 1000.00");
        assertHas(game.data("commissions.yml"), "name: 小店", "description: 请建造 一个小商店", "status: UNCONTRACTED",
                "name: 旧店", "world: nether");
        // Block 10,64,10 is a corner of 小店's 0 to 10 square, so the areas share a block and
        // overlap.
        assertHas(game.play("Admin /wtcj 10,64,10 20,64,20 邻居 7 100 挨着"), "[Admin] 该区域与已有委托区域重叠！");
        // Starting one block further on, at 11, touches no block of 小店.
        assertHas(game.play("Admin /wtcj 11,64,11 20,64,20 邻居 7 100 挨着"), "委托 \"邻居\" 创建成功！");
    }

    @Test
    void listCommissions() throws Exception {
        Game game = Game.withCommission(dir);
        String id = game.id();
        // Each entry links to /wtinfo with the commission's id.
        assertHas(game.play("Bob /wt"), "[Bob] 1. 小店 {委托信息: | 名称: 小店 | 状态: 未承包 | 报酬: 1000.00 | 工期: 7 天",
                "点击查看详细信息} </wtinfo " + id + ">");
    }

    @Test
    void commissionInfo() throws Exception {
        Game game = Game.withCommission(dir);
        String id = game.id();
        game.play("Bob /cbwt");
        // Just after contracting, the full 7 days remain.
        assertHas(game.play("Bob /wtinfo " + id), "名称: 小店", "状态: 建设中", "剩余工期: 7 天",
                "位置: (0,64,0) 到 (10,64,10)", "承包人: Bob", "[Bob] [传送到此处] </wttp " + id + ">");
    }

    @Test
    void teleportToCommission() throws Exception {
        Game game = new Game(dir);
        // 远方 covers 100 to 110, far from the spawn where Bob stands.
        game.play("join Admin op", "join Bob", "Admin /wtcj 100,70,100 110,70,110 远方 3 50 远处的塔");
        String id = game.id();
        assertHas(game.play("Bob /cbwt"), "你不在任何委托区域内！");
        // The teleport puts Bob inside the area, so the same /cbwt now succeeds.
        assertHas(game.play("Bob /wttp " + id, "Bob /cbwt"), "已传送到委托 \"远方\" 的位置！", "成功承包委托 \"远方\"！");
    }

    @Test
    void contractCommission() throws Exception {
        Game game = Game.withCommission(dir);
        assertHas(game.play("Bob /cbwt"), "[Bob] 成功承包委托 \"小店\"！", "委托报酬: 1000.00");
        assertHas(game.data("commissions.yml"), "contractor: Bob", "status: IN_PROGRESS");
    }

    @Test
    void addOfflinePartner() throws Exception {
        Game game = Game.withCommission(dir);
        assertHas(game.play("join Carol", "quit Carol", "Bob /cbwt", "Bob /wtadd Carol"),
                "[Bob] 成功添加 \"Carol\" 为合作伙伴！");
        // The notice for offline Carol is saved unread.
        assertHas(game.data("messages.yml"), "content: 你被 \"Bob\" 添加为委托 \"小店\" 的合作伙伴！", "read: false");
    }

    @Test
    void submitWork() throws Exception {
        Game game = Game.withCommission(dir);
        String output = game.play("join Carol", "Bob /cbwt", "Bob /wtwg");
        // Admin, who joined as op, is told about the submission.
        assertHas(output, "[Bob] 委托 \"小店\" 已提交完工申请！", "[Admin] [委托系统] 委托 \"小店\" 已完工，等待验收！");
        // Carol, not an op, gets no review notice.
        assertFalse(output.contains("[Carol] [委托系统]"));
    }

    @Test
    void abandonCommission() throws Exception {
        Game game = Game.withCommission(dir);
        assertHas(game.play("Bob /cbwt", "Bob /fcwt"), "[Bob] 你已放弃委托 \"小店\"");
        // Abandoning frees 小店, so another player can contract it.
        assertHas(game.play("join Carol", "Carol /cbwt"), "[Carol] 成功承包委托 \"小店\"！");
    }

    @Test
    void approveSplitsRewardAmongBuilders() throws Exception {
        Game game = Game.withCommission(dir);
        String id = game.id();
        game.play("join Carol", "Bob /cbwt", "Bob /wtadd Carol", "Bob /wtwg");
        assertHas(game.play("Admin /yswt y"), "[Admin] 验收通过，请选择操作：", "[确认通过] {按原定报酬发放给建设者并结束委托} </confirm_review " + id + ">");
        // The 1000 reward is split evenly between Bob and his partner Carol, 500 each, and the
        // approved commission leaves the list.
        assertHas(game.play("Admin /confirm_review " + id, "balance Bob", "balance Carol", "Admin /wt"),
                "[Bob] [系统消息] 恭喜！你建设的委托已通过验收", "[Carol] [系统消息] 恭喜！", "委托已验收通过，报酬已发放！",
                "balance of Bob: 500.00", "balance of Carol: 500.00", "[Admin] 当前没有可用的委托。");
    }

    @Test
    void approveWithModifiedReward() throws Exception {
        Game game = Game.withCommission(dir);
        String id = submitted(game);
        // The prompt shows the reward as a raw double, 1000.0.
        assertHas(game.play("Admin /modify_reward " + id), "请输入希望修改的金额（原本奖金: 1000.0)：");
        // The chat answer replaces the reward, so Bob receives 300, not 1000.
        assertHas(game.play("chat Admin 300", "balance Bob"), "委托已按修改后的金额验收通过", "balance of Bob: 300.00");
    }

    @Test
    void rejectAndTerminate() throws Exception {
        Game game = Game.withCommission(dir);
        String id = submitted(game);
        assertHas(game.play("Admin /yswt n"), "[Admin] 验收未通过，请选择操作：", "</terminate_commission " + id + ">",
                "[延长工期] {输入建议与延长天数，委托退回建设中} </extend_commission " + id + ">");
        // The reason typed in chat is sent to Bob, and afterwards Bob can contract 小店 again.
        assertHas(game.play("Admin /terminate_commission " + id, "chat Admin 太简陋", "wait 1", "Bob /cbwt"),
                "[Bob] [系统消息] 很遗憾，你建设的委托未通过验收。 原因：太简陋", "委托已终止，已通知建设者", "[Bob] 成功承包委托");
    }

    @Test
    void rejectAndExtend() throws Exception {
        Game game = Game.withCommission(dir);
        String id = submitted(game);
        assertHas(game.play("Admin /extend_commission " + id, "chat Admin 加个屋顶", "wait 1"), "请输入要延长的天数：");
        // Extending by 3 days turns 7 into 10 and puts the commission back in progress.
        assertHas(game.play("chat Admin 3", "wait 1", "Bob /wtinfo " + id), "建议：加个屋顶 延长天数：3",
                "[Admin] 工期已延长 3 天", "工期: 10 天", "状态: 建设中");
        // Now that it is in progress again, approval is refused and nothing is paid.
        assertHas(game.play("Admin /confirm_review " + id, "balance Bob"), "[Admin] 该委托尚未完工，无法验收！",
                "balance of Bob: 0.00");
    }

    @Test
    void setApprovalAndRejectionMessages() throws Exception {
        Game game = Game.withCommission(dir);
        String id = submitted(game);
        // A blank answer keeps the default rejection message.
        assertHas(game.play("Admin /set_rejection_message " + id, "chat Admin   ", "wait 1"),
                "已设置验收未通过显示语句为：很遗憾，你建设的委托未通过验收。", "</terminate_commission " + id + ">");
        assertHas(game.play("Admin /set_approval_message " + id, "chat Admin 干得漂亮", "wait 1"),
                "已设置验收成功显示语句为：干得漂亮", "</confirm_review " + id + ">");
        // /confirm_review runs while the approval prompt is open: Bob gets 干得漂亮, the later answer
        // 再来 finds no commission, and /yswt at the spawn finds no region, since 小店 is gone.
        assertHas(game.play("Admin /set_approval_message " + id, "Admin /confirm_review " + id, "chat Admin 再来",
                "wait 1", "Admin /yswt y"), "[Bob] [系统消息] 干得漂亮", "[Admin] 委托不存在！", "你不在任何委托区域内！");
    }

    @Test
    void setStatusAndDurationFromChatMenu() throws Exception {
        Game game = Game.withCommission(dir);
        // Option 1 sets the status, and status number 3 gives 已完工.
        assertHas(game.play("Admin /wtset 小店", "chat Admin 1", "chat Admin 3", "wait 1"),
                "1. 修改状态", "请输入状态编号：", "委托 '小店' 的状态已修改为: 已完工");
        // Option 2 adds days, so 5 more on top of 7 gives 12.
        assertHas(game.play("Admin /wtset 小店", "chat Admin 2", "chat Admin 5", "wait 1"), "新的工期为: 12 天");
    }

    @Test
    void deleteCommission() throws Exception {
        Game game = Game.withCommission(dir);
        assertHas(game.play("Admin /wtdel 小店", "Admin /wt"), "[Admin] 已删除委托：小店", "当前没有可用的委托。");
        // The deleted commission is also gone from the saved file.
        assertFalse(game.data("commissions.yml").contains("小店"));
    }

    @Test
    void permissionMenus() throws Exception {
        Game game = Game.withCommission(dir);
        game.play("join Carol", "move Carol 20 64 20", "Bob /cbwt");
        // Slot 11 controls entry, which starts OPEN.
        assertHas(game.play("Bob /wtqx"), "[Bob] [权限管理 - 小店]", "11: OAK_DOOR 进入委托地 [当前: OPEN");
        // Slot 11 opens the entry menu and slot 10 picks closed, so Carol, who is not a builder,
        // is stopped moving from 20,64,20 into the area.
        assertHas(game.play("click Bob 11", "click Bob 10", "move Carol 5 64 5"), "[进入委托地权限 - 小店]",
                "[Bob] 已设置为关闭（仅建设者）", "[Carol] 你没有进入该委托区域的权限！");
        // The answer may hold several names separated by spaces.
        assertHas(game.play("Bob /wtqx", "click Bob 15", "click Bob 16", "chat Bob Carol Dave", "wait 1"),
                "请输入玩家名，支持多个，用空格分隔：", "已更新自定义名单：Carol, Dave");
        // Carol may now build, so this list controls building.
        assertFalse(game.play("place Carol 5 64 5").contains("cancelled"));
    }

    @Test
    void protectionFollowsModes() throws Exception {
        Game game = Game.withCommission(dir);
        // While 小店 is uncontracted, anyone may place blocks there.
        assertFalse(game.play("join Carol", "place Carol 5 64 5").contains("cancelled"));
        game.play("Bob /cbwt");
        // Once contracted, building starts closed, so Carol can neither place nor break.
        assertHas(game.play("place Carol 6 64 6", "break Carol 5 64 5"), "[Carol] 你没有在该委托区域内放置方块的权限！",
                "* place cancelled", "[Carol] 你没有在该委托区域内破坏方块的权限！", "* break cancelled");
        // Bob, as contractor, may build, and entry stays OPEN, so Carol may walk in.
        assertFalse(game.play("place Bob 6 64 6", "move Carol 20 64 20", "move Carol 5 64 5").contains("cancelled"));
    }

    @Test
    void joinAndEntryNotices() throws Exception {
        Game game = Game.withCommission(dir);
        game.play("join Carol", "quit Carol", "Bob /cbwt", "Bob /wtadd Carol", "Bob /wtwg");
        // Nineteen ticks after joining, the stored notice has not yet shown.
        assertFalse(game.play("join Carol", "wait 19").contains("[系统消息]"));
        assertHas(game.play("wait 1"), "[Carol] [系统消息] 你被 \"Bob\" 添加为委托");
        assertHas(game.data("messages.yml"), "read: true");
        // An op who joins is shown the commissions waiting for review after 40 ticks.
        assertHas(game.play("join Eve op", "wait 40"), "[Eve] === 待验收委托列表 ===", "[Eve] 1. 小店");
        // Status number 2 puts 小店 back in progress so that the entry notice applies.
        game.play("Admin /wtset 小店", "chat Admin 1", "chat Admin 2", "wait 1");
        // Eve walks in from 30,64,30, outside, and is shown the site notice.
        assertHas(game.play("move Eve 30 64 30", "move Eve 5 64 5", "move Eve 6 64 6"), "[Eve] 进入小店工地 （建设者：");
    }

    @Test
    void chatSessionIsHiddenAndTimesOut() throws Exception {
        Game game = Game.withCommission(dir);
        game.play("join Carol", "Admin /wtset 小店");
        // The /wtset line itself takes one tick, so after 1199 more the session is still open.
        assertFalse(game.play("wait 1199").contains("输入超时"));
        assertHas(game.play("wait 1"), "[Admin] 输入超时，已退出交互模式。");
        // Once the session has ended, Admin's chat reaches other players again.
        assertHas(game.play("chat Admin 你好"), "[Carol] <Admin> 你好");
        String output = game.play("Admin /wtset 小店", "chat Admin 9", "wait 1");
        assertHas(output, "[Admin] 无效的选项！");
        // During a session the answer is not broadcast as chat.
        assertFalse(output.contains("<Admin>"));
    }

    @Test
    void languageFromConfigFallsBackToChinese() throws Exception {
        for (String language : new String[] {"en", "fr"}) {
            Path plugins = dir.resolve(language);
            Files.createDirectories(plugins.resolve("EasyBuild"));
            Files.writeString(plugins.resolve("EasyBuild/config.yml"), "language: " + language + "\n");
            Game game = new Game(plugins);
            String output = game.play("join Bob", "Bob /yswt y");
            // en has a language file, but fr does not and falls back to Chinese text.
            assertHas(output, language.equals("en") ? "[Bob] You may not use this command!" : "[Bob] 你没有权限使用此命令！");
        }
        // A new Game on the fr folder is started only to read its startup log.
        assertHas(String.join("\n", new Game(dir.resolve("fr")).out), "未找到语言 fr，已回退到 zh_CN");
    }
}
